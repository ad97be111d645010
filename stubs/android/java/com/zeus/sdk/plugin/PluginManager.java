/*
 * Stand-in for the SDK's plugin manager: no line of the project shows what it holds or does
 * beyond being started, so it only records that init ran.
 */
package com.zeus.sdk.plugin;

import android.content.Context;

import com.zeus.sdk.tools.LogUtils;

public class PluginManager {
    private static PluginManager instance;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init(Context context) {
        LogUtils.d("PluginManager", "stand-in: no plugins for " + context.getPackageName());
    }
}
