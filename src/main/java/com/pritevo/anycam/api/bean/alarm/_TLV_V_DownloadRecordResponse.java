/*
 * Reads a download-record reply of two 4-byte values, result and then length, starting at offset
 * in the array.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _TLV_V_DownloadRecordResponse {
	
	public int result;
	public int length;
	
	public static _TLV_V_DownloadRecordResponse deserialize(byte[] recordDateArray,int offset) throws IOException
	{
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordDateArray, offset, recordDateArray.length - offset);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		
		_TLV_V_DownloadRecordResponse recordDownloadResponse = new _TLV_V_DownloadRecordResponse();
		Utilforsync util =new Utilforsync();
		// Reused for both values. Each read fills only its first 4 bytes before
		// Utilforsync.bytes2int converts the buffer, and bytes 4 to 7 stay zero.
		byte[] buffer = new byte[8];

		dataInputStream.read(buffer, 0, 4);
		recordDownloadResponse.result = util.bytes2int(buffer);
		dataInputStream.read(buffer, 0, 4);
		recordDownloadResponse.length = util.bytes2int(buffer);

		// These streams only wrap the array, so closing them releases nothing outside it. Both
		// fields are already set at this point.
		byteArrayInputStream.close();
		dataInputStream.close();
		
		return recordDownloadResponse;
	}
	
}
