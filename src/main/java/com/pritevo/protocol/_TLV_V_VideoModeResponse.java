/*
 * Parses a little-endian video-mode response: deviceId, channel and reserve, then a fixed-size
 * OWSP_VideoDataFormat block that is handed to that class to decode.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VideoModeResponse {

    public int deviceId;
    public short channel;
    public short reserve;
    public OWSP_VideoDataFormat videoFormat;
    
	public _TLV_V_VideoModeResponse(byte[] in)
	{
		ByteBuffer buffer = ByteBuffer.wrap(in);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		deviceId=buffer.getInt();
		channel=buffer.getShort();
		reserve=buffer.getShort();
		// The fields above take 8 bytes, so the input needs at least 8 plus
		// OWSP_VideoDataFormat.GetStructSize() bytes, or get throws BufferUnderflowException.
		byte[] streamHead = new byte[OWSP_VideoDataFormat.GetStructSize()];
		buffer.get(streamHead);
		videoFormat = new OWSP_VideoDataFormat(streamHead);

	}
	
	public static int GetStructSize()
	{	
		// A fixed constant, not derived from the fields.
		return 24;
	}
	
	@Override
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("deviceid = " + deviceId);
		str.append("\t");
		str.append("channel = " + channel);
		str.append("\t");
		str.append("reservic = " + reserve);
		str.append("\t");
		// The only constructor always assigns videoFormat, so it is set here.
		str.append("owsp videoFormat = " + videoFormat.toString());
		return str.toString();
	}
}
