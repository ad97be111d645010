/*
 * Holds the SDK's process-wide configuration as static state and exposes it through getters. init
 * must run first: it reads the developer properties asset, sets needPackage from whether that
 * asset had any entries, wraps the entries in SDKParams, decides debug and test mode from the
 * resulting host, and caches the manifest meta-data. Most getters then read a key from params and
 * cache it in a static field. When needPackage is true they return built-in test values instead.
 * Other helpers read asset text, the channel suffix of a META-INF entry in the installed APK,
 * network state and a server's clock.
 */
package com.zeus.sdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.switcher.SwitchManager;
import com.zeus.sdk.param.SDKParams;
import com.zeus.sdk.plugin.PluginManager;
import com.zeus.sdk.tools.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppConfig {

    private final static String TAG = AppConfig.class.getName();

    //Run in debug mode
    public static boolean debugEnabled = false;

    //Run as test mode
    public static boolean testEnabled = false;

    /**
     * Built by init from the developer properties asset; null before init, so every getter checks
     * it.
     */
    private static SDKParams params;

    private static Bundle metaData;

    /**
     * appKey, host, callbackUrl, channelCode and channelName are lazily filled caches; once
     * non-empty or non-zero they are not read from params again.
     */
    private static String appKey = "";

    private static String host = "";

    private static String callbackUrl = "";

    private static int channelCode = 0;

    private static String channelName = "";

    /**
     * Stays true when the developer properties asset is missing, unreadable or empty, which
     * switches the getters to their built-in test values.
     */
    private static boolean needPackage = true;

    /**
     * cached channel id
     */
    private static int cachedChannelId = 0;

    /**
     * Returns the Date header of the response as epoch milliseconds; URLConnection reports 0 when
     * the header is absent, and an IOException also yields 0.
     */
    private static long fetchServerTime(final String server) {
        long serverTime = 0L;
        try {
            URL url = new URL(server);
            URLConnection connection = url.openConnection();
            connection.connect();
            serverTime = connection.getDate(); //Epoch time
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException", e);
        }
        return serverTime;
    }

    /**
     * Lines are joined with no separator, so a file holding "a" and "b" on two lines gives "ab";
     * returns null if the asset cannot be opened or read.
     */
    public static String readAssetText(Context context, String filename) {
        String result = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            in = new InputStreamReader(context.getAssets().open(filename));
            reader = new BufferedReader(in);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "Exception", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "Exception", e);
                }
            }
        }
        return result;
    }

    /**
     * Initialize the app
     */
    public static void init(Context context) {
        LogUtils.i(TAG, "Init plat params....2.2.2");
        // needPackage and params must be set before checkDebugMode, because getHost reads both to
        // pick the host that decides test mode.
        needPackage = true;
        Map<String, String> confParams = readAssetProperties(context, "ares_developer_config.properties");
        if (confParams != null && !confParams.isEmpty()) {
            needPackage = false;
        }
        params = new SDKParams(confParams);
        checkDebugMode(context);
        metaData = loadMetaData(context);
        PluginManager.getInstance().init(context);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Never returns null: a missing or unreadable asset gives an empty map, which is how init
     * detects that no developer config exists.
     */
    public static Map<String, String> readAssetProperties(Context context, String filename) {
        Map<String, String> config = new HashMap<>();
        try {
            Properties properties = new Properties();
            InputStreamReader in = new InputStreamReader(context.getAssets().open(filename), "UTF-8");
            properties.load(in);
            in.close();

            Set<Map.Entry<Object, Object>> entries = properties.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // Trimming can make two distinct property keys equal; only the first one met in
                // iteration is kept.
                if (!config.containsKey(key)) {
                    config.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return config;
    }

    /**
     * With no developer config, getHost returns "test.sdk-server.example", which starts with
     * "test", so both debug and test mode are switched on and a warning toast is shown.
     */
    public static void checkDebugMode(Context context) {
        String host = getHost();
        if (host != null && host.startsWith("test")) {
            Toast.makeText(context, "请注意当前连接的是测试环境，请不要发布", Toast.LENGTH_SHORT).show();
            debugEnabled = true;
            testEnabled = true;
        } else {
            testEnabled = false;
            // Debug mode otherwise needs ZEUS_DEBUG equal to "true" in any letter case; any other
            // value or an absent key turns it off.
            if (params != null && params.contains("ZEUS_DEBUG")) {
                debugEnabled = "true".equalsIgnoreCase(params.getString("ZEUS_DEBUG"));
            } else {
                debugEnabled = false;
            }
            if (debugEnabled) {
                Toast.makeText(context, "调试模式，仅作测试，请不要发布", Toast.LENGTH_SHORT).show();
            }
        }
        LogUtils.d(TAG, "check debug, needPackage:" + needPackage + " host:" + host);
    }

    public static boolean isTest() {
        return testEnabled;
    }

    public static SDKParams getParams() {
        return params;
    }

    /**
     * Reloads the manifest meta-data on each call instead of using the cached bundle, and turns
     * any value into text, so an Integer 5 becomes "5"; returns null when the key is absent.
     */
    public static String getMetaString(Context context, String key) {
        Bundle bundle = loadMetaData(context);
        String result = null;
        if (bundle != null) {
            if (bundle.containsKey(key)) {
                result = bundle.get(key) + "";
            }
        }
        return result;
    }

    /**
     * Returns false both when there is no active network and when the lookup throws.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = manager.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isAvailable()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * Only a positive id is cached; a result of 0 makes the next call scan the APK again.
     */
    public static int getChannelId(Context context) {
        int channelId;
        if (cachedChannelId > 0) {
            channelId = cachedChannelId;
        } else {
            String channel = readMetaInfValue(context, "Zeus_Channel_");
            if (!TextUtils.isEmpty(channel)) {
                // Integer.parseInt accepts only a decimal suffix, so "Zeus_Channel_123" yields
                // 123.
                cachedChannelId = Integer.parseInt(channel);
            } else {
                cachedChannelId = 0;
            }
            channelId = cachedChannelId;
        }
        return channelId;
    }

    public static Bundle getMetaData() {
        return metaData;
    }

    /**
     * Scans the installed APK's entries and stops at the first one whose name starts with the
     * prefix; with no match, name is reset to null and the method returns null.
     */
    public static String readMetaInfValue(Context context, String path) {
        String value = null;
        ZipFile zipfile = null;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String pathname = appinfo.sourceDir;
        // For example, an entry "META-INF/Zeus_Channel_123" matches prefix "Zeus_Channel_", and
        // what follows the prefix is returned, "123".
        String prename = "META-INF/" + path;
        try {
            zipfile = new ZipFile(pathname);
            Enumeration<?> entries = zipfile.entries();
            String name = null;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                name = entry.getName();
                if (name.startsWith(prename)) {
                    break;
                }
                name = null;
            }
            if (!TextUtils.isEmpty(name)) {
                String[] names = name.split("_");
                if (names != null && names.length >= 2) {
                    value = name.substring(prename.length());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception", e);
            }
        }
        return value;
    }

    /**
     * Always 0 while needPackage is true; otherwise ZEUS_CHANNEL is read once and cached, but a
     * value of 0 is read again on later calls.
     */
    public static int getChannelCode() {
        int result = 0;
        if (!needPackage) {
            if (channelCode == 0) {
                if (params != null && params.contains("ZEUS_CHANNEL")) {
                    channelCode = params.getInt("ZEUS_CHANNEL");
                }
            }
            result = channelCode;
        }
        return result;
    }

    /**
     * True unless the meta-data says "false" in any letter case, so an absent key counts as an
     * offline game.
     */
    public static boolean isOfflineGame(Context context) {
        return !"false".equalsIgnoreCase(getMetaString(context, "is_offline_game"));
    }

    /**
     * Never returns null: missing meta-data or an unknown package both yield an empty Bundle.
     */
    private static Bundle loadMetaData(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData;
            } else {
                return new Bundle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "NameNotFoundException", e);
        }
        return new Bundle();
    }

    /**
     * With needPackage the cached name is overwritten with "test" on every call, so
     * ZEUS_CHANNEL_NAME is only consulted when a developer config exists.
     */
    public static String getChannelName() {
        if (isNeedPackage()) {
            channelName = "test";
        }
        if (TextUtils.isEmpty(channelName)) {
            if (params != null && params.contains("ZEUS_CHANNEL_NAME")) {
                channelName = params.getString("ZEUS_CHANNEL_NAME");
            }
        }
        return channelName;
    }

    public static int getAppId() {
        if (params != null && params.contains("ZEUS_APPID")) {
            return params.getInt("ZEUS_APPID");
        }
        return 0;
    }

    public static String getPackageName() {
        return AresSDK.getInstance().getApplication().getPackageName();
    }

    /**
     * With needPackage the app's own package name serves as the key; otherwise ZEUS_APPKEY is read
     * once and cached.
     */
    public static String getAppKey() {
        if (isNeedPackage()) {
            appKey = getPackageName();
        }
        if (TextUtils.isEmpty(appKey)) {
            if (params != null && params.contains("ZEUS_APPKEY")) {
                appKey = params.getString("ZEUS_APPKEY");
            }
        }
        return appKey;
    }

    public static String getHost() {
        if (isNeedPackage()) {
            host = "test.sdk-server.example";
        }
        if (TextUtils.isEmpty(host)) {
            if (params != null && params.contains("ZEUS_HOST")) {
                host = params.getString("ZEUS_HOST");
            }
        }
        return host;
    }

    public static boolean isExtraAuth() {
        if (params != null && params.contains("ZEUS_SDK_EXTRA_AUTH")) {
            return "true".equalsIgnoreCase(params.getString("ZEUS_SDK_EXTRA_AUTH"));
        }
        return false;
    }

    public static boolean isServerOrder() {
        if (params != null && params.contains("ZEUS_SDK_SERVER_ORDER")) {
            return "true".equalsIgnoreCase(params.getString("ZEUS_SDK_SERVER_ORDER"));
        }
        return false;
    }

    public static String getCustomParam() {
        if (params != null && params.contains("ZEUS_DEV_CUSTOM_PARAM")) {
            return params.getString("ZEUS_DEV_CUSTOM_PARAM");
        }
        return null;
    }

    public static String getCallbackUrl() {
        if (TextUtils.isEmpty(callbackUrl)) {
            callbackUrl = "http://" + getHost() + "/yunsdk/paycallback/" + getChannelName() + "/" + getChannelCode();
        }
        LogUtils.d(TAG, "callbackurl:" + callbackUrl);
        return callbackUrl;
    }

    public static boolean isNeedPackage() {
        return needPackage;
    }

    /**
     * Tries a fixed public URL first and falls back to the configured host only when the first
     * result is 0 or negative; blocking network I/O.
     */
    public static long getNetworkTime() {
        long serverTime = fetchServerTime("http://www.baidu.com");
        if (serverTime <= 0) {
            serverTime = fetchServerTime("http://" + getHost());
        }
        return serverTime;
    }

    /**
     * The store is opened only when SwitchManager allows it for this channel; the channel name
     * selects which store app MarketLauncher targets.
     */
    public static void launchMarket() {
        if (!SwitchManager.isMarketEnabled()) {
            LogUtils.w(TAG, "Channel not allowed!");
        } else {
            MarketLauncher.openMarket(getPackageName(), getChannelName());
        }
    }

    /**
     * Needs an exact, case-sensitive "true", unlike the other boolean flags, which ignore case.
     */
    public static boolean isAddAd() {
        if (params != null && params.contains("ZEUS_SDK_ADD_AD")) {
            return "true".equals(params.getString("ZEUS_SDK_ADD_AD"));
        }
        return false;
    }
}
