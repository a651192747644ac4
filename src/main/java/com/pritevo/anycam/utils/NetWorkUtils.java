/*
 * Reports whether the device has an active network through ConnectivityManager; the two
 * isNetworkAvailableCue variants also show a short toast, with a resource message or the caller's
 * text, but only when there is no active network at all. A network that exists but is not
 * connected returns false without a toast.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pritevo.anycam.R;

public class NetWorkUtils {

	//检测网络状态
	public static boolean isNetworkAvailable(Activity activity)
	{
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the null check
		// maps that case to false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
			return false;	    
		return networkInfo.isConnected();
	}
	//检测网络状态
	public static boolean isNetworkAvailableCue(Activity activity)
	{
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null){
			Toast.makeText(activity, activity.getResources().getString(R.string.network_fail_try), Toast.LENGTH_SHORT).show();

			return false;
		}
		return networkInfo.isConnected();
	}

	public static boolean isNetworkAvailableCue(Activity activity,String str)
	{
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null){
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
			return false;
		}
		return networkInfo.isConnected();
	}

	/**
	 * Unlike the methods above, accepts a null context (returning false) and tests isAvailable
	 * rather than isConnected, so a network that is available but still connecting counts as
	 * connected.
	 */
	public static boolean isNetwordConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo == null) 
				return false;
			if (mNetworkInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}
}
