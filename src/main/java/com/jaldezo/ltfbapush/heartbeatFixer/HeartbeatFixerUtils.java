/*
 * Stores an on/off flag in its own preferences file and, while the flag is on, keeps one
 * elapsed-realtime wakeup alarm pending that broadcasts ACTION_HEARTBEAT to HeartbeatReceiver.
 * setHeartbeatFixerEnabled writes the flag before scheduling, because scheduleHeartbeatRequest
 * reads it back and returns at once when it is off. Turning the flag off cancels the alarm. Each
 * scheduling call cancels and then sets the same PendingIntent, so repeated calls leave a single
 * alarm rather than several.
 */
package com.jaldezo.ltfbapush.heartbeatFixer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Keeps the push connection alive: while enabled, an alarm wakes HeartbeatReceiver at a fixed
 * interval, and it asks the push services for a heartbeat.
 */
public class HeartbeatFixerUtils {

	static final String ACTION_HEARTBEAT = "com.jaldezo.ltfbapush.HEARTBEAT_REQUEST";
	/**
	 * 5 * 60 * 1000 = 300,000 ms, which is five minutes; the L suffix makes the product a long.
	 */
	static final long HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L;

	private static final String PREFS_NAME = "ltfbapush_heartbeat";
	private static final String KEY_ENABLED = "heartbeat_fixer_enabled";

	public static void setHeartbeatFixerEnabled(Context context, boolean enabled) {
		// apply() writes to disk in the background but updates the in-memory preferences at once,
		// so the isHeartbeatFixerEnabled check inside scheduleHeartbeatRequest already sees the
		// new value.
		context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_ENABLED, enabled).apply();
		if (enabled) {
			scheduleHeartbeatRequest(context, false);
		} else {
			// cancel matches by an equal PendingIntent. getHeartbeatIntent rebuilds the same
			// component, action and request code 0, so this finds the alarm that was set earlier.
			getAlarmManager(context).cancel(getHeartbeatIntent(context));
		}
	}

	static boolean isHeartbeatFixerEnabled(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_ENABLED, false);
	}

	/**
	 * Replaces the pending heartbeat: right away after a network change, else one interval on.
	 */
	public static void scheduleHeartbeatRequest(Context context, boolean networkChanged) {
		if (!isHeartbeatFixerEnabled(context)) {
			return;
		}
		// Passing networkChanged as true gives a delay of 0, so the alarm fires right away.
		// Otherwise it fires one interval after now on the elapsed clock, which keeps counting
		// through sleep, and the wakeup type wakes the device.
		long delay = networkChanged ? 0 : HEARTBEAT_INTERVAL_MS;
		PendingIntent heartbeat = getHeartbeatIntent(context);
		AlarmManager alarmManager = getAlarmManager(context);
		alarmManager.cancel(heartbeat);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, heartbeat);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getHeartbeatIntent(Context context) {
		Intent intent = new Intent(context, HeartbeatReceiver.class);
		intent.setAction(ACTION_HEARTBEAT);
		// Request code 0 and the fixed action make every call yield the same PendingIntent
		// identity, which both cancel and set depend on.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
