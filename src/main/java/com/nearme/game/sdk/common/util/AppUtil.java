/*
 * Process helpers built on ActivityManager's list of running processes. One finds the name of the
 * calling process. The other ends the processes the manifest assigns to ProxyApiService and
 * ProxyActivity, sparing the caller's own process.
 */
package com.nearme.game.sdk.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.plugin.framework.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtil {

    /**
     * Compares each running process's pid with Process.myPid(); returns null when the list is null
     * or holds no match.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Ends the processes, other than this one, that the manifest gives the plugin's components.
     */
    public static void exitSdkPluginProcess(Context context) {
        // A set, so when both components run in the same process, its name is held once.
        Set<String> names = new HashSet<String>();
        try {
            PackageManager pm = context.getPackageManager();
            names.add(pm.getServiceInfo(new ComponentName(context, ProxyApiService.class), 0).processName);
            names.add(pm.getActivityInfo(new ComponentName(context, ProxyActivity.class), 0).processName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.log("GCInternal", "plugin components not declared: " + e.getMessage());
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The pid check keeps the caller alive even when it runs in one of those
                // processes; processes with other names are left alone.
                if (info.pid != Process.myPid() && names.contains(info.processName)) {
                    Process.killProcess(info.pid);
                }
            }
        }
    }
}
