/*
 * Builds a 20-byte time-sync request. It writes the istwelve byte and three reserved bytes, then
 * zone, dst, sec and usec as 4-byte values, each passed through Utilforsync.int2bytes and
 * ChangeByteOrder.
 */
package com.pritevo.anycam.api.bean.setting;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_TIMESYNREQ {

	public byte istwelve;
	/**
	 * Must hold at least 3 bytes, because serialize writes its first three.
	 */
	public byte[] reserve8 = new byte[3];
	public int zone = 0;
	public int dst = 0;
	public int sec;
	public int usec;

	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		Utilforsync util =new Utilforsync();
		
		dataOutputStream.writeByte(istwelve);
		dataOutputStream.write(reserve8, 0, 3);
		dataOutputStream.write(util.ChangeByteOrder(util.int2bytes(zone), 4), 0, 4);
		dataOutputStream.write(util.ChangeByteOrder(util.int2bytes(dst), 4), 0, 4);
		dataOutputStream.write(util.ChangeByteOrder(util.int2bytes(sec), 4), 0, 4);		
		dataOutputStream.write(util.ChangeByteOrder(util.int2bytes(usec), 4), 0, 4);

		// Closing a ByteArrayOutputStream has no effect, so toByteArray afterwards still returns
		// every byte written.
		byteArrayOutputStream.close();
		dataOutputStream.close();
		
		return byteArrayOutputStream.toByteArray();		
	}
}
