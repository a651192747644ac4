/*
 * Holds process-wide push settings in static fields, reached through getters and setters, most of
 * them package-private for the other push classes. Values live only in memory, so each new process
 * starts again from the defaults written here. The alarm URL default is built once, when the class
 * is first initialized. Only the three flags marked volatile are guaranteed to be visible across
 * threads; the other fields have no synchronization. sendDebugInfo logs a message and rebroadcasts
 * it only while DEBUG is on.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritevo.anycam.Constants;

public class LTFBAConfigure {

	private static final String	TAG					= "LTFBAPushService";

	/**
	 * Gates all output of sendDebugInfo; while false, nothing is logged or broadcast.
	 */
	public static boolean		DEBUG				= false;
	/**
	 * Action of the local broadcast; the message text rides in the "DEBUG_MSG" extra.
	 */
	public static final String	DEBUG_ACTION		= "LTGA_PUSH_DEBUG_MSG";											//调试相关信息广播

	private static boolean		b_new_json_format	= false;															//新老数据格式开关
	private static String		phone_imei			= "";																//注册设备相关参数
	private static String		lt_system_id		= "";																//注册设备相关参数
	private static String		user_account		= "";																//注册设备相关参数
	private static String		phone_lang			= "1";																//语言情况
	/**
	 * Stays null until setAppPkgName is called, unlike the string fields above, which start as
	 * literals.
	 */
	private static String		package_name;
	private static String		thirdChannelActivity;																//三方通道消息处理Activity

	/**
	 * Defaults of 1 and the fixed channel id apply until setPushMode or setPushChannelID replaces
	 * them.
	 */
	private static int			push_mode			= 1;																//上传模式
	private static String		push_channel_id		= "13283021";														//上传通道编号
	/**
	 * Default value, used until setAlarmSetUrl replaces it. Its host is the app's server setting.
	 */
	private static String		ALARM_SET_URL		= Constants.ServerHost + "/pda_more_api.php";

	/**
	 * Each field from here through ALI_APP_KEY stays null until its setter runs, so its getter
	 * returns null before that.
	 */
	private static String		app_expansion;																			//APP扩展属性
	private static String		fcm_project_num;																		//fcm项目num
	private static String		fcm_access_key;																			//fcm项目key
	private static String		ALI_APP_SECRET;																			//阿里云secret
	private static String		ALI_APP_KEY;																			//阿里云key
	/**
	 * Volatile makes a write to these public flags visible to other threads without locking.
	 */
	public static volatile boolean		IS_FILTERING_REPEAT_MESSAGE		= false;	//启用消息去重
	public static volatile boolean		OPEN_ALI_PUSH_CHANNEL			= true;		//允许阿里推送
	public static volatile boolean		OPEN_FCM_PUSH_CHANNEL			= true;		//允许FCM推送

	/**
	 * Package-private and null until another class in this package sets it; while null,
	 * sendDebugInfo still logs but skips the broadcast.
	 */
	static Context				applicationContext;

	//方便调试相关参数
	public static void sendDebugInfo(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
			if (applicationContext != null) {
				Intent intent = new Intent();
				intent.setAction(DEBUG_ACTION);
				intent.putExtra("DEBUG_MSG", msg);
				// LocalBroadcastManager delivers only to receivers registered in this app's
				// process.
				LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
			}
		}
	}

	//是否启用消息去重，debug模式开放
	public static void isDetectRepeatMessage(boolean b_filter) {
		// Only assigns the flag; it returns nothing, despite its name.
		IS_FILTERING_REPEAT_MESSAGE = b_filter;
	}

	/********************** APP 基础配置 **********************/
	
	static String getAlarmSetUrl() {
		// Returns the class-init default until setAlarmSetUrl is first called.
		return ALARM_SET_URL;
	}

	static void setAlarmSetUrl(String alarmSetUrl) {
		// Replaces the URL for every later caller in this process; a null argument is stored as
		// is.
		LTFBAConfigure.ALARM_SET_URL = alarmSetUrl;
	}

	static String getAppExpansion() {
		return app_expansion;
	}

	static void setAppExpansion(String appExpansion) {
		app_expansion = appExpansion;
	}

	static int getPushMode() {
		return push_mode;
	}

	static void setPushMode(int pushMode) {
		LTFBAConfigure.push_mode = pushMode;
	}

	static void setLTPhoneImei(String phone_imei) {
		LTFBAConfigure.phone_imei = phone_imei;
	}

	static String getLTPhoneImei() {
		return LTFBAConfigure.phone_imei;
	}

	static void setUserAccount(String user_account) {
		LTFBAConfigure.user_account = user_account;
	}

	static String getUserAccount() {
		return LTFBAConfigure.user_account;
	}

	static void setPhoneLang(String phone_lang) {
		LTFBAConfigure.phone_lang = phone_lang;
	}

	static String getPhoneLang() {
		return LTFBAConfigure.phone_lang;
	}

	static void setLtSystemID(String system_id) {
		LTFBAConfigure.lt_system_id = system_id;
	}

	static String getLtSystemID() {
		return LTFBAConfigure.lt_system_id;
	}

	/**
	 * Public, unlike most of the accessors, so code outside this package can read and change the
	 * channel id.
	 */
	public static String getPushChannelID() {
		return LTFBAConfigure.push_channel_id;
	}

	public static void setPushChannelID(String pushChannelID) {
		LTFBAConfigure.push_channel_id = pushChannelID;
	}

	static void setThirdChannelActivity(String Activity) {
		LTFBAConfigure.thirdChannelActivity = Activity;
	}

	static String getThirdChannelActivity() {
		return LTFBAConfigure.thirdChannelActivity;
	}

	static void enableNewJsonFormat(boolean b_new) {
		LTFBAConfigure.b_new_json_format = b_new;
	}

	static boolean isNewJsonFormat() {
		return LTFBAConfigure.b_new_json_format;
	}

	static String getAppPkgName() {
		return package_name;
	}

	static void setAppPkgName(String appPkg) {
		package_name = appPkg;
	}

	public static void setFcmProjectNum(String fcmProjectNum) {
		LTFBAConfigure.fcm_project_num = fcmProjectNum;
	}

	public static String getFcmProjectNum() {
		return fcm_project_num;
	}

	public static void setFcmAccessKey(String accessKey) {
		LTFBAConfigure.fcm_access_key = accessKey;
	}

	public static String getFcmAccessKey() {
		return fcm_access_key;
	}

	public static String getAliAppSecret() {
		return ALI_APP_SECRET;
	}

	public static void setAliAppSecret(String aliAppSecret) {
		LTFBAConfigure.ALI_APP_SECRET = aliAppSecret;
	}

	public static String getAliAppKey() {
		return ALI_APP_KEY;
	}

	public static void setAliAppKey(String aliAppKey) {
		LTFBAConfigure.ALI_APP_KEY = aliAppKey;
	}
}
