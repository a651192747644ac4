/*
 * Holds action strings for broadcasts that report Wi-Fi being switched on, off, connected or
 * disconnected, a network connection being opened, and logout, all under the same dotted prefix so
 * each action stays distinct from other apps' actions.
 */
package com.pritevo.anycam.utils;

public class BroadCastAction {
	/**
	 * 打开wifi
	 */
	public static String opentWifiAction = "com.pritevo.anycamhome.opentwifi";
	/**
	 * 关闭wifi
	 */
	public static String closeWifiAction = "com.pritevo.anycamhome.closewifi";
	/**
	 * 连接到wifi
	 */
	public static String connectedWifiAction = "com.pritevo.anycamhome.connected";
	/**
	 * wifi断开连接
	 */
	public static String disconnectedWifiAction = "com.pritevo.anycamhome.disconnected";
	/**
	 * 开启网络连接
	 */
	public static String openNetwordConnected = "com.pritevo.anycamhome.opennetword";
	/**
	 * 注销
	 */
	public static String loginout = "com.pritevo.anycamhome.loginout";
}
