/*
 * Recording-on state: getRecording reports true, and actionRecord starts recording the view to the
 * given path.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public class StartRecodVideo extends IRecordState{

	@Override
	public  boolean getRecording() {
		return true;
	}
	@Override
	public void actionRecord(MultiVideoView videoView, String path) {
		videoView.startRecordVideo(path);
	}

}
