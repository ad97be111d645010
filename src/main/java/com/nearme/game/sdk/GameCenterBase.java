/*
 * Keeps one binding to the plugin's proxy service and reruns init (request 7001) each time the
 * service connects. Later requests are queued on a shared executor as RequestTask jobs, and
 * activity launches go through ProxyActivity. Threads share init state through initDone and two
 * monitor objects. startGameActivity waits on initLock until InitCallback or the five-second
 * timeout wakes it, while bindLock is released when the service connects or the bind retry gives
 * up. Resume and pause codes that arrive before init are parked in pendingRequestCode for
 * InitCallback to send. release tears all of this down.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.LongSparseArray;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.util.AppUtil;
import com.nearme.game.sdk.common.util.GCExecutor;
import com.nearme.game.sdk.common.util.IOUtil;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.plugin.framework.LogUtils;
import com.nearme.plugin.framework.PluginInstaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds the game service plugin and forwards requests and activity launches to it.
 */
public abstract class GameCenterBase {

    /**
     * Static, so it is shared by every instance. Keys are the seq values that startGameActivity
     * puts in launch intents, and release clears the whole map.
     */
    static LongSparseArray<ApiCallback> callbacks = new LongSparseArray<ApiCallback>();
    /**
     * One static executor runs every RequestTask and every activity launch off the caller's
     * thread.
     */
    private static GCExecutor executor = new GCExecutor();
    static List<Integer> singleAllowedCodes = new ArrayList<Integer>(); // 流程中免除SDK初始化完成的requestCode
    /**
     * Enforced only when settings.isSingleGame is set: sendRequest and startGameActivity throw a
     * RuntimeException for any code not in this list.
     */
    private static List<Integer> singleGameCodes; // 单机游戏允许使用的requestCode
    protected Context context;
    protected final Handler handler;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; bindRetryTask treats
     * null as not yet bound.
     */
    Messenger serviceMessenger;
    protected GameCenterSettings settings;
    /**
     * Passed to the plugin as key_messager in launch intents, so replies come back to
     * ReplyHandler.
     */
    Messenger callbackMessenger = new Messenger(new ReplyHandler());
    private boolean debugMode = true;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.log("GCInternal", "onServiceConnected service = " + service);
            serviceMessenger = new Messenger(service);
            // Reset on every connect, so after a reconnect launches wait again until the fresh
            // 7001 request completes.
            initDone = false;

            synchronized (bindLock) {
                LogUtils.log("GCInternal", "onServiceConnected release lock.");
                bindLock.notifyAll();
            }

            bindRetryAllowed.set(true);

            // The settings filled in by the constructor are the init payload; InitCallback sets
            // initDone when the result arrives.
            sendRequest(7001, settings, new InitCallback(GameCenterBase.this));
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            LogUtils.log("GCInternal", "onServiceDisconnected.");
            serviceMessenger = null;
        }
    };
    /**
     * Allows one rebind per wait: true lets bindRetryTask rebind, and false means the retry has
     * already run.
     */
    private AtomicBoolean bindRetryAllowed = new AtomicBoolean(true);
    /**
     * While the messenger is null, the first run rebinds and reposts itself one second later. If
     * the messenger is still null on the second run, it gives up, wakes the bindLock waiters and
     * re-arms the flag. Once connected, a run does nothing.
     */
    Runnable bindRetryTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (bindLock) {
                if (serviceMessenger == null) {
                    if (bindRetryAllowed.compareAndSet(true, false)) {
                        LogUtils.log("GCInternal", "retry bind service.");
                        bindProxyService(context);
                        handler.postDelayed(this, 1000);
                    } else {
                        LogUtils.log("GCInternal", "waitService time out after retry release lock.");
                        bindLock.notifyAll();
                        bindRetryAllowed.set(true);
                    }
                }
            }
        }
    };
    /**
     * These zero-length arrays serve only as monitors for wait and notify.
     */
    final byte[] bindLock = new byte[0];
    boolean initDone = false;
    /**
     * startGameActivity posts this with a 5000 ms delay. It wakes waiters without setting
     * initDone, so the waiter reports code 1010.
     */
    Runnable initTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (initLock) {
                if (!initDone) {
                    LogUtils.log("GCInternal", "do init timeout release lock.");
                    initLock.notifyAll();
                }
            }
        }
    };
    final byte[] initLock = new byte[0];

    /**
     * Integer.MIN_VALUE means nothing is pending. Only the last of 7016 or 7017 is kept, so a
     * later one overwrites an earlier one.
     */
    int pendingRequestCode = Integer.MIN_VALUE;

    static {
        singleAllowedCodes.add(7001);
        singleAllowedCodes.add(7015);

        singleGameCodes = new ArrayList<Integer>();
        singleGameCodes.add(7001);
        singleGameCodes.add(7008);
        singleGameCodes.add(7013);
        singleGameCodes.add(7015);
        singleGameCodes.add(7016);
        singleGameCodes.add(7017);
    }

    protected GameCenterBase(Context context, GameCenterSettings settings) {
        this.context = context;
        this.settings = settings;
        // The settings object is changed in place, so the caller's instance also carries the
        // package name and version.
        this.settings.pkgName = context.getPackageName();

        // 获取应用版本信息
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(this.settings.pkgName, 0);
            this.settings.versionCode = info.versionCode;
            this.settings.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new CallbackHandler();
        debugMode = settings.isDebugModel;
        LogUtils.logInit(debugMode, "GameCenterSDK");
        // A false return from the installer aborts construction before any binding happens.
        if (!PluginInstaller.install(context, "oppo_game_service.so", "oppo_game_service_218.so")) {
            throw new RuntimeException("install game service failed!");
        }

        // The app's package name must equal the current process name, so construction in any
        // secondary process throws.
        if (!context.getApplicationInfo().packageName.equals(AppUtil.getCurrentProcessName(context))) {
            throw new RuntimeException("请参照接入文档只能在游戏主进程中调用init操作!");
        }

        AppUtil.exitSdkPluginProcess(context);

        bindProxyService(context);
    }

    private void bindProxyService(Context context) {
        // Binds through ProxyApiService and names the plugin and the service component to load
        // inside it, plus the proxy activity class and the log settings. BIND_AUTO_CREATE starts
        // the service if needed, and the result arrives in serviceConnection.
        Intent intent = new Intent(context, ProxyApiService.class);
        intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
        intent.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.service.ApiPluginService");
        intent.putExtra("PARAM_COMM_ACT_NAME", ProxyActivity.class.getName());
        intent.putExtra("LOG_ENABLE", debugMode);
        intent.putExtra("LOG_TAG", "GameCenterSDK");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    final void unbindProxyService() {
        // unbindService throws IllegalArgumentException when the connection is not registered.
        // That exception is swallowed and printed only in debug mode.
        if (context != null && serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                if (LogUtils.sDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    final void sendRequest(int requestCode) {
        sendRequest(requestCode, null, null);
    }

    final void sendCallbackRequest(ApiCallback callback) {
        sendRequest(7012, null, callback);
    }

    final void sendParamRequest(Object obj) {
        sendRequest(7013, obj, null);
    }

    final void sendRequest(int requestCode, Object params, ApiCallback callback) {
        // resume or pause arriving before init completes is kept and sent once init succeeds
        if (!initDone && ((7016 == requestCode) || (7017 == requestCode))) {
            LogUtils.log("GCInternal", "receive resume or pause before init accomplish, request is " + requestCode);
            pendingRequestCode = requestCode;
            return;
        }

        // With null params, request.params stays unset; otherwise the params are serialized to
        // bytes.
        ApiRequest request = new ApiRequest();
        request.requestCode = requestCode;
        if (params != null) {
            request.params = IOUtil.ObjectToByte(params);
        }

        LogUtils.log("GCInternal", "receive request " + request.requestCode);

        // This check runs after the resume and pause holding above, so a held 7016 or 7017 is
        // checked only when InitCallback sends it again.
        if (settings.isSingleGame) {
            // 硬代码校验请求码
            if (!singleGameCodes.contains(request.requestCode)) {
                throw new RuntimeException("单机游戏请勿调用支付、退出引导之外的其他接口, requestCode = " + request.requestCode);
            }
        }

        // Returns at once; RequestTask runs later on the shared executor and delivers its result
        // to callback.
        executor.execute(new RequestTask(this, request, callback));
    }

    final void startGameActivity(final Context context, final int requestCode, final ApiCallback callback) {
        // This check runs on the caller's thread, so a code that is not allowed throws before
        // anything is queued.
        if (settings.isSingleGame) {
            if (!singleGameCodes.contains(requestCode)) {
                throw new RuntimeException("单机游戏请勿调用支付、退出引导之外的其他接口, requestCode = " + requestCode);
            }
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final String name = resolveActivityName(requestCode);

                // Codes in singleAllowedCodes (7001 and 7015) launch without waiting for init.
                if (!initDone && !singleAllowedCodes.contains(requestCode)) {
                    // start the activity only when the initialization is completed
                    try {
                        synchronized (initLock) {
                            if (!initDone) {
                                // The wait blocks an executor thread, not the caller. It ends when
                                // InitCallback notifies (on success or failure) or when
                                // initTimeoutTask fires. Checking initDone again inside the lock
                                // avoids waiting for a notify that has already happened.
                                handler.postDelayed(initTimeoutTask, 5000/*init time out*/);
                                initLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // test again after init accomplish
                    if (!initDone) {
                        // The callback gets code 1010 through handler message 1, which carries the
                        // pair {callback, result}, and no activity starts.
                        String reason = "start " + name + " failed, for init not accomplished.";
                        if (callback != null) {
                            ApiResult result = new ApiResult();
                            result.resultCode = 1010;
                            result.resultMsg = reason;

                            Message message = handler.obtainMessage(1);
                            message.obj = new Object[]{callback, result};
                            handler.sendMessage(message);
                        }

                        LogUtils.log("GCInternal", reason);
                        return;
                    }
                }

                Intent intent = new Intent(context, ProxyActivity.class);
                intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");

                intent.putExtra("LAUNCH_COMPONENT",
                        "com.nearme.game.service.ui.activity." + name);

                if (callback != null) {
                    // The key ties the plugin's reply to the stored callback. For example, a time
                    // of 5000 ms plus hashCode 42 gives key 5042.
                    long seq = System.currentTimeMillis() + callback.hashCode();
                    intent.putExtra("key_seq", seq);
                    intent.putExtra("key_request_code", requestCode);
                    intent.putExtra("key_messager", callbackMessenger);
                    if (callbacks != null) {
                        callbacks.put(seq, callback);
                    }
                }

                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Returns the simple class name that startGameActivity appends to the plugin's activity
     * package.
     */
    protected abstract String resolveActivityName(int requestCode);

    final synchronized void release() {
        // The delayed tasks are removed first, so they cannot rebind or wake waiters after
        // teardown.
        handler.removeCallbacks(bindRetryTask);
        handler.removeCallbacks(initTimeoutTask);

        // The map is static, so this drops the pending launch callbacks of every instance.
        callbacks.clear();

        if (context != null) {
            // Unbinds even after a disconnect cleared the messenger, since the binding stays held.
            unbindProxyService();
            AppUtil.exitSdkPluginProcess(context);
        }
    }
}
