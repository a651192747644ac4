/*
 * Decodes a stop-upgrade reply by reading a little-endian int result, 0 for done and 1 for no
 * upgrade running; the resever array is not filled.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_StopUpdataResponse {
	public int result; //结果 0: 正确执行  1: 当前没有在升级
	public byte[] resever = new byte[2]; //待留字段	   
     public _TLV_V_StopUpdataResponse(){
	    	 
    }
    public void deserilize(byte[] data){
			   ByteBuffer b = ByteBuffer.wrap(data);
			   b.order(ByteOrder.LITTLE_ENDIAN);
			   result = b.getInt();  			   
	}
}
