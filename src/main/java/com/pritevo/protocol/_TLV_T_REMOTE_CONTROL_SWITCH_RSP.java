/*
 * Decodes a remote switch-control reply into a result and a reserved int, each converted from four
 * bytes by MyUtil.bytes2int. GetStructSize reports those 8 bytes.
 */
package com.pritevo.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _TLV_T_REMOTE_CONTROL_SWITCH_RSP {
	    public int result;
	     public int reserve;
	     public _TLV_T_REMOTE_CONTROL_SWITCH_RSP(){};
	     public static _TLV_T_REMOTE_CONTROL_SWITCH_RSP deserialize(byte[] data,int length) throws IOException //反序列化
	    {
		    ByteArrayInputStream bais = new ByteArrayInputStream(data); //创建一个新的字节数组输入流。读取byets
		    DataInputStream dais = new DataInputStream(bais);     //读取基本数据类型引用
		    _TLV_T_REMOTE_CONTROL_SWITCH_RSP trp = new _TLV_T_REMOTE_CONTROL_SWITCH_RSP();
		    MyUtil util = new MyUtil();
	        // The first length bytes are consumed and copied back over the start of data itself,
	        // so the fields come from after that prefix. For length 12, result comes from bytes 12
	        // to 15 and reserve from bytes 16 to 19.
	        dais.read(data,0,length);
	        byte[] temp = new byte[4];
	        dais.read(temp,0,4);      //远程报警控制的结果     
	        trp.result = util.bytes2int(temp);
	        // temp is reused, and this read overwrites it only after result has been converted.
	        dais.read(temp,0,4);
	        trp.reserve = util.bytes2int(temp);
	        bais.close();
	        dais.close();
		    return trp;
      }
	     public static int GetStructSize()
		 {
			  return 8;
		 }
}
