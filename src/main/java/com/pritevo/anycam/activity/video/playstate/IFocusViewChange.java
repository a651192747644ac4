/*
 * Callbacks for a focus change: one gets the newly focused SingleVideoView with its gid and
 * channel, the other gets the old one.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.SingleVideoView;

public interface IFocusViewChange {
	public void updateNewFocusInfo(SingleVideoView videoView,boolean isMainThread,boolean isRecord,boolean isVolume,int gid,int channel);
	public void updateOldFocusInfo(SingleVideoView videoView,boolean main,boolean rec,boolean vol);
}
