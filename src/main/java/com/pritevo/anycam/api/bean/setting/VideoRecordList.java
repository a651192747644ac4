/*
 * Holds the video-recording settings for one channel: the channel number, an on flag, a StreamLv1
 * value, an all-the-time flag and an ArmTime schedule list. VideoRecordOpt collects these per
 * channel, and the list is kept by reference.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

/**
 * API接口回调使用的实体类
 * 
 *
 */

public class VideoRecordList {
	/**
	 * The fields start with capitals, so the setters assign without this., and the lowercase
	 * parameter names avoid shadowing.
	 */
	int Channel;
	boolean ChannelOpen;
	int StreamLv1;
	boolean IsAllTheTime;
	List<ArmTime> armTime;
	
	@Override
	public String toString() {
		return "VideoRecordList [Channel=" + Channel + ", ChannelOpen=" + ChannelOpen + ", StreamLv1=" + StreamLv1 + ", IsAllTheTime=" + IsAllTheTime + ", armTime=" + armTime + "]";
	}
	public VideoRecordList() {
		super();
	}
	public VideoRecordList(int channel, boolean channelOpen, int streamLv1, boolean isAllTheTime, List<ArmTime> armTime) {
		super();
		Channel = channel;
		ChannelOpen = channelOpen;
		StreamLv1 = streamLv1;
		IsAllTheTime = isAllTheTime;
		this.armTime = armTime;
	}
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int channel) {
		Channel = channel;
	}
	public boolean isChannelOpen() {
		return ChannelOpen;
	}
	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}
	public int getStreamLv1() {
		return StreamLv1;
	}
	public void setStreamLv1(int streamLv1) {
		StreamLv1 = streamLv1;
	}
	/**
	 * Named isIsAllTheTime, so bean-style tools call this property isAllTheTime, unlike allTheTime
	 * in MotionDetectList.
	 */
	public boolean isIsAllTheTime() {
		return IsAllTheTime;
	}
	public void setIsAllTheTime(boolean isAllTheTime) {
		IsAllTheTime = isAllTheTime;
	}
	public List<ArmTime> getArmTime() {
		return armTime;
	}
	public void setArmTime(List<ArmTime> armTime) {
		this.armTime = armTime;
	}
	
	
}
