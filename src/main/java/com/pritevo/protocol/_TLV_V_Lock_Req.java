/*
 * Describes a lock command: a device id, a 32-byte password, a channel, an action (1 opens, 2
 * closes, 1 by default), a delay in milliseconds and two reserved bytes. serialize writes 41 bytes
 * and getRawData writes 44, in different field orders, while GetStructSize reports 42.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_Lock_Req {
	public int deviceId; //设备ID
	public byte[] lockPwd=new byte[32]; //解锁密码
	public byte channel; //解锁索引
	public byte action = 0x01;//开锁 (0x01:开锁；0x02:关锁)
	public int delayTime;//延迟关锁时间，单位毫秒
	byte[] reverse = new byte[2];
	public _TLV_V_Lock_Req(){
		
	}
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);//创建一个新的数据输出流
		MyUtil util = new MyUtil();
	    // The id is turned into bytes by int2bytes, and those bytes then pass through
	    // MyUtil.ChangeByteOrder before they are written.
	    dos.write(util.ChangeByteOrder(util.int2bytes(deviceId),4), 0, 4);
	    dos.write(lockPwd,0,32); //解锁密码
 		dos.writeByte(channel);   
	    dos.writeByte(action);
	    // writeByte keeps only the low 8 bits of delayTime, so 300 ms (0x12C) goes out as 44.
	    dos.writeByte(delayTime);
	    dos.write(reverse);
        bos.close();
        dos.close();
		return bos.toByteArray();
	}
	public byte[] getRawData(){
		 // The buffer holds 4 + 32 + 4 + 1 + 1 + 2 = 44 bytes, all little-endian; here delayTime
		 // is a full int placed before channel and action.
		 ByteBuffer b = ByteBuffer.allocate(44);
		 b.order(ByteOrder.LITTLE_ENDIAN);
		 b.putInt(deviceId);
		 b.put(lockPwd);
		 b.putInt(delayTime);
		 b.put(channel);
		 b.put(action);
		 b.put(reverse);
		 return b.array();
	}
   public static int GetStructSize()
   {
	  return 42;
   }	
}
