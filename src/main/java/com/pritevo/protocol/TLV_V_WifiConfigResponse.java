/*
 * Reads a Wi-Fi configuration reply of two little-endian shorts, result then reserve, into private
 * fields that the getters expose.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_WifiConfigResponse {
          private short result;  //配置结果
          private short reserve;  
	public void deserialize(byte[] data){   		
		ByteBuffer b =  ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		result = b.getShort();
		reserve = b.getShort();
	}
	/*
	 *  0	配置成功
	 */
	public short getResult() {
		return result;
	}
	public short getReserve() {
		return reserve;
	}  		
}
