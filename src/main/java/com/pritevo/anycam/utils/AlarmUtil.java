package com.pritevo.anycam.utils;

import android.content.Context;

import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class AlarmUtil {
	/**
	 * 将报警信息存入数据库中
	 * 
	 * @param alarmInfos
	 */
	public void saveAlarmInfo(Context mContext,
			ArrayList<AlarmInfo> alarmInfos, String gid) {
		if (alarmInfos == null)
			return;
		// Every alarm gets the gid before any is saved, so each stored row carries it.
		for (int i = 0; i < alarmInfos.size(); i++) {
			alarmInfos.get(i).setGid(gid);
		}
		DbUtils dbUtils = DbUtils.create(mContext);
		for (int i = 0; i < alarmInfos.size(); i++) {
			try {
				AlarmInfo alarmInfo2 = dbUtils.findFirst(Selector
						.from(AlarmInfo.class).where("alarmId", "=",
								alarmInfos.get(i).getAlarmId()));
				// An alarm already stored with a time ends the whole save, and alarms after it in
				// the list are not written.
				if (alarmInfo2 != null) {
					if (alarmInfo2.getAlarmTime() != null) {
						return;
					}
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			try {
				dbUtils.save(alarmInfos.get(i));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		dbUtils.close();
	}

	/**
	 * 将文件信息存入数据库中
	 * 
	 * @param fileInfos
	 */
	public void saveFileInfo(Context mContext, ArrayList<FileInfo> fileInfos) {

		if (fileInfos == null)
			return;
		DbUtils dbUtils = DbUtils.create(mContext);
		for (int i = 0; i < fileInfos.size(); i++) {
			try {
				FileInfo fileInfo2 = null;
				fileInfo2 = dbUtils.findFirst(Selector.from(FileInfo.class)
						.where("fileName", "=", fileInfos.get(i).getFileName()));
				// A file name already stored ends the save; otherwise the whole list is saved or
				// updated on each pass.
				if (fileInfo2 != null) {
					if (fileInfo2.getFileName() != null) {
						return;
					}
				}
				dbUtils.saveOrUpdateAll(fileInfos);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}

		try {
			dbUtils.close();
		} catch (Exception e) {
		}
	}

	public void savaPicInfo() {
	}

	public void saveall() {
	}
}
