/*
 * Decodes an unlock-password change reply by reading a little-endian short result; the two
 * reserved bytes are not read.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _GLNK_V_RenewUnlockPWDResponse {
	 public short result; //返回结果
	 public byte[] resever = new byte[2]; //待留字段	 
	 public void deserilize(byte[] data){
			   ByteBuffer b = ByteBuffer.wrap(data);
			   b.order(ByteOrder.LITTLE_ENDIAN);
			   result = b.getShort();  			   
		}
	
}
