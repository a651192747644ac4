/*
 * Parses a little-endian Wi-Fi scan result: a count, then count records, each of a 32-byte name, a
 * 32-byte ssid and a 4-byte level. Every deserilize call builds a new list. The inner class orders
 * entries by descending level when the list is sorted.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class _TLV_V_WifiSearchResponse 
{
	int count;
	
	public class _TLV_V_WifiInfo implements Comparable<_TLV_V_WifiInfo>
	{
		public String name;  
		public String ssid;
		public int level;
		
		public int getLevel()
		{
			return this.level;	
		}
		
		@Override
		public int compareTo(_TLV_V_WifiInfo another) {
			// The negated difference puts higher levels first: for levels -40 and -70, -(-40 -
			// -70) = -30, so -40 sorts first.
			return -(this.getLevel() - another.getLevel());
		}
	}

	public List<_TLV_V_WifiInfo> WifiinfoList;
	
	
	public void deserilize(byte[] in)
	{
		ByteBuffer buffer = ByteBuffer.wrap(in);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		count = buffer.getInt();
		WifiinfoList = new ArrayList<_TLV_V_WifiInfo>();
		byte[] name, ssid;
		// A zero or negative count leaves the list empty.
		if(count > 0)
		{
			for(int i = 0; i < count; i++)
			{
				_TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
				// Each record takes 68 bytes, so the input needs 4 + 68 × count bytes.
				name = new byte[32];
				ssid = new byte[32];
				getString(buffer, name);
				getString(buffer, ssid);
				// new String(byte[]) uses the platform default charset and keeps any trailing zero
				// padding as characters.
				info.name = new String(name);
				info.ssid = new String(ssid);
				info.level = buffer.getInt();
				WifiinfoList.add(info);
			}
		}
	}

	public void getString(ByteBuffer buffer,char[] name)
	{
		for(int i = 0; i < name.length; i++)
		{
			// getChar consumes 2 bytes per element in the buffer's little-endian order.
			name[i] = buffer.getChar();
		}
	}
	
	public void getString(ByteBuffer buffer,byte[] name)
	{
		for(int i = 0; i < name.length; i++)
		{
			name[i] = buffer.get();
		}
	}
	
	public void getCount(byte[] in)
	{
	}
}
