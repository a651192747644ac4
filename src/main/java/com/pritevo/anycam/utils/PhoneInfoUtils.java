/*
 * Reads the device language, a stored language setting, and a device token built from ANDROID_ID.
 */
package com.pritevo.anycam.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Locale;

public class PhoneInfoUtils {

    //获取系统语言代码（如中文为zh，英文为en）
    public static String getSystemLanuage(){
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    //获取本地存储的语言种类设置
    public static String getLanguageType(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_file",Context.MODE_PRIVATE);
        // Returns "2" until a "language" entry exists in "share_file".
        String language = sharedPreferences.getString("language","2");
        return language;
    }

    @SuppressLint("HardwareIds")
    public static String getPhoneToken(Context context){
        // Prepends "ca2/" to the Settings.Secure ANDROID_ID. If that lookup returns null, string
        // joining makes the token "ca2/null".
        return "ca2/" + Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
