/*
 * Encodes a remote switch command as three ints: switch type, value (0 off, 1 on) and a reserved
 * 0, 12 bytes in all. serialize runs each int through MyUtil.int2bytes and ChangeByteOrder.
 * getRawByte writes the ints through a ByteBuffer left at its default order.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class _TLV_V_RCSwitchRequest {
	    public int     Switch_Type; //远程开关控制开关定义
	    public int    Switch_Value;// 远程开关控制开关值 ( 0:关闭开关 1:打开开关)
	    public  int reserve = 0; //待留字段
	     public _TLV_V_RCSwitchRequest(){
    	
         }
	     public byte[] serialize() throws IOException
    	    {
    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
    			DataOutputStream dos = new DataOutputStream(bos);//创建一个新的数据输出流
    			MyUtil util = new MyUtil();
    	        dos.write(util.ChangeByteOrder(util.int2bytes(Switch_Type),4), 0, 4);
    	        dos.write(util.ChangeByteOrder(util.int2bytes(Switch_Value),4), 0, 4);
    	        dos.write(util.ChangeByteOrder(util.int2bytes(reserve),4), 0, 4);
    	        bos.close();
    	        dos.close();
    			return bos.toByteArray();
    	}
	    	 public static int GetStructSize()
			 {
			     return 12;		
			 }	  	    	 
	    public byte [] getRawByte(){
	    	// No order is set, so ByteBuffer uses big-endian and a Switch_Value of 1 becomes 00 00
	    	// 00 01.
	    	ByteBuffer b = ByteBuffer.allocate(GetStructSize());
	    	b.putInt(Switch_Type);
	    	b.putInt(Switch_Value);
	    	b.putInt(reserve);
	    	return b.array();
	    }	  
}
