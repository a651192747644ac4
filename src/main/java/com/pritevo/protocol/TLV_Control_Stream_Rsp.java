/*
 * Reads one little-endian int result from the start of a reply; any bytes after the first four are
 * ignored.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_Control_Stream_Rsp {
	 public int resuslt;	
	 public  TLV_Control_Stream_Rsp(){}
	public void deserialize(byte[] data)
	{
		ByteBuffer b = ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		resuslt = b.getInt();
	}
}
