/*
 * Each wrapper checks AppConfig.isDebug on every call before forwarding tag, message and any
 * throwable to the matching android.util.Log level, so a change of the debug flag applies from the
 * next call on.
 */
package com.zeus.sdk.tools;

import android.util.Log;

import com.zeus.sdk.support.AppConfig;

/**
 * android.util.Log, quiet unless the SDK runs in debug mode.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (AppConfig.isDebug()) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug()) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (AppConfig.isDebug()) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (AppConfig.isDebug()) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (AppConfig.isDebug()) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug()) Log.e(tag, msg, tr);
    }
}
