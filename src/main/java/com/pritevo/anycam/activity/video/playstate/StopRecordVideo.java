/*
 * Recording-off state: it keeps the base getRecording value of false, and actionRecord stops
 * recording without using the path.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public class StopRecordVideo extends IRecordState{

	@Override
	public void actionRecord(MultiVideoView videoView, String path) {
		videoView.stopRecordVideo();
	}
}
