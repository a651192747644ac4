/*
 * Encodes a request to format one storage unit as 8 little-endian bytes: the storage index, then a
 * reserved int.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_FormatStorage_Req {
		public int StorageID;
		public int reserve;
		public TLV_V_FormatStorage_Req(){}
		public byte[] seriealize()
		{
			ByteBuffer b = ByteBuffer.allocate(8);
			b.order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(StorageID);
			b.putInt(reserve);
			return b.array();
		}
}
