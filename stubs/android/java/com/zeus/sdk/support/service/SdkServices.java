/*
 * Stand-in for the SDK's services: no line of the project shows what they hold or do beyond
 * being started, so init only records that it ran.
 */
package com.zeus.sdk.support.service;

import com.zeus.sdk.tools.LogUtils;

public class SdkServices {
    private static SdkServices instance;

    public static synchronized SdkServices getInstance() {
        if (instance == null) {
            instance = new SdkServices();
        }
        return instance;
    }

    public void init() {
        LogUtils.d("SdkServices", "stand-in: no services to start");
    }
}
