/*
 * Stand-in for the plugin framework's installer. The game service plugin is a host program that
 * can't be had here; its stand-in (ProxyApiService, ProxyActivity) is built into the app, so
 * there is nothing to install.
 */
package com.nearme.plugin.framework;

import android.content.Context;

public class PluginInstaller {

    public static boolean install(Context context, String pluginName, String assetName) {
        LogUtils.log("PluginInstaller", "nothing to install for " + pluginName + " (" + assetName
                + "): the service stand-in is built in");
        return true;
    }
}
