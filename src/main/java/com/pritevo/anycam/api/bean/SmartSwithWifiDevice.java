/*
 * Extends DeviceInfo with two text fields that start empty rather than null.
 */
package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * The xUtils Table annotation maps rows to table smartdeviceinfo. The unique index on did and
 * devname makes inserting a duplicate pair fail.
 */
@Table(name ="smartdeviceinfo",execAfterTableCreated = "CREATE UNIQUE INDEX index_smartdeviceinfo ON smartdeviceinfo(did,devname)")
public class SmartSwithWifiDevice  extends DeviceInfo{
	private String strSwitch ="";//开关状态
	private String strDtype ="";// 开关类型
	public String getStrSwitch() {
		return strSwitch;
	}
	public void setStrSwitch(String strSwitch) {
		this.strSwitch = strSwitch;
	}
	public String getStrDtype() {
		return strDtype;
	}
	public void setStrDtype(String strDtype) {
		this.strDtype = strDtype;
	}
	

	
}
