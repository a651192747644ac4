/*
 * Holds one key string and two value strings that select how a LAN device is added.
 */
package com.pritevo.anycam.utils;

public class AddLanType {

	public final static String AddLanTypeKey = "addLanType";
	/**
	 * 添加局域网设备
	 */
	public final static String AddLanTypeDevice = "addLanDevice";
	public final static String AddLanTypeSmart = "addLanSmart";
}
