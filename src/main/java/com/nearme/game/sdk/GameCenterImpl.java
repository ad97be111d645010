/*
 * Builds its settings from the app's manifest meta-data, tracks the resumed activity, and maps
 * request codes to plugin activity names for the base launcher. Network games pay through
 * startPay. Single games pay online only when a network is active; otherwise they return the order
 * through onCallCarrierPay. Both payment paths queue a 7013 report. A static check tells whether
 * the game was started from the game center, using a launch extra or the running task or process
 * list.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportParam;
import com.nearme.plugin.framework.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public final class GameCenterImpl extends GameCenterBase {

    /**
     * A weak reference, so a finished activity can be collected. DelayedCallback reads it and
     * checks for null and for a cleared referent.
     */
    WeakReference<Activity> activityRef;

    /**
     * buildSettings is static because it has to run inside the super(...) argument, before the
     * instance exists.
     */
    GameCenterImpl(Context context, String gameId) {
        // 构建初始化参数
        super(context, buildSettings(context, gameId));
    }

    GameCenterImpl(Context context, GameCenterSettings settings) {
        super(context, settings);
    }

    /**
     * Boolean meta-data that is missing reads as false. app_key is required, and a failed package
     * lookup leaves it null, so construction then throws.
     */
    private static GameCenterSettings buildSettings(Context context, String gameId) {
        boolean isDebug = true, isOffline = true, isPortrait = true;
        String appKey = null;

        String pkgName = context.getPackageName();
        ApplicationInfo info;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            isDebug = info.metaData.getBoolean("debug_mode");
            isOffline = info.metaData.getBoolean("is_offline_game");

            /**
             * 优先从包管理器中获取screenOrientation属性来自动判定横竖屏，请在启动Activity中配置该属性，否则就是横屏
             */
            try {
                // Without a launch intent, getComponent on null throws. Any exception here falls
                // back to the is_orientation_portrait meta-data.
                Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                ComponentName componentName = launchIntent.getComponent();
                ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                // Only exactly SCREEN_ORIENTATION_PORTRAIT counts as portrait; any other value,
                // sensor portrait included, gives landscape.
                if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == activityInfo.screenOrientation) {
                    isPortrait = true;
                } else {
                    isPortrait = false;
                }
            } catch (Exception e) {
                // 获取不到，则尝试取Ap参数
                isPortrait = info.metaData.getBoolean("is_orientation_portrait");
            }

            appKey = info.metaData.getString("app_key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("请参照最新sdk接入文档，正确配置AndroidManifest.xml中相关meta-data参数！");
        }

        return new GameCenterSettings(
                isOffline,
                appKey, gameId, isDebug, isPortrait);
    }

    /**
     * The reference is replaced only when a different activity resumes. If init has not finished,
     * the 7016 request is held in pendingRequestCode.
     */
    final void onActivityResumed(Activity activity) {
        if (activityRef == null || activityRef.get() != activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        sendRequest(7016);
    }

    /**
     * Throws for network games. Any exception while reading connectivity leaves online false,
     * which takes the carrier path.
     */
    final void doSinglePay(Context context, PayInfo payInfo, final SinglePayCallback callback) {
        if (!settings.isSingleGame) {
            throw new RuntimeException("网游支付请调用doPay接口!");
        }

        boolean online = false;
        // 1 解析当前网络状况
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            online = network != null && network.isAvailable();
        } catch (Exception e) {
            if (LogUtils.sDebug) {
                e.printStackTrace();
            }
        }

        // An online single-game payment still goes through startPay with isOffline true, so its
        // report says offlineGame. The offline note reads, for example, "amount:600
        // type:offlineGame carrier pay.".
        if (online) {
            // 2 联网情况下，照走支付流程
            startPay(context, payInfo, callback, true);
        } else {
            // 3 无网络，返回上级调用者，运营商计费
            if (callback != null) {
                callback.onCallCarrierPay(payInfo, false);
            }

            // 4 反馈
            ReportParam param = new ReportParam("pay", payInfo.getOrder(), 0,
                    "amount:" + payInfo.getAmount() + " type:offlineGame carrier pay.");
            sendRequest(7013, param, null);
        }
    }

    /**
     * For network games only; single-game settings throw here.
     */
    final void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        if (settings.isSingleGame) {
            throw new RuntimeException("单机支付请调用doSinglePay接口!");
        }

        startPay(context, payInfo, callback, false);
    }

    // 支付集中处理
    private void startPay(Context context, PayInfo payInfo, ApiCallback callback, boolean isOffline) {
        // 1 请求服务，进行支付
        sendRequest(7008, payInfo, new PayCallback(context, callback, payInfo));

        // 2 反馈平台支付调用
        String type = (isOffline ? "offlineGame" : "onlineGame");
        // The 7008 pay request is queued before this report. For amount 600 and type 1 in a
        // network game, the note is "amount:600 type:onlineGame pay. typeExt:1".
        int amount = payInfo.getAmount();
        int typeExt = payInfo.getType();
        ReportParam param = new ReportParam("pay", payInfo.getOrder(), 0,
                "amount:" + amount + " type:" + type + " pay." + " typeExt:" + typeExt);
        sendRequest(7013, param, null);
    }

    /**
     * Whether the game was started from the game center: either by the launch extra,
     * or by a game center task coming right after this app's own tasks.
     */
    @SuppressWarnings("deprecation")
    static boolean isLaunchedFromGameCenter(Context context, Intent data) {
        final String KEY_LAUNCH_FROM_OGC = "key_launch_from_ogc";

        boolean result = false;

        try {
            boolean ret = false;

            // The debug check throws inside the try, so a call from an activity other than the
            // launcher is caught below and returns false instead of crashing.
            if (LogUtils.sDebug) {
                if (data != null) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    ComponentName curComp = launchIntent.getComponent();
                    ComponentName destComp = data.getComponent();
                    if (!curComp.equals(destComp)) {
                        throw new IllegalArgumentException("请在应用主Activity调用此方法，否则会影响结果~");
                    }
                }
            }

            // A true key_launch_from_ogc extra answers at once, without looking at tasks.
            if (data != null) {
                ret = data.getBooleanExtra(KEY_LAUNCH_FROM_OGC, false);
            }
            if (ret) {
                return ret;
            }

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<?> tasks;
            // Below API 21 it reads the base activity packages of up to five running tasks; from
            // 21 on, running process names stand in for packages.
            if (Build.VERSION.SDK_INT < 21) {
                tasks = am.getRunningTasks(5);
            } else {
                tasks = am.getRunningAppProcesses();
            }

            boolean meetMyselfPkg = false;

            if (null != tasks) {
                String myPkg = context.getPackageName();
                // Entries before the first one starting with this package are ignored; after it,
                // the first entry from another package decides. For example, [other, myPkg,
                // myPkg:push, com.nearme.gamecenter] gives true, [myPkg, com.other] gives false,
                // and a list that ends on this app's own entries gives false.
                for (int i = 0; i < tasks.size(); i++) {
                    Object task = tasks.get(i);
                    String pkgName = null;
                    if (null != task) {
                        if (task instanceof ActivityManager.RunningTaskInfo) {
                            ComponentName componentInfo = ((ActivityManager.RunningTaskInfo) task).baseActivity;
                            if (componentInfo != null) {
                                pkgName = componentInfo.getPackageName();
                            }
                        } else {
                            pkgName = ((ActivityManager.RunningAppProcessInfo) task).processName;
                        }
                    }
                    // A null name becomes "", which counts as another package, so it yields false
                    // if it comes after this app's own entry.
                    if (TextUtils.isEmpty(pkgName)) {
                        pkgName = "";
                    }
                    if (pkgName.startsWith(myPkg)) {
                        meetMyselfPkg = true;
                    } else {
                        if (meetMyselfPkg) {
                            if (pkgName.startsWith("com.nearme.gamecenter")) {
                                result = true;
                                break;
                            } else {
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, the debug check included, yields false.
            result = false;
            if (LogUtils.sDebug) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected final String resolveActivityName(int requestCode) {
        String name = null;
        switch (requestCode) {
            case 7003:
                boolean hasOnePlusLogin = false;
                if (Build.BRAND.equalsIgnoreCase("ONEPLUS")) {
                    Intent intent = new Intent("com.oneplus.account.action.login");
                    hasOnePlusLogin = (intent.resolveActivity(context.getPackageManager()) != null);
                }
                name = hasOnePlusLogin ? "OnePlusLoginActivity" : "LoginActivity";
                break;
            case 7015:
                name = "GameExitGuiderActivity";
                break;
            default:
                break;
        }

        return name;
    }
}
