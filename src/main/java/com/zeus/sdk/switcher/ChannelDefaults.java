/*
 * Builds the fallback switch settings for the current channel: a fresh SwitchConfig, with buy
 * turned off for oppo and both m4399 channels and market turned off for huawei.
 */
package com.zeus.sdk.switcher;

import com.zeus.sdk.support.AppConfig;

/**
 * 各渠道默认的开关设置
 */
public class ChannelDefaults {

    public static SwitchConfig defaultConfig() {
        String channelName = AppConfig.getChannelName();
        SwitchConfig config = new SwitchConfig();
        if ("oppo".equals(channelName)) {
            config.showBuy = false;
        } else if ("huawei".equals(channelName)) {
            config.showMarket = false;
        } else if ("m4399".equals(channelName) || "m4399single".equals(channelName)) {
            config.showBuy = false;
        }
        return config;
    }
}
