package com.jaldezo.ltfbapush.heartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the heartbeat broadcasts that make the Google push connection check itself, on each
 * heartbeat alarm and network change, then schedules the next alarm.
 */
public class HeartbeatReceiver extends BroadcastReceiver {

	static final String GTALK_HEARTBEAT = "com.google.android.intent.action.GTALK_HEARTBEAT";
	static final String MCS_HEARTBEAT = "com.google.android.intent.action.MCS_HEARTBEAT";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		context.sendBroadcast(new Intent(GTALK_HEARTBEAT));
		context.sendBroadcast(new Intent(MCS_HEARTBEAT));
		if (HeartbeatFixerUtils.ACTION_HEARTBEAT.equals(intent.getAction())) {
			HeartbeatFixerUtils.scheduleHeartbeatRequest(context, false);
		}
	}
}
