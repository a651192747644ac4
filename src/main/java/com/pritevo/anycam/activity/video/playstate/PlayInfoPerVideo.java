/*
 * Record of one video slot holding its channel, slot index and device gid, with checks that match
 * on channel and gid.
 */
package com.pritevo.anycam.activity.video.playstate;

import android.os.Parcel;

public class PlayInfoPerVideo{
	public int channel;
	public int videoIndex;
	public String gid;

	public PlayInfoPerVideo() {

	}
	
	protected PlayInfoPerVideo(Parcel in) {
		channel = in.readInt();
		videoIndex = in.readInt();
		gid = in.readString();
	}
	
/**
 * videoIndex is ignored. A null gid argument throws; a null stored gid just makes the match false.
 */
public boolean isSamePageDeviceChannel(int videoIndex,int channnel,String gid) {
		
		return channnel == channel && gid.equalsIgnoreCase(this.gid);
	}

	public boolean isSameDeviceChannel(int channel, String gid) {

		return channel == this.channel && gid.equalsIgnoreCase(this.gid);
	}

}
