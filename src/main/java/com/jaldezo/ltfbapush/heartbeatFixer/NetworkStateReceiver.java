/*
 * Reacts to connectivity-change and boot-completed broadcasts by rescheduling the heartbeat
 * request.
 */
package com.jaldezo.ltfbapush.heartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaldezo.ltfbapush.main.fcm.FcmPushService;

// 定义网络监听BroadcastReceiver类
public class NetworkStateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent would make getAction throw, so it is dropped here.
		if(intent == null){
			return;
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 监听网络连接状态变化
			// 重新安排抛出心跳网络事件
			HeartbeatFixerUtils.scheduleHeartbeatRequest(context, true);
			// FCM setup is repeated only on connectivity changes, not at boot, and the heartbeat
			// is scheduled with true here but false at boot.
			FcmPushService.getSingleton().initFcmPush(context, null);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			//重新安排抛出心跳网络事件
			HeartbeatFixerUtils.scheduleHeartbeatRequest(context, false);
		}
	}
}
