package com.jaldezo.ltfbapush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's own preferences: cached channel tokens and the message format. A token that
 * was never cached reads as null, which the token wait in LTFBAPushService relies on.
 */
public class SharePrefsUtils {

	private static final String PREFS_NAME = "ltfbapush_prefs";
	private static final String KEY_FCM_TOKEN = "fcm_token";
	private static final String KEY_ALI_TOKEN = "ali_token";
	private static final String KEY_JSON_PARSE_TYPE = "json_parse_type";

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getFcmTokenCache(Context context) {
		return getPrefs(context).getString(KEY_FCM_TOKEN, null);
	}

	public static void setFcmTokenCache(Context context, String token) {
		getPrefs(context).edit().putString(KEY_FCM_TOKEN, token).apply();
	}

	public static String getAliTokenCache(Context context) {
		return getPrefs(context).getString(KEY_ALI_TOKEN, null);
	}

	public static void setAliTokenCache(Context context, String token) {
		getPrefs(context).edit().putString(KEY_ALI_TOKEN, token).apply();
	}

	public static boolean isJsonParseType(Context context) {
		return getPrefs(context).getBoolean(KEY_JSON_PARSE_TYPE, false);
	}

	public static void setJsonParseType(Context context, boolean isJson) {
		getPrefs(context).edit().putBoolean(KEY_JSON_PARSE_TYPE, isJson).apply();
	}
}
