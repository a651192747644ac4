/*
 * Computes a file's MD5 as lowercase hex by streaming the file in 8 KB blocks.
 */
package com.pritevo.anycam.utils.other;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class myutil {

	/** Hex MD5 of the file's bytes, or null when the file can't be read. */
	public static String md5sum(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; the loop also stops on a 0-byte read.
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) {
				// Each byte becomes two lowercase hex digits, so a result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed whether or not the digest succeeded, and any error while
			// closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
