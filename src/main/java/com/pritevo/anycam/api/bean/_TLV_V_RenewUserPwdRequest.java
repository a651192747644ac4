/*
 * Builds a fixed 64-byte request body from three zero-padded byte fields placed back to back, with
 * no length prefixes or headers. The static packers copy each string's default-charset bytes into
 * a new instance, truncating each one to leave a terminating zero, and then call serialize.
 * packetDataByte returns those bytes, packetData wraps them in a String, and GetStructSize reports
 * the same 64 for callers sizing buffers.
 */
package com.pritevo.anycam.api.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_RenewUserPwdRequest
{
	/**
	 * Sizes are fixed at 32, 16 and 16. New arrays are all zero, so bytes past the copied text
	 * stay zero.
	 */
	byte[] name = new byte[32];
	byte[] oldpwd = new byte[16];
	byte[] newpwd = new byte[16];
	
	public byte[] serialize() throws IOException{
		byte[] data;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// Written in the order name, oldpwd, newpwd, so they sit at offsets 0, 32 and 48.
		// DataOutputStream.write adds no framing.
		dos.write(name, 0, 32);
		dos.write(oldpwd, 0, 16);
		dos.write(newpwd, 0, 16);
		bos.close();
		dos.close();
		data = bos.toByteArray();
		return data;
	}
	/**
	 * Each string is cut to fit its field, at most 31 bytes for name and 15 per password, so
	 * the zero after it fits; later bytes stay zero.
	 */
	public static String packetData(String name, String oldpwd, String newpwd){
		_TLV_V_RenewUserPwdRequest data = new _TLV_V_RenewUserPwdRequest();
		byte[] bytes;
		int len;
		bytes = oldpwd.getBytes();
		// Example: a 20-byte password gives len = min(20, 15) = 15, so bytes 0 to 14 are copied
		// and byte 15 is set to 0. A null argument throws NullPointerException at getBytes. The
		// cut is by byte, so a multibyte character can be split.
		len = Math.min(bytes.length, data.oldpwd.length - 1);
		for (int i=0;i<len;i++){
			data.oldpwd[i] = bytes[i];
		}
		data.oldpwd[len] = 0;
		bytes = newpwd.getBytes();
		len = Math.min(bytes.length, data.newpwd.length - 1);
		for (int i=0;i<len;i++){
			data.newpwd[i] = bytes[i];
		}
		data.newpwd[len] = 0;
		// Example: name "admin" is 5 bytes, so len = min(5, 31) = 5. Bytes 0 to 4 hold the text,
		// name[5] is 0, and bytes 6 to 31 stay 0.
		bytes = name.getBytes();
		len = Math.min(bytes.length, data.name.length - 1);
		for (int i=0;i<len;i++){
			data.name[i] = bytes[i];
		}
		data.name[len] = 0;
		try {
			// new String decodes the 64 bytes with the platform default charset. packetDataByte
			// returns the bytes themselves instead.
			return new String(data.serialize());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when serialize throws IOException, in which case the caller gets null.
		return null;
	}
	/**
	 * Same packing as packetData, but it returns the serialized byte array without decoding it.
	 */
	public static byte[] packetDataByte(String name, String oldpwd, String newpwd){
		_TLV_V_RenewUserPwdRequest data = new _TLV_V_RenewUserPwdRequest();
		byte[] bytes;
		int len;
		bytes = oldpwd.getBytes();
		len = Math.min(bytes.length, data.oldpwd.length - 1);
		for (int i=0;i<len;i++){
			data.oldpwd[i] = bytes[i];
		}
		data.oldpwd[len] = 0;
		bytes = newpwd.getBytes();
		len = Math.min(bytes.length, data.newpwd.length - 1);
		for (int i=0;i<len;i++){
			data.newpwd[i] = bytes[i];
		}
		data.newpwd[len] = 0;
		bytes = name.getBytes();
		len = Math.min(bytes.length, data.name.length - 1);
		for (int i=0;i<len;i++){
			data.name[i] = bytes[i];
		}
		data.name[len] = 0;
		try {
			return data.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int GetStructSize()
	{
		// Matches the length serialize produces: 32 + 16 + 16 = 64.
		return 32+16+16;
	}
}
