/*
 * Starts the push service in every process that runs this Application, and creates the greenDAO
 * database only in the main process. Init results come back through an inner callback. It logs
 * them and then passes them on to any callback set through setInitPushCallback. The push service
 * is released when the app terminates or when memory trimming reaches the moderate or complete
 * level. The database session is held statically and handed out through getDaoInstance.
 */
package com.jaldezo.ltfbapush.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldezo.ltfbapush.main.greendao.DaoMaster;
import com.jaldezo.ltfbapush.main.greendao.DaoSession;
import com.pritevo.anycam.utils.ULog;

import java.util.List;

public class LTFBAPushApplication extends Application {

	private final static String	TAG	= "LTFBAPushApplication";
	/**
	 * The wrapper reads this field when a result arrives, so a callback set after onCreate still
	 * gets later results; results that come first are only logged.
	 */
	private LTFBACallback callback;
	/**
	 * Remains null in non-main processes and until setupDatabase has run.
	 */
	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化推送
		initLTFBAPushService();
		// onCreate also runs in any extra process of the app, so the database is opened only in
		// the main process.
		if(isMainProcess(this)) {
			//创建数据库
			setupDatabase();
		}
	}

	public void setInitPushCallback(LTFBACallback callback) {
		this.callback = callback;
	}

	private void initLTFBAPushService() {
		LTFBAPushService.getSingleton().initLTFBAPush(getApplicationContext(), new LTFBACallback() {
			@Override
			public void onLTFBACallbackFailed(String errorCode, String errorMessage) {
				ULog.d(TAG, "onLTFBACallbackFailed errorCode = " + errorCode + "\nerrorMessage = " + errorMessage);
				if (callback != null) {
					callback.onLTFBACallbackFailed(errorCode, errorMessage);
				}
			}

			@Override
			public void onLTFBACallbackSuccess(String response) {
				ULog.d(TAG, "onLTFBACallbackSuccess response = " + response);
				if (callback != null) {
					callback.onLTFBACallbackSuccess(response);
				}
			}
		});
	}

	//判断当前是否为主进程
    private boolean shouldInit(){
        // Same test as isMainProcess, but against this Application's own system service.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process name equals the package name, and secondary processes carry a
            // suffix such as ":remote", so this matches only the main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

	//判断当前进程
	private boolean isMainProcess(Context context) {
		ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
		List< ActivityManager.RunningAppProcessInfo > processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for(ActivityManager.RunningAppProcessInfo info : processInfos){
			if(info.pid == myPid && mainProcessName.equals(info.processName)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated environments, so on devices the release below
		// depends on onTrimMemory.
		super.onTerminate();
		LTFBAPushService.getSingleton().release(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only these two levels release the service; other levels, such as TRIM_MEMORY_UI_HIDDEN,
		// leave it running.
		if(level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE){
			LTFBAPushService.getSingleton().release(this);
		}
	}

	/**
	 * Utility方法:创建SQLite数据库
	 */
	private void setupDatabase() {
		// 创建SQLite数据库
		//新建一个操作的类DaoMaster.DevOpenHelper
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "LTPushCache.db", null);
		//获取数据库对象
		SQLiteDatabase db = helper.getWritableDatabase();
		// getWritableDatabase above opens or creates LTPushCache.db synchronously during onCreate;
		// DaoMaster wraps that handle and newSession builds the session served by getDaoInstance.
		DaoMaster daoMaster = new DaoMaster(db);
		//新建一个管理类
		daoSession = daoMaster.newSession();
	}

	/**
	 * Returns null in non-main processes.
	 */
	public static DaoSession getDaoInstance(){
		return daoSession;
	}
}
