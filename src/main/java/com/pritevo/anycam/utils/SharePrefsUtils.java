package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps boolean flags in SharedPreferences. The "notifyType" file holds one notification switch
 * per device gid, and the "User" file, which UserInfo also writes, holds the first-launch flag.
 */
public class SharePrefsUtils {
    /**
     * 得到消息通知栏信息
     *
     * @param context
     * @param gid
     * @return
     */
    public static boolean getNotifyType(Context context, String gid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "notifyType", 0);
        // The gid is trimmed, so " g1 " and "g1" share one key. The result is false until a value
        // has been saved.
        return sharedPreferences.getBoolean(gid.trim(), false);
    }

    /**
     * 保存消息通知栏提示信息
     *
     * @param context
     * @param gid
     * @param enable
     */
    public static void saveNotifyTypa(Context context, String gid,
                                      boolean enable) {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously and returns whether it succeeded,
        // which is ignored here.
        context.getSharedPreferences("notifyType", 0).edit()
                .putBoolean(gid.trim(), enable).commit();
    }

    /**
     * 判断软件，是否是第一次打开
     *
     * @param context
     * @return
     */
    public static boolean getFirstOpen(Context context) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
        // Returns true until setFirstOpen has stored a value.
        return sharedPreferences.getBoolean("isFirstOpen", true);
    }

    /**
     * 设置软件的状态，
     *
     * @param context
     * @param isFirst
     */
    public static void setFirstOpen(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = context
                .getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirstOpen", isFirst);
        editor.commit();
    }
}
