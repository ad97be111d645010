/*
 * Answers whether login, buy and market are shown, keeping one SwitchConfig in a static field
 * backed by encrypted preferences under "channel_switch". When packaging is needed every check
 * returns true without touching the config. Otherwise the first check loads the stored JSON, or
 * stores the channel defaults on first run, and later checks reuse the field. setConfig replaces
 * the field and persists it for later checks and restarts.
 */
package com.zeus.sdk.switcher;

import android.text.TextUtils;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.EncryptedPrefs;
import com.zeus.sdk.tools.LogUtils;

/**
 * 判断开关设置
 */
public class SwitchManager {
    private static final String TAG = SwitchManager.class.getName();

    public static SwitchConfig config;

    public static void setConfig(SwitchConfig cfg) {
        config = cfg;
        EncryptedPrefs.putPref(AresSDK.getInstance().getApplication(),
                "channel_switch", config.toJson());
    }

    public static boolean isLoginEnabled() {
        if (AppConfig.isNeedPackage()) {
            return true;
        }
        return loadConfig().showLogin;
    }

    public static boolean isBuyEnabled() {
        if (AppConfig.isNeedPackage()) {
            return true;
        }
        return loadConfig().showBuy;
    }

    public static boolean isMarketEnabled() {
        if (AppConfig.isNeedPackage()) {
            return true;
        }
        return loadConfig().showMarket;
    }


    /**
     * Reads storage only while config is null, so a value set through setConfig is never replaced
     * by the stored one.
     */
    private static SwitchConfig loadConfig() {
        if (config == null) {
            String confStr = EncryptedPrefs.getPref(AresSDK.getInstance().getApplication(),
                    "channel_switch");
            if (!TextUtils.isEmpty(confStr)) {
                config = SwitchConfig.parse(confStr);
            } else {
                config = ChannelDefaults.defaultConfig();
                EncryptedPrefs.putPref(AresSDK.getInstance().getApplication(),
                        "channel_switch", config.toJson());
            }
        }
        LogUtils.d(TAG, "switch:" + config.toJson());
        return config;
    }
}
