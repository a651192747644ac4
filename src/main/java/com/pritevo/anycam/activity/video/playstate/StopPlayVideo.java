/*
 * Stop state with code 0: performAction passes the arguments to the view's stop method.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

public class StopPlayVideo implements IChannelPlayState{

	@Override
	public void performAction(MultiVideoView videoView,PlayArguments args) {
		videoView.stop(args);
	}

	@Override
	public int getState() {
		return 0;
	}
}
