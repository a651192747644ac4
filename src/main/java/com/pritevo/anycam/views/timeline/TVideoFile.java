/*
 * Holds one recording file's name, its type and its start and end as epoch milliseconds. It tests
 * where a Calendar instant falls relative to that span, and it orders files by start time so a
 * list can be sorted chronologically.
 */
package com.pritevo.anycam.views.timeline;

import java.util.Calendar;

/**
 * 表示录像文件信息
 */
public class TVideoFile implements Comparable<TVideoFile>{
	/**录像文件名 */
	public String fileName;
	public String recordType;
	/** 文件的开始毫秒数 */
	private long startTimeInMills;
	/** 文件的结束毫秒数 */
	private long endTimeTnMills;

	public long getStartTimeInMills() {
		return startTimeInMills;
	}

	public void setStartTimeInMills(long startTimeInMills) {
		this.startTimeInMills = startTimeInMills;
	}

	public long getEndTimeTnMills() {
		return endTimeTnMills;
	}

	public void setEndTimeTnMills(long endTimeTnMills) {
		this.endTimeTnMills = endTimeTnMills;
	}

	/**
	 * 判断某一个时间点是否在本视频文件内
	 */
	public boolean isWithinTime(Calendar calendar) {
		boolean within = false;
		// Both ends are inclusive, so an instant exactly at the start or the end counts as within.
		if (startTimeInMills <= calendar.getTimeInMillis()
				&& endTimeTnMills >= calendar.getTimeInMillis()) {
			within = true;
		}
		return within;
	}

	/**
	 * 判断某个时间点是否在本视频文件之前
	 */
	public boolean isTimeBeforeVideoFile(Calendar calendar) {
		boolean before = false;
		// Strictly before the start; an instant equal to the start is within, not before.
		if (startTimeInMills > calendar.getTimeInMillis()) {
			before = true;
		}
		return before;
	}

	/**
	 * 判断某个时间点是否在本视频文件之后
	 */
	public boolean isTimeAfterVideoFile(Calendar calendar) {
		boolean after = false;
		if (endTimeTnMills < calendar.getTimeInMillis()) {
			after = true;
		}
		return after;
	}

	@Override
	public int compareTo(TVideoFile file) {
		// Orders only by start time, so files with equal starts compare as equal whatever their
		// end or name.
		int diff = Long.valueOf(startTimeInMills).compareTo(file.getStartTimeInMills());
		return diff;
	}
}
