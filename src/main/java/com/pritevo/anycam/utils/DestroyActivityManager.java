/*
 * Holds a single broadcast action string under the same dotted prefix as the other actions.
 */
package com.pritevo.anycam.utils;

public class DestroyActivityManager {

	/**
	 * 广播销毁主页面
	 */
	public static String DESTROYMAINACTIVITYACTION = "com.pritevo.anycamhome.destroyactivity";
}
