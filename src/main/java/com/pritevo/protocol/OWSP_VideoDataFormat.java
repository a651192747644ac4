/*
 * Holds a video format descriptor that maps to a fixed 16-byte little-endian layout of two ints,
 * two shorts and four single bytes. The constructor decodes that layout from a byte array, and
 * serialize writes the same fields back in the same order. A round trip therefore reproduces the
 * first 16 input bytes.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OWSP_VideoDataFormat{
    public int codec; //摄像头支持码流格式 
    public int bitrate; //码率控制大小 
    public short width; //视频宽度 
    public short height; //视频高度 
    public byte framerate; //帧率 
    public byte colorDepth; //颜色深度 
    public byte frameInterval; //I p p的帧的间隔数量 
    public byte reserve; //待留 
    /**
     * The array needs at least 16 bytes, or ByteBuffer throws BufferUnderflowException; any bytes
     * after those 16 are ignored.
     */
    public OWSP_VideoDataFormat(byte[] data){
		ByteBuffer b = ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		codec = b.getInt();
		bitrate = b.getInt();
		width = b.getShort();
		height = b.getShort();
		framerate = b.get();
		colorDepth=b.get();
		frameInterval=b.get();
		reserve = b.get();
	}
	public byte[] serialize()
	{
		// The buffer size comes from GetStructSize, so that method must stay in step with the
		// field list: 4+4+2+2+1+1+1+1 = 16.
		ByteBuffer bb = ByteBuffer.allocate(OWSP_VideoDataFormat.GetStructSize());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(codec);
		bb.putInt(bitrate);
		bb.putShort(width);
		bb.putShort(height);
		bb.put(framerate);
		bb.put(colorDepth);
		bb.put(frameInterval);
		bb.put(reserve);		
		return bb.array();
	}
	/**
	 * Builds a single-line dump of every field, each followed by the two characters /t.
	 */
	public String toString(){
		  StringBuffer sb = new StringBuffer();
		  sb.append("codec " + " = " + codec + "/t").append("bitrate " + " = " + bitrate + "/t").append("width " + " = " + width +"/t")
		  .append("height " + " = " + height +"/t").append("framerate " + " = " + framerate +"/t").append("colorDepth " + " = " + colorDepth +"/t")
		  .append("frameInterval " + " = " + frameInterval +"/t").append("reserve " + " = " + reserve +"/t");
		  return sb.toString();
	}
	public static int GetStructSize(){
		  return 16;
	}	
}
