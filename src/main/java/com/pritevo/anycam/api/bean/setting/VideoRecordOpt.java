/*
 * Groups the video-recording settings of every channel: a list of VideoRecordList entries plus a
 * videoRecClose flag. The list is held by reference, so changes to the caller's list show here,
 * and the no-argument constructor leaves it null.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

/**
 * API接口回调使用的实体类
 * 
 *
 */

public class VideoRecordOpt {
	boolean videoRecClose;
	List<VideoRecordList> videoRecordList;
	@Override
	public String toString() {
		return "VideoRecordOpt [videoRecClose=" + videoRecClose + ", videoRecordList=" + videoRecordList + "]";
	}
	public VideoRecordOpt() {
		super();
	}
	public VideoRecordOpt(boolean videoRecClose, List<VideoRecordList> videoRecordList) {
		super();
		this.videoRecClose = videoRecClose;
		this.videoRecordList = videoRecordList;
	}
	public boolean isVideoRecClose() {
		return videoRecClose;
	}
	public void setVideoRecClose(boolean videoRecClose) {
		this.videoRecClose = videoRecClose;
	}
	public List<VideoRecordList> getVideoRecordList() {
		return videoRecordList;
	}
	public void setVideoRecordList(List<VideoRecordList> videoRecordList) {
		this.videoRecordList = videoRecordList;
	}
	

	
	
}
