/*
 * Packs the video and audio int values into an 8-byte little-endian request, video first, then
 * audio.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_Control_Stream_Req {
    public int video;
    public int audio;

	/**
	 * 序列化
	 */
	public byte[] seriealize() {
		ByteBuffer b = ByteBuffer.allocate(8);
		b.order(ByteOrder.LITTLE_ENDIAN);
		
		b.putInt(video);
		b.putInt(audio);
		
		return b.array();
	}	
}
