/*
 * Returns a random UUID stored under device_id in the private device_pref preferences, creating
 * and committing it on the first call; synchronized so two first calls in this process can't each
 * make a different id.
 */
package com.zeus.sdk.support.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made on first use and kept for the install.
 */
public class DeviceInfo {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_pref", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }
}
