/*
 * Decodes a format reply of two little-endian ints, result then reserve; an array shorter than 8
 * bytes makes getInt throw.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_FormatStorage_Rsp {
		public int resuslt;	
		public int reserve;	
		public TLV_V_FormatStorage_Rsp(){}
		public void deserialize(byte[] data)
		{
			ByteBuffer b = ByteBuffer.wrap(data);
			b.order(ByteOrder.LITTLE_ENDIAN);
			resuslt = b.getInt();
			reserve = b.getInt();
		}

}
