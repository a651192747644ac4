/*
 * Derives storage paths from the app's package name and checks external storage state and free
 * space. initFileValues must run first to fill the static path fields; until then they are empty
 * and getProjectPath builds its path from empty strings. The check methods return the SDCARD_*
 * codes or a boolean computed from StatFs block counts.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.pritevo.anycam.GlnkApplication;

import java.io.File;

public class FileManager {

	public static final int SDCARD_NO_MOUNTED = -1;
	public static final int SDCARD_NO_SPACE = -2;
	public static final int SDCARD_IS_OK = 1;
	private static final String TAG = "FileManager";
	private static String BASE_PATH = "";
	private static String PROJECT_NAME = "";
	private static String PROJECT_PATH_PACKAGE = "";
	public static String PROJECT_PATH = "";
	/**
	 * When external storage is not mounted, uses PROJECT_NAME under PROJECT_PATH, e.g. package a.b
	 * gives /data/data/a.b/a.b; otherwise uses the package as nested folders under the storage
	 * root, e.g. a/b, creating any missing parents.
	 */
	public static String getProjectPath() {
		File file;
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			file = new File(PROJECT_PATH, PROJECT_NAME);
			if (!file.exists())
				file.mkdir();
		} else {
			file = new File(Environment.getExternalStorageDirectory()
					+ BASE_PATH + "/", PROJECT_PATH_PACKAGE);
			file.mkdirs();
		}
		return file.getPath();
	}


	/**
	 * 检查SDCard是否可用
	 * 
	 * @return {@link FileManager#SDCARD_NO_MOUNTED } ,
	 *         {@link FileManager#SDCARD_NO_SPACE } ,{@link FileManager#SDCARD_IS_OK }
	 */
	public static int CheckSDCardAvailable(int spaceSize) {
		int status = SDCARD_IS_OK;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return SDCARD_NO_MOUNTED;
		}

		if (isSDAvailableSpace(spaceSize)) {
			status = SDCARD_IS_OK;
		} else {
			status = SDCARD_NO_SPACE;
		}

		return status;
	}
	
	public static boolean isSDAvailableSpace(int spaceSize) {
		long SIZE_MB = 1024 * 1024;
		int maxSize = spaceSize;

		// 判断SD卡中空间大小
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String sdcard = sdcardDir.getPath();

			StatFs sf = new StatFs(sdcard);
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();

			// Free space in whole megabytes, rounded down: 1000 blocks of 4096 bytes is 4,096,000
			// bytes, giving 3, so a request for 3 fails because the test below is strictly
			// greater.
			long availableSize = availCount * blockSize / SIZE_MB;

			if (availableSize > maxSize)
				return true;
			else
				return false;
		}
		return false;
	}
	public static void initFileValues() {
		Context ctx = GlnkApplication.getApp().getApplicationContext();
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			String applabel = pinfo.applicationInfo.loadLabel(
					ctx.getPackageManager()).toString();
			String packagename = pinfo.packageName;

			PROJECT_NAME = packagename;
			PROJECT_PATH_PACKAGE = packagename.replace('.', '/');
			PROJECT_PATH = "/data/data/" + packagename;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
