/*
 * Collects the device id, model, OS release, app key, channel and app version into one device_info
 * event and hands it to EventUploader. The app key and channel come from AppConfig, so AppConfig
 * must be initialised first.
 */
package com.zeus.sdk.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.event.EventUploader;
import com.zeus.sdk.event.GameEvent;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.info.DeviceInfo;
import com.zeus.sdk.tools.LogUtils;

/**
 * Reports the device and the app once the user is logged in.
 */
public class DeviceReporter {
    /**
     * The tag is the fully qualified class name.
     */
    private static final String TAG = DeviceReporter.class.getName();
    private Context context;

    public DeviceReporter(Context context) {
        this.context = context;
    }

    public void reportAll() {
        JSONObject content = new JSONObject();
        content.put("deviceId", DeviceInfo.getDeviceId(context));
        content.put("model", Build.MODEL);
        content.put("osVersion", Build.VERSION.RELEASE);
        content.put("appKey", AppConfig.getAppKey());
        content.put("channel", AppConfig.getChannelName());
        // The version comes from this app's own package info; if that lookup fails, the error is
        // logged and the event goes out without appVersion.
        try {
            content.put("appVersion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "NameNotFoundException", e);
        }
        GameEvent event = new GameEvent("device_info", System.currentTimeMillis());
        event.setContent(content);
        // Uploads with this reporter's context, like ReportService, rather than through the
        // single-argument upload.
        EventUploader.getInstance().upload(context, event);
    }
}
