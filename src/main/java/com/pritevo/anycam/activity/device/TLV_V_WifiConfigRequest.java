package com.pritevo.anycam.activity.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wi-Fi settings sent to a device over its channel (type 0x1B3): device name, SSID and password,
 * each a zero-filled 32-byte field.
 */
public class TLV_V_WifiConfigRequest {
	public byte[] name = new byte[32];
	public byte[] ssid = new byte[32];
	public byte[] password = new byte[32];

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(name, 0, 32);
		dos.write(ssid, 0, 32);
		dos.write(password, 0, 32);
		dos.close();
		return bos.toByteArray();
	}
}
