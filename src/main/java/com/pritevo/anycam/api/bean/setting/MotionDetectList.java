/*
 * Carries the motion-detection settings for one channel. These cover the channel switch, push and
 * audio flags, sensitivity, photo count and interval, pre-record and recording durations, and
 * local or cloud photo and video flags. A flag chooses all-the-time operation, and armtime holds a
 * list of ArmTime entries. MotionDetectOpt groups a list of these under one MDetectClose flag.
 * Values are stored exactly as passed, and no ranges or combinations are checked.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

/**
 * API接口回调使用的实体类
 * 
 *
 */

public class MotionDetectList {
	int channel;
	boolean reSuc;
	/**
	 * Capitalised, unlike its neighbours. Its accessors are isChannelOpen and setChannelOpen, and
	 * the setter assigns without this., which works because the parameter name differs in case.
	 */
	boolean ChannelOpen;
	boolean enablePush;
	int sensitivity;
	int photoNum;
	/**
	 * The suffixes Ms and Sec name the units for these three numbers, and nothing here converts
	 * them.
	 */
	int photoItvMs;
	int preRecVideoSec;
	int recVideoDurSec;
	boolean audioAlarm;
	boolean localPhoto;
	boolean localVideo;
	boolean cloudPhoto;
	boolean cloudVideo;
	/**
	 * Kept beside armtime. Changing this flag never clears or checks that list.
	 */
	boolean isAllTheTime;
	/**
	 * Both the constructor and setArmtime store the caller's list itself, not a copy, so later
	 * changes to that list show here.
	 */
	List<ArmTime> armtime;
	
	
	@Override
	public String toString() {
		return "MotionDetectList [channel=" + channel + ", reSuc=" + reSuc + ", ChannelOpen=" + ChannelOpen + ", enablePush=" + enablePush + ", sensitivity=" + sensitivity + ", photoNum=" + photoNum + ", photoItvMs=" + photoItvMs + ", preRecVideoSec=" + preRecVideoSec + ", recVideoDurSec=" + recVideoDurSec + ", audioAlarm=" + audioAlarm + ", localPhoto=" + localPhoto + ", localVideo=" + localVideo + ", cloudPhoto=" + cloudPhoto
				+ ", cloudVideo=" + cloudVideo + ", isAllTheTime=" + isAllTheTime + ", armtime=" + armtime + "]";
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public boolean isReSuc() {
		return reSuc;
	}
	public void setReSuc(boolean reSuc) {
		this.reSuc = reSuc;
	}
	public boolean isChannelOpen() {
		return ChannelOpen;
	}
	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}
	public boolean isEnablePush() {
		return enablePush;
	}
	public void setEnablePush(boolean enablePush) {
		this.enablePush = enablePush;
	}
	public int getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}
	public int getPhotoNum() {
		return photoNum;
	}
	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}
	public int getPhotoItvMs() {
		return photoItvMs;
	}
	public void setPhotoItvMs(int photoItvMs) {
		this.photoItvMs = photoItvMs;
	}
	public int getPreRecVideoSec() {
		return preRecVideoSec;
	}
	public void setPreRecVideoSec(int preRecVideoSec) {
		this.preRecVideoSec = preRecVideoSec;
	}
	public int getRecVideoDurSec() {
		return recVideoDurSec;
	}
	public void setRecVideoDurSec(int recVideoDurSec) {
		this.recVideoDurSec = recVideoDurSec;
	}
	public boolean isAudioAlarm() {
		return audioAlarm;
	}
	public void setAudioAlarm(boolean audioAlarm) {
		this.audioAlarm = audioAlarm;
	}
	public boolean isLocalPhoto() {
		return localPhoto;
	}
	public void setLocalPhoto(boolean localPhoto) {
		this.localPhoto = localPhoto;
	}
	public boolean isLocalVideo() {
		return localVideo;
	}
	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}
	public boolean isCloudPhoto() {
		return cloudPhoto;
	}
	public void setCloudPhoto(boolean cloudPhoto) {
		this.cloudPhoto = cloudPhoto;
	}
	public boolean isCloudVideo() {
		return cloudVideo;
	}
	public void setCloudVideo(boolean cloudVideo) {
		this.cloudVideo = cloudVideo;
	}
	public boolean isAllTheTime() {
		return isAllTheTime;
	}
	/**
	 * Named setAllTheTime, not setIsAllTheTime, so bean-style tools see this property as
	 * allTheTime.
	 */
	public void setAllTheTime(boolean isAllTheTime) {
		this.isAllTheTime = isAllTheTime;
	}
	public List<ArmTime> getArmtime() {
		return armtime;
	}
	public void setArmtime(List<ArmTime> armtime) {
		this.armtime = armtime;
	}
	/**
	 * Takes all sixteen fields in declaration order. Many booleans sit side by side, so swapped
	 * arguments still compile without error.
	 */
	public MotionDetectList(int channel, boolean reSuc, boolean channelOpen, boolean enablePush, int sensitivity, int photoNum, int photoItvMs, int preRecVideoSec, int recVideoDurSec, boolean audioAlarm, boolean localPhoto, boolean localVideo, boolean cloudPhoto, boolean cloudVideo, boolean isAllTheTime,
			List<ArmTime> armtime) {
		super();
		this.channel = channel;
		this.reSuc = reSuc;
		ChannelOpen = channelOpen;
		this.enablePush = enablePush;
		this.sensitivity = sensitivity;
		this.photoNum = photoNum;
		this.photoItvMs = photoItvMs;
		this.preRecVideoSec = preRecVideoSec;
		this.recVideoDurSec = recVideoDurSec;
		this.audioAlarm = audioAlarm;
		this.localPhoto = localPhoto;
		this.localVideo = localVideo;
		this.cloudPhoto = cloudPhoto;
		this.cloudVideo = cloudVideo;
		this.isAllTheTime = isAllTheTime;
		this.armtime = armtime;
	}
	/**
	 * Leaves the numbers at 0, the flags false and armtime null until setters run.
	 */
	public MotionDetectList() {
		super();
	}
	
	
}
