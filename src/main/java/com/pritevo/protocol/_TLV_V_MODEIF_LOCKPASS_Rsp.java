/*
 * Decodes a lock-password change reply by reading a little-endian short result from the first two
 * bytes into a new object. reverse is never read and stays 0, though GetStructSize counts 4 bytes.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_MODEIF_LOCKPASS_Rsp {
	 public short result; //0:表示正确  1: 开锁码错误  2: 无操作权限  3: 门锁阻塞未关闭
	 public short reverse;
     public _TLV_V_MODEIF_LOCKPASS_Rsp(){      
                             
     }
    public static _TLV_V_MODEIF_LOCKPASS_Rsp deserialize(byte[] data){        	 
    	 _TLV_V_MODEIF_LOCKPASS_Rsp rsp = new  _TLV_V_MODEIF_LOCKPASS_Rsp();  
    	 ByteBuffer b = ByteBuffer.wrap(data);
		 b.order(ByteOrder.LITTLE_ENDIAN);
		 rsp.result = b.getShort();        	
    	 return rsp;
     }
    public static int GetStructSize()
	 {
		  return 4;
	 }	
}
