/*
 * Play state with code 1: performAction passes the arguments to the view's play method.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

public class StartPlayVideo implements IChannelPlayState{

	@Override
	public void performAction(MultiVideoView videoView,PlayArguments args) {
		videoView.play(args);
	}

	@Override
	public int getState() {
		return 1;
	}

}
