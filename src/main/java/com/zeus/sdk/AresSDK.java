package com.zeus.sdk;

import android.app.Activity;
import android.app.Application;

import com.zeus.sdk.api.SdkInitializer;
import com.zeus.sdk.support.AppConfig;

/**
 * The SDK's start: a game calls start from its Activity.
 */
public class AresSDK {
    private static AresSDK instance;

    private Activity context;
    private Application application;

    public static synchronized AresSDK getInstance() {
        if (instance == null) {
            instance = new AresSDK();
        }
        return instance;
    }

    /**
     * Reads the settings, then inits the SDK, logs the guest in and loads the channel switches.
     */
    public void start(Activity activity) {
        this.context = activity;
        this.application = activity.getApplication();
        AppConfig.init(activity);
        new SdkInitializer(activity).start();
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }
}
