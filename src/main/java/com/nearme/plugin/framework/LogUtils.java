/*
 * Debug logging for the plugin: log writes nothing until logInit enables it, and after that it
 * sends each message through Log.d under the tag given to logInit.
 */
package com.nearme.plugin.framework;

import android.util.Log;

/**
 * Logs through android.util.Log once logInit has enabled it.
 */
public class LogUtils {
    /**
     * Public, so other code can read the flag or switch it without calling logInit.
     */
    public static boolean sDebug = false;
    private static String sTag = "";

    public static void logInit(boolean debug, String tag) {
        sDebug = debug;
        sTag = tag;
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            // The per-call tag becomes a prefix of the message; for example, log("GCInternal",
            // "x") writes "GCInternal: x".
            Log.d(sTag, tag + ": " + msg);
        }
    }
}
