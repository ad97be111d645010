/*
 * Opens an app store page for the game through an ACTION_VIEW intent. The channel name picks a
 * store package from a fixed map; that store is targeted directly only when a developer config
 * exists and the store is installed. Otherwise a store search for the app's name goes to whatever
 * app handles market links. The installed check caches the last store package found.
 */
package com.zeus.sdk.support;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.support.info.AppInfo;
import com.zeus.sdk.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class MarketLauncher {

    private final static String TAG = MarketLauncher.class.getName();

    //cache to avoid to query the installed flag too many times: the market package last found
    private static String installedMarket = null;
    /**
     * Keys are channel names as returned by AppConfig.getChannelName; an empty package, as for
     * "jinli", always falls through to the search link.
     */
    private static final Map<String, String> MARKET_PACKAGES = new HashMap<>();
    static {
        MARKET_PACKAGES.put("oppo","com.oppo.market");
        MARKET_PACKAGES.put("huawei","com.huawei.gamebox");
        MARKET_PACKAGES.put("jinli","");
        MARKET_PACKAGES.put("jinlionline","");
        MARKET_PACKAGES.put("meizu","com.meizu.mstore");
        MARKET_PACKAGES.put("meizusingle","com.meizu.mstore");
        MARKET_PACKAGES.put("uc","cn.ninegame.gamemanager");
        MARKET_PACKAGES.put("ucsingle","cn.ninegame.gamemanager");
        MARKET_PACKAGES.put("vivo","com.bbk.appstore");
        MARKET_PACKAGES.put("vivoonline","com.bbk.appstore");
        MARKET_PACKAGES.put("xiaomi","com.xiaomi.market");
        MARKET_PACKAGES.put("ysdk","com.tencent.android.qqdownloader");
    }

    public static void openMarket(String gamePkg, String customMarket) {
        try {
            if (!TextUtils.isEmpty(gamePkg)) {
                Application application = AresSDK.getInstance().getApplication();
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                // Unknown channels, including "test", get null here and so use the search link.
                String marketPackage = MARKET_PACKAGES.get(customMarket);
                Uri uri = null;
                if (!AppConfig.isNeedPackage() && !TextUtils.isEmpty(marketPackage) && isPackageInstalled(application, marketPackage)) {
                    uri = Uri.parse("market://details?id=" + gamePkg);
                    marketLaunch.setPackage(marketPackage);
                }
                if (uri == null) {
                    uri = Uri.parse("market://search?q=" + AppInfo.getAppName(application));
                }
                marketLaunch.setData(uri);
                // Needed because the intent may be started from a non-Activity context.
                marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AresSDK.getInstance().getContext().startActivity(marketLaunch);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exction", e);
        }
    }

    /**
     * Only a positive result is cached, for the package that was found.
     */
    private static boolean isPackageInstalled(Context context, String appId) {
        // A package different from the cached one is looked up again; a failed lookup leaves the
        // cache unchanged and returns false.
        if (!appId.equals(installedMarket)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(appId, 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d(TAG, "NameNotFoundException", e);
            }
            if (packageInfo != null) {
                installedMarket = appId;
            }
        }
        return appId.equals(installedMarket);
    }
}
