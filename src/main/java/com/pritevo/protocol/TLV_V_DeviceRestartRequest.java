/*
 * Builds a restart request whose whole payload is four reserved bytes. They are all zero unless
 * code in the package changes the array.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TLV_V_DeviceRestartRequest {
	 byte[] reserve=new byte[4]; //待留
	 public TLV_V_DeviceRestartRequest(){}    
     
     public byte[] serialize()    //获取二进制流
     {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
       	   // Writes pass straight through to the ByteArrayOutputStream, so its content is complete
       	   // before toByteArray is called.
       	   DataOutputStream dos = new DataOutputStream(bos);//创建一个新的数据输出流
            try{
                dos.write(reserve,0,4);//待留字段
                bos.close();
                dos.close();
            }
            catch (IOException e) {
            e.printStackTrace();
            }
            return bos.toByteArray();      
     }
     public static int GetStructSize()
	 {
		  // Matches the four bytes that serialize writes.
		  return 4;
	 }
	
}
