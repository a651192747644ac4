/*
 * Decodes a restart reply that starts at a given offset, turning its leading bytes into the
 * reserve field through MyUtil.bytes2int. GetStructSize reports 32, a value the deserializer does
 * not use.
 */
package com.pritevo.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TLV_V_DeviceRestartResponse {
	public int reserve;
	public TLV_V_DeviceRestartResponse(){}    
    
    public static TLV_V_DeviceRestartResponse deserialize(byte[] data,int offset) throws IOException     //反序列化
    {
		TLV_V_DeviceRestartResponse tlv = new TLV_V_DeviceRestartResponse();		
		// The stream covers data from offset to the end, so offset must lie between 0 and
		// data.length.
		ByteArrayInputStream bis = new ByteArrayInputStream(data,offset,data.length-offset);		
		DataInputStream dis = new DataInputStream(bis); 		
		MyUtil util = new MyUtil();     	
        byte[] temp=new byte[4];
        // Only two bytes are read into the four-byte buffer, and the other two stay zero before
        // conversion.
        dis.read(temp,0,2);
        tlv.reserve = util.bytes2int(temp);
        dis.close();
		bis.close();
		return tlv;
     } 
     public static int GetStructSize()
	 {
		  return 32;
	 }
	
}
