package com.pritevo.protocol;

/**
 * Byte-order helpers for the camera structs. The camera reads and writes little-endian, while
 * DataOutputStream writes big-endian: callers take int2bytes (big-endian) and reverse it with
 * ChangeByteOrder. bytes2int and bytes2short read little-endian.
 */
public class MyUtil {

	public MyUtil() {
	}

	public byte[] int2bytes(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value >>> 24);
		b[1] = (byte) (value >>> 16);
		b[2] = (byte) (value >>> 8);
		b[3] = (byte) value;
		return b;
	}

	public byte[] ChangeByteOrder(byte[] src, int len) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = src[len - 1 - i];
		}
		return out;
	}

	public int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/** The text's bytes in a NUL-padded field of exactly len bytes; longer text is cut. */
	public byte[] char2bytes(String s, int len) {
		byte[] out = new byte[len];
		byte[] src = s.getBytes();
		System.arraycopy(src, 0, out, 0, Math.min(src.length, len));
		return out;
	}
}
