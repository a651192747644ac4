/*
 * Packs a video-mode request into a 12-byte little-endian record: deviceId (4), channel (2),
 * reserve (2), mode (4).
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VideoModeRequest 
{
    public int deviceId = 0;
    public short channel;
    public short reserve = 0; 
    public int mode;
    
    public byte[] serialize() {
    	ByteBuffer ncBuffer = ByteBuffer.allocate(12);
    	ncBuffer.order(ByteOrder.LITTLE_ENDIAN);
    	ncBuffer.putInt(deviceId);
    	ncBuffer.putShort(channel);
    	ncBuffer.putShort(reserve);
    	ncBuffer.putInt(mode);
    	// The four puts fill all 12 bytes, so the whole backing array is the message.
    	return ncBuffer.array();
    }
}
