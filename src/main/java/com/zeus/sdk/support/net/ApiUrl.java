/*
 * Builds a full request URL by prefixing the scheme and the configured host to the path.
 */
package com.zeus.sdk.support.net;

import com.zeus.sdk.support.AppConfig;

public class ApiUrl {

    public static String getUrl(String path) {
        return "http://" + AppConfig.getHost() + path;
    }
}
