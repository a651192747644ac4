/*
 * Integer codes for the main, sub and download streams, for four view-quality levels numbered 4 to
 * 7, and for a setting mode numbered 3.
 */
package com.pritevo.protocol;

public class OWSP_StreamType {
	public static final int OWSP_STREAM_MAIN = 0;//主码流
	public static final int OWSP_STREAM_SUB = 1;//子码流
	public static final int OWSP_STREAM_VOD = 2;//下载码流
	/**
	 * Unlike the stream codes, the view-mode values are not final, so any code can reassign them
	 * at runtime.
	 */
	public static int OWSP_VIEWMODE_LLD = 4;//超流畅
	public static int OWSP_VIEWMODE_LD = 5;//流畅
	public static int OWSP_VIEWMODE_SD = 6;//标清
	public static int OWSP_VIEWMODE_HD = 7;//高清
	
	public static final int OWSP_MODE_SETTING = 3;//设置模式
}
