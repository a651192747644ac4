package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last known online status of each device (by device number) and tells the app's
 * screens of each change through the local broadcast ON_CHANGED with the extra "devId"; the
 * screens read the status back from getStatusMap(). Statuses 1, 2 and 3 mean online; 0 and
 * negative values mean offline.
 */
public class DeviceStatusManager {

	public static final String ON_CHANGED = "com.jaldezo.DeviceStatusManager.OnChanged.CALL";

	public static class DeviceStatusObject {
		private final int devStatus;

		public DeviceStatusObject(int devStatus) {
			this.devStatus = devStatus;
		}

		public int getDevStatus() {
			return devStatus;
		}
	}

	private static DeviceStatusManager instance;
	private final ConcurrentHashMap<String, DeviceStatusObject> statusMap = new ConcurrentHashMap<String, DeviceStatusObject>();
	private Context context;

	public static synchronized DeviceStatusManager getInstance() {
		if (instance == null) {
			instance = new DeviceStatusManager();
		}
		return instance;
	}

	/**
	 * Gives the context the broadcasts are sent through; SDKinitUtil.initGlnkSDK calls it.
	 */
	public void start(Context context) {
		this.context = context.getApplicationContext();
	}

	public ConcurrentHashMap<String, DeviceStatusObject> getStatusMap() {
		return statusMap;
	}

	/**
	 * Records a device's status and broadcasts the change; a repeated status is not broadcast.
	 */
	public void onDevStatusChanged(String devId, int status) {
		DeviceStatusObject old = statusMap.put(devId, new DeviceStatusObject(status));
		if (context == null || (old != null && old.getDevStatus() == status)) {
			return;
		}
		Intent intent = new Intent(ON_CHANGED);
		intent.putExtra("devId", devId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
