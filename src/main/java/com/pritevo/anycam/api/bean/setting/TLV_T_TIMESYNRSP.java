/*
 * Decodes a time-sync reply of four 2-byte values: a result followed by three reserved shorts,
 * eight bytes in all from offset.
 */
package com.pritevo.anycam.api.bean.setting;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TLV_T_TIMESYNRSP {
	
	public short result;
	/**
	 * Always sized 3, matching the three reads after result in deserialize.
	 */
	public short [] reserve16 = new short[3];
	
	public static TLV_T_TIMESYNRSP deserialize(byte[] data,int offset) throws IOException
	{
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, offset, data.length - offset);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		
		TLV_T_TIMESYNRSP TLVTTIMESYNRSP = new TLV_T_TIMESYNRSP();
		
		Utilforsync util =new Utilforsync();
		// Reused for every value. Each read fills only its first 2 bytes before
		// Utilforsync.bytes2short converts the buffer.
		byte[] buffer = new byte[8];
	
		dataInputStream.read(buffer, 0, 2);
		TLVTTIMESYNRSP.result = util.bytes2short(buffer);
		dataInputStream.read(buffer, 0, 2);
		TLVTTIMESYNRSP.reserve16[0] = util.bytes2short(buffer);
		dataInputStream.read(buffer, 0, 2);
		TLVTTIMESYNRSP.reserve16[1] = util.bytes2short(buffer);
		dataInputStream.read(buffer, 0, 2);
		TLVTTIMESYNRSP.reserve16[2] = util.bytes2short(buffer);
		byteArrayInputStream.close();
		dataInputStream.close();
		
		return TLVTTIMESYNRSP;
	}
}
