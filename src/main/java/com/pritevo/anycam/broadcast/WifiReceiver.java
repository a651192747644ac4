/*
 * Relays Android Wi-Fi broadcasts as app broadcasts: a connected network sends connectedWifiAction
 * and, one second later, openNetwordConnected if returnCodeResolve.isNetError is still set, while
 * Wi-Fi enabled or enabling sends opentWifiAction. The last context and intent are kept so that
 * wifiListener can replay them to a callback.
 */
package com.pritevo.anycam.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.utils.BroadCastAction;

/**
 * 用于监听wifi状态变化
 */
public class WifiReceiver extends BroadcastReceiver{

	/**
	 * Hold the last non-sticky broadcast; both stay null until one arrives, and wifiListener does
	 * nothing until then.
	 */
	private Context context = null;
	private Intent intent = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both system actions are sticky: the state current at registration is no change.
		if (isInitialStickyBroadcast()) {
			return;
		}
		this.intent = intent;
		this.context = context;
		Intent broadCite = new Intent();
		
		/*****wifi网络连接变化,DISCONNECTED:已断开(登出)...CONNECTED:已连接***************/
		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only CONNECTED acts; DISCONNECTED and in-between states such as CONNECTING are
			// ignored.
			if(!networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
				if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
					broadCite.setAction(BroadCastAction.connectedWifiAction);
					context.sendBroadcast(broadCite);
					// a login that failed for want of a network is retried (MainActivity.MyWifiReceiver)
					onWifichange();
				}
			} 
			
		}
		
		if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			// A missing extra defaults to DISABLED, which only logs.
			int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			switch (wifistate) {
			case WifiManager.WIFI_STATE_DISABLED:
				System.out.println("系统关闭wifi");
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				break;
			case WifiManager.WIFI_STATE_ENABLED:
			// ENABLING falls through to ENABLED, so opentWifiAction can be sent twice while Wi-Fi
			// turns on.
			case WifiManager.WIFI_STATE_ENABLING:
				broadCite.setAction(BroadCastAction.opentWifiAction);
				context.sendBroadcast(broadCite);
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				break;
			}
		}
	}
	
	/**
	 * wifi 监听处理回调接口
	 */
	public interface wifiBroadCastListener{
		void wifiListener(Context context,Intent intent);
	}
	
	public void wifiListener(wifiBroadCastListener wifiListener){
		if (context!=null&&intent!=null) {
			wifiListener.wifiListener(context, intent);
		}
	}
	
	// 延时1秒后若网络出错则发送网络连接广播
	public void onWifichange(){
		// new Handler() binds to the calling thread's looper, so this must run on a looper thread.
		// run reads the context field, which a later broadcast may have replaced.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (returnCodeResolve.isNetError){
					Intent intent=new Intent();
					intent.setAction(BroadCastAction.openNetwordConnected);
					context.sendBroadcast(intent);
				}
			}
		},1000);

	}

}
