/*
 * Channel play state: performAction applies it to a MultiVideoView, and getState returns its
 * numeric code.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

public interface IChannelPlayState {
	public void performAction(MultiVideoView videoView,PlayArguments args);
	public int getState();
}
