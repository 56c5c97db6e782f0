package com.norneren.client.util;

import android.util.Log;

/**
 * 日志工具类，DEBUG为false时不输出
 */
public class LogUtil {
    private static final String TAG = "lemi";
    private static boolean DEBUG = true;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void d(String tag, Object msg) {
        if (DEBUG)
            Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable t) {
        if (DEBUG)
            Log.d(tag, String.valueOf(t), t);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (DEBUG)
            Log.d(tag, msg, t);
    }

    public static void i(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG)
            Log.v(tag, msg);
    }
}
