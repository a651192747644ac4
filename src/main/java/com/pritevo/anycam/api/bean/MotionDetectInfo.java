/*
 * Holds one channel's motion-detection and recording settings as plain fields with getters and
 * setters. Booleans default to false, ints to 0 and the list to null. No setter checks ranges or
 * links fields to one another. A schedule is kept as a list of WeekDayInfo entries next to the
 * IsAllTheTime flag, and the code does not enforce how they interact.
 */
package com.pritevo.anycam.api.bean;

import java.util.List;

public class MotionDetectInfo {
	private boolean MDetectClose;//是否关闭移动侦测
	/**
	 * Setters from here down take a parameter named n and store it as given, including negative
	 * ints.
	 */
	private int Channel;
	private boolean ChannelOpen;
	private boolean EnablePush;
	private int Sensitivity;
	private int PhotoNum;
	private int PhotoItvMs;
	private int PreRecVideoSec;
	private int RecVideoDurSe;
	private boolean LocalPhoto;
	private boolean LocalVideo;
	private boolean CloudPhoto;
	private boolean CloudVideo;
    /**
     * Stays null until setList runs, so readers must check for null before iterating. getList
     * returns the same list object that was passed in, not a copy.
     */
    private List<WeekDayInfo>list;
	/**
	 * Its boolean getter is named isIsAllTheTime, which doubles the prefix.
	 */
	private boolean IsAllTheTime;
	private int StreamLvl;
	private boolean VideoRecClose;
	

	public int getStreamLvl() {
		return StreamLvl;
	}
	public void setStreamLvl(int streamLvl) {
		StreamLvl = streamLvl;
	}
	public boolean isVideoRecClose() {
		return VideoRecClose;
	}
	public void setVideoRecClose(boolean videoRecClose) {
		VideoRecClose = videoRecClose;
	}
	public List<WeekDayInfo> getList() {
		return list;
	}
	public void setList(List<WeekDayInfo> list) {
		this.list = list;
	}
	/**
	 * Returns the field whose existing comment says whether motion detection is closed. Its getter
	 * uses the is prefix, so the bean property keeps the capital M.
	 */
	public boolean isMDetectClose() {
		return MDetectClose;
	}
	public void setMDetectClose(boolean mDetectClose) {
		MDetectClose = mDetectClose;
	}
	
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int n) {
		Channel = n;
	}
	public boolean isChannelOpen() {
		return ChannelOpen;
	}
	public void setChannelOpen(boolean n) {
		ChannelOpen = n;
	}
	public boolean isEnablePush() {
		return EnablePush;
	}
	public void setEnablePush(boolean n) {
		EnablePush = n;
	}
	public int getSensitivity() {
		return Sensitivity;
	}
	public void setSensitivity(int n) {
		Sensitivity = n;
	}
	public int getPhotoNum() {
		return PhotoNum;
	}
	public void setPhotoNum(int n) {
		PhotoNum = n;
	}
	public int getPhotoItvMs() {
		return PhotoItvMs;
	}
	public void setPhotoItvMs(int n) {
		PhotoItvMs = n;
	}
	public int getPreRecVideoSec() {
		return PreRecVideoSec;
	}
	public void setPreRecVideoSec(int n) {
		PreRecVideoSec = n;
	}
	public int getRecVideoDurSe() {
		return RecVideoDurSe;
	}
	public void setRecVideoDurSe(int n) {
		RecVideoDurSe = n;
	}
	public boolean isLocalPhoto() {
		return LocalPhoto;
	}
	public void setLocalPhoto(boolean n) {
		LocalPhoto = n;
	}
	public boolean isLocalVideo() {
		return LocalVideo;
	}
	public void setLocalVideo(boolean n) {
		LocalVideo = n;
	}
	public boolean isCloudPhoto() {
		return CloudPhoto;
	}
	public void setCloudPhoto(boolean n) {
		CloudPhoto = n;
	}
	public boolean isCloudVideo() {
		return CloudVideo;
	}
	public void setCloudVideo(boolean n) {
		CloudVideo = n;
	}
	public boolean isIsAllTheTime() {
		return IsAllTheTime;
	}
	public void setIsAllTheTime(boolean n) {
		IsAllTheTime = n;
	}
	
}
