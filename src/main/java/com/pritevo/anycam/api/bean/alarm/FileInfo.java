/*
 * Describes one file attached to an alarm, stored as an xUtils entity in the fileinfo table. Each
 * row keeps the alarm's id as a plain column and can also link to the full AlarmInfo row through
 * the alarminfo foreign column. The two are set separately, and nothing here keeps them in step.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

/**
 * API接口回调使用的实体类
 * 
 *
 */
@Table(name = "fileinfo")
public class FileInfo extends EntryBase {

	/**
	 * The alarmId column annotation below uses this constant, so the column name and the constant
	 * always match.
	 */
	public final static String FILE_COLUMN_ALARMID = "alarmId";
	public final static String FILE_COLUMN_FILENAME = "fileName";
	@Column(column = FILE_COLUMN_ALARMID)
	long alarmId;// 报警id
	@Column(column = "filename")
	String fileName;// 文件ID
	@Column(column = "filetype")
	int fileType;// 文件类型
	@Column(column = "triggertype")
	int triggerType;// 触发类型
	@Column(column = "channelno")
	int channelNo;// 通道号
	@Column(column = "bucket")
	String bucket;// 云存储文件桶名称

	/**
	 * Holds the caller's object. setInfo does not update alarmId, so set both when linking a file
	 * to an alarm.
	 */
	@Foreign(column = "alarminfo", foreign = "id")
	private AlarmInfo info;

	int location;
	
	public AlarmInfo getInfo() {
		return info;
	}

	public void setInfo(AlarmInfo info) {
		this.info = info;
	}

	public FileInfo() {
		super();
	}

	@Override
	public String toString() {
		return "FileInfo [alarmId=" + alarmId + ", fileName=" + fileName + ", fileType=" + fileType + ", triggerType=" + triggerType + ", channelNo=" + channelNo + ", bucket=" + bucket + ", info=" + info + ", location=" + location + "]";
	}

	/**
	 * Leaves info null, so link the alarm afterwards with setInfo if needed.
	 */
	public FileInfo(long alarmId, String fileName, int fileType,
			int triggerType, int channelNo, String bucket, int location) {
		super();
		this.alarmId = alarmId;
		this.fileName = fileName;
		this.fileType = fileType;
		this.triggerType = triggerType;
		this.channelNo = channelNo;
		this.bucket = bucket;
		this.location = location;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
