package com.pritevo.anycam.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging facade. Every message goes out under one fixed tag, with the caller's tag placed before
 * the text and followed by two spaces. Calls are silently dropped when DEBUG is false or any
 * argument is empty.
 */
public class ULog {
    /**
     * Master switch: when it is false, every method here logs nothing.
     */
    private static boolean DEBUG = true;
    private static final String LOG_TAG = "ControlCam2Log";

    /**
     * Only static methods exist, so no instances are allowed.
     */
    private ULog() {
    }

    //Error
    public static void error(String msg) {
        // A null or empty message is skipped, so the "" + prefix only matters for non-empty text.
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, "" + msg);
        }
    }

    //INFO
    public static void log(String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg))
            Log.i(LOG_TAG, msg);
    }

    public static void log(String tag, String msg) {
        // For example, log("Net", "ok") writes "Net  ok" at info level under ControlCam2Log. An
        // empty tag drops the call even when the message is present.
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.i(LOG_TAG, tag + "  " + msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.d(LOG_TAG, tag + "  " + msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.e(LOG_TAG, tag + "  " + msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.i(LOG_TAG, tag + "  " + msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.w(LOG_TAG, tag + "  " + msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg))
            Log.v(LOG_TAG, tag + "  " + msg);
    }
}
