/*
 * A read-only view over the settings map loaded from the assets config file.
 */
package com.zeus.sdk.param;

import java.util.Map;

/**
 * The settings read from the assets config file.
 */
public class SDKParams {
    private Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the key is missing, giving a null value,
     * or when the value is not a decimal integer; calling contains first avoids the missing case.
     */
    public int getInt(String key) {
        return Integer.parseInt(params.get(key));
    }
}
