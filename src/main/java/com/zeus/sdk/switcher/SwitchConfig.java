/*
 * Holds three on/off switches and converts them from and to JSON in two shapes. parseConfList
 * reads a server list of key/value entries where only the string "1" turns a switch on. fromJson
 * and parse read the flat boolean object that toJson writes, so parse reads back what toJson
 * stored.
 */
package com.zeus.sdk.switcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 开关设置
 */
public class SwitchConfig {
    /**
     * A new instance starts with login off and buy and market on, and parseConfList keeps these
     * values for any key the list lacks.
     */
    public boolean showLogin = false;
    public boolean showBuy = true;
    public boolean showMarket = true;

    public static SwitchConfig parseConfList(JSONObject json) {
        SwitchConfig config = new SwitchConfig();
        // A null object or a missing or empty list gives the defaults unchanged.
        if (json != null) {
            JSONArray confList = json.getJSONArray("confList");
            if (confList != null && confList.size() > 0) {
                for (int i = 0; i < confList.size(); i++) {
                    JSONObject obj = confList.getJSONObject(i);
                    String key = obj.getString("key");
                    String value = obj.getString("value");
                    // Any value other than "1", such as "0", "true" or null, turns the switch off;
                    // unknown keys are ignored, and for a repeated key the last entry wins.
                    if ("showLogin".equals(key)) {
                        config.showLogin = "1".equals(value);
                    }
                    if ("showBuy".equals(key)) {
                        config.showBuy = "1".equals(value);
                    }
                    if ("showMarket".equals(key)) {
                        config.showMarket = "1".equals(value);
                    }
                }
            }
        }
        return config;
    }

    public static SwitchConfig parse(String str) {
        JSONObject json = JSON.parseObject(str);
        return fromJson(json);
    }

    public static SwitchConfig fromJson(JSONObject json) {
        SwitchConfig config = new SwitchConfig();
        if (json != null) {
            config.showLogin = json.getBoolean("showLogin");
            config.showBuy = json.getBoolean("showBuy");
            config.showMarket = json.getBoolean("showMarket");
        }
        return config;
    }

    /**
     * Writes the flat form read back by parse; a new instance yields showLogin false, showBuy true
     * and showMarket true.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("showLogin", showLogin);
        json.put("showBuy", showBuy);
        json.put("showMarket", showMarket);
        return json.toJSONString();
    }
}
