/*
 * Base for record states: getRecording is false unless a subclass overrides it, and actionRecord
 * decides what happens to the view.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public abstract class IRecordState {
	public  boolean getRecording() {
		return false;
	}
	public abstract void actionRecord(MultiVideoView videoView,String path);
}
