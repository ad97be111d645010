/*
 * Stand-in for the ad service's strategy loader: ad services are not rebuilt, so no strategy is
 * loaded and no ad is shown.
 */
package com.zeus.sdk.ads;

import android.content.Context;

import com.zeus.sdk.tools.LogUtils;

public class AdStrategy {

    public static void loadAdStrategy(Context context) {
        LogUtils.d("AdStrategy", "stand-in: no ad service for " + context.getPackageName());
    }
}
