/*
 * Holds one alarm record as an xUtils database entity in the alarminfo table, with an optional
 * foreign link to a DeviceInfo row. Instances sort by alarmId through compareTo, so a sorted list
 * runs from the lowest id to the highest.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

/**
 * API接口回调使用的实体类
 * 
 *
 */
@Table(name = "alarminfo")
public class AlarmInfo extends EntryBase implements Comparable<AlarmInfo> {

	/**
	 * Public so outside code can name the alarmId column with the same string that the annotation
	 * below uses.
	 */
	public final static String ALARM_COLUMN_ALARMID = "alarmId";
	
	@Column(column = "gid")
	private String gid;// Device id
	@Column(column = ALARM_COLUMN_ALARMID)
	private long alarmId;// 报警id
	@Column(column = "devid")
	private String devid;// 设备id
	@Column(column = "alarmtime")
	private String alarmTime;// 报警时间

	@Foreign(column = "device", foreign = "id")
	private DeviceInfo device;

	public AlarmInfo() {
		super();
	}

	@Override
	public String toString() {
		return "AlarmInfo [gid=" + gid + ", alarmId=" + alarmId + ", devRid=" + devid + ", alarmTime=" + alarmTime + ", device=" + device + "]";
	} 

	/**
	 * Leaves gid and device null, and stores the devRid argument in the devid column.
	 */
	public AlarmInfo(long alarmId, String devRid, String alarmTime) {
		super();
		this.alarmId = alarmId;
		this.devid = devRid;
		this.alarmTime = alarmTime;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public String getDevRid() {
		return devid;
	}

	public void setDevRid(String devRid) {
		this.devid = devRid;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * Uses Long.compareTo instead of subtraction, so ids far apart, such as Long.MAX_VALUE and -1,
	 * still order correctly. A null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(AlarmInfo info) {
		return Long.valueOf(this.getAlarmId()).compareTo(Long.valueOf(info.getAlarmId()));
	}
}
