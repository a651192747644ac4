/*
 * Decodes a lock reply whose result stays -1 until set, where 0 means success and 1 to 3 are
 * failure codes. The static deserialize skips a prefix and uses MyUtil.bytes2short. The instance
 * deserialize instead reads a little-endian short from offset 0.
 */
package com.pritevo.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_Lock_Rsp {
	public short result = -1; //0:表示正确  1: 开锁码错误  2: 无操作权限  3: 门锁阻塞未关闭
	short reverse;
	public _TLV_V_Lock_Rsp(){}
	
	public static _TLV_V_Lock_Rsp deserialize(byte[] data,int length) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dais =new DataInputStream(bais);
		_TLV_V_Lock_Rsp vrsp = new _TLV_V_Lock_Rsp();
		MyUtil util = new MyUtil();
		// The first length bytes are copied over themselves, so result comes from bytes length and
		// length+1, and reverse from the two bytes after them.
		dais.read(data,0,length);
		byte[] temp = new byte[2];
		dais.read(temp,0,2);
		vrsp.result = util.bytes2short(temp);
		dais.read(temp,0,2);
		vrsp.reverse = util.bytes2short(temp);
		bais.close();
		dais.close();
		return vrsp;
	}
	public void deserialize(byte[] data){
		 ByteBuffer b = ByteBuffer.wrap(data);
		 b.order(ByteOrder.LITTLE_ENDIAN);
		 result = b.getShort(); 
	}
	 public static int GetStructSize()
	 {
		  return 4;
	 }		
}
