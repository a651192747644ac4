/*
 * Plain holder for one weekday's schedule entry: an enable flag plus start and end times kept as
 * strings. MotionDetectList and VideoRecordList each keep a list of these. The time strings are
 * stored as given, and their format and order are never checked.
 */
package com.pritevo.anycam.api.bean.setting;

/**
 * API接口回调使用的实体类
 * 
 *
 */

public class ArmTime {

	String weekDay;

	boolean isEnable;
	
	String startTime;

	String endTime;

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "ArmTime [weekDay=" + weekDay + ", isEnable=" + isEnable + ", startTime=" + startTime + ", endTime=" + endTime + "]";
	} 

	public ArmTime(String weekDay, boolean isEnable, String startTime, String endTime) {
		super();
		this.weekDay = weekDay;
		this.isEnable = isEnable;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public ArmTime() {
		super();
	}


}
