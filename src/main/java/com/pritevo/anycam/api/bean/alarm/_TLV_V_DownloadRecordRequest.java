/*
 * Builds a fixed-size little-endian request body that asks for a recorded file by name.
 */
package com.pritevo.anycam.api.bean.alarm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordRequest {

	public byte[] serialize(String recordName) throws IOException
	{
		ByteBuffer byteBuffer = ByteBuffer.allocate(296); 
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);	//default is BIG_ENDIAN

		byteBuffer.putInt(0);
		
		byte[] nameBuf = recordName.getBytes();
		// The name field always takes 260 bytes. Longer names are cut to 260 with no terminator.
		// Shorter ones are padded, so a 5-byte name gets 1 terminator and 254 zeros.
		if (nameBuf.length >= 260)
		{
			byteBuffer.put(nameBuf, 0, 260);	//name buffer
		}
		else
		{
			byteBuffer.put(nameBuf);	//name buffer
			byteBuffer.put((byte)0);
			byteBuffer.put(new byte[259-nameBuf.length]);
		}
		byteBuffer.put((byte)0);
		byteBuffer.put((byte)1);
		byteBuffer.put((byte)1);
		byteBuffer.put((byte)0);
		
		// Returns the whole 296-byte array. The 4 + 260 + 4 written bytes leave the last 28 as
		// zeros.
		return byteBuffer.array();
	}
}
