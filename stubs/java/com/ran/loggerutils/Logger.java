// Stand-in for the com.ran.loggerutils logging library: writes the messages to the Android log.
package com.ran.loggerutils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }
}
