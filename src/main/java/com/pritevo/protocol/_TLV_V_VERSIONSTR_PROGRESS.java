/*
 * Reads three little-endian ints (type, Size, Lenth) from the start of a byte array; resever is
 * left unset.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VERSIONSTR_PROGRESS 
{
    public int type;
    public int Size;
    public int Lenth;
    public byte[] resever = new byte[2];
    
    public void deserilize(byte[] in)
    {
    	// Input shorter than 12 bytes throws BufferUnderflowException.
    	ByteBuffer buffer = ByteBuffer.wrap(in);
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
 
    	type = buffer.getInt();
    	Size = buffer.getInt();
    	Lenth = buffer.getInt();
    }
}
