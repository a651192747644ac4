/*
 * Decodes a screen-alarm setting reply as two little-endian ints, result then reserve; fewer than
 * 8 bytes throws BufferUnderflowException.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_SetScreenAlarmResponse {
	public int resuslt;	
    public int reserve;
	public _TLV_V_SetScreenAlarmResponse(){}
	public void deserialize(byte[] data){
		ByteBuffer b = ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		resuslt = b.getInt();
		reserve = b.getInt();
	}
    
}
