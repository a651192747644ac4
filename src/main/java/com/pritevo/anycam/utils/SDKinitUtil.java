package com.pritevo.anycam.utils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;

import glnk.client.GlnkClient;

/**
 * Starts the camera SDK once for the whole app (screens call initGlnkSDK on each start) with
 * automatic device status updates, and starts DeviceStatusManager, which keeps and broadcasts the
 * statuses the SDK reports. release() stops the SDK; the next initGlnkSDK starts it again.
 */
public class SDKinitUtil {

	private static boolean started;

	public static synchronized void initGlnkSDK() {
		if (started) {
			return;
		}
		GlnkApplication app = GlnkApplication.getApp();
		DeviceStatusManager.getInstance().start(app);
		GlnkClient client = GlnkClient.getInstance();
		client.init(app, "YOUR_VENDOR_ID", "YOUR_VENDOR_DATE", "YOUR_VENDOR_KEY", 101, 1);
		client.setStatusAutoUpdate(true);
		client.setOnDevStatusListener(new GlnkClient.OnDevStatusListener() {
			@Override
			public void onDevStatusChanged(String gid, int status) {
				DeviceStatusManager.getInstance().onDevStatusChanged(gid, status);
			}
		});
		client.setAppKey(Constants.GlnkSDKKey);
		client.start();
		started = true;
	}

	public static synchronized void release() {
		if (!started) {
			return;
		}
		GlnkClient.getInstance().release();
		started = false;
	}
}
