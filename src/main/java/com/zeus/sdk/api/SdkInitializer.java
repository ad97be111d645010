/*
 * Boots the SDK. start() sets up the service registry, the shared request queue and the database,
 * then begins an auto-login and a fetch of the channel switch config. The switch fetch is queued
 * right after login() returns, and it does not depend on the login result. Only a successful login
 * leads to startServices, which creates the report service and the device reporter, loads the ad
 * strategy and lets the pay-log, pay-result and event uploaders flush pending data. A failed login
 * or a failed switch load is only logged.
 */
package com.zeus.sdk.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.ads.AdStrategy;
import com.zeus.sdk.report.DeviceReporter;
import com.zeus.sdk.api.report.ReportService;
import com.zeus.sdk.report.db.DbManager;
import com.zeus.sdk.event.EventUploader;
import com.zeus.sdk.paylog.PayLogUploader;
import com.zeus.sdk.paylog.PayResultUploader;
import com.zeus.sdk.switcher.SwitchConfig;
import com.zeus.sdk.switcher.SwitchManager;
import com.zeus.sdk.user.LoginManager;
import com.zeus.sdk.user.UserInfo;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.support.service.SdkServices;
import com.zeus.sdk.tools.LogUtils;

public class SdkInitializer {
    private static final String TAG = SdkInitializer.class.getName();
    /**
     * Holds the application context, so the long-lived services and requests don't keep a caller's
     * Activity alive.
     */
    private Context context;
    /**
     * Stays null until a login succeeds and startServices runs.
     */
    private ReportService reportService;
    private DeviceReporter deviceReporter;

    public SdkInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Exceptions thrown while starting the auto-login are caught here, so start() still goes on to
     * loadCpSwitch.
     */
    private void login() {
        try {
            LoginManager.autoLogin(this.context, new DataCallback<UserInfo>() {
                // The UserInfo is not used; success only triggers the service start.
                public void handleLogin(UserInfo info) {
                    LogUtils.i(SdkInitializer.TAG, "Log in success");
                    SdkInitializer.this.startServices();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // On failure no services start, and nothing in this class retries the login.
                    LogUtils.e(SdkInitializer.TAG, "Log in failed, Do nothing");
                }

                @Override
                public void onSuccess(UserInfo info) {
                    handleLogin(info);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
    }

    private void startServices() {
        LogUtils.i(TAG, "Start dordevo service");
        // The device reporter sends its full report before the report service is started.
        this.reportService = new ReportService(this.context);
        this.deviceReporter = new DeviceReporter(this.context);
        this.deviceReporter.reportAll();
        this.reportService.start();
        AdStrategy.loadAdStrategy(this.context);
        initModules();
    }

    /**
     * Each uploader is a shared instance and is asked whether it has pending data, so an upload
     * runs only when needsUpload returns true.
     */
    private void initModules() {
        PayLogUploader logUploader = PayLogUploader.getInstance();
        if (logUploader.needsUpload()) {
            logUploader.upload(this.context);
        }
        PayResultUploader resultUploader = PayResultUploader.getInstance();
        if (resultUploader.needsUpload()) {
            resultUploader.upload(this.context);
        }
        EventUploader eventUploader = EventUploader.getInstance();
        if (eventUploader.needsUpload()) {
            eventUploader.upload(this.context);
        }
    }

    private void loadCpSwitch() {
        // The app key and channel name are appended to the query string without encoding.
        String url = ApiUrl.getUrl("/client/channel/loadSwitch") + "?appKey=" + AppConfig.getAppKey();
        JsonPostRequest req = new JsonPostRequest(Request.Method.GET, url + "&channel=" + AppConfig.getChannelName(), null, new Response.Listener<JSONObject>() {
            public void handleResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Boolean success = response.getBoolean("success");
                        LogUtils.i(SdkInitializer.TAG, "load cp switch result:" + success);
                        if (success) {
                            // A null parse result leaves the switch config already held by
                            // SwitchManager in place.
                            SwitchConfig cpConf = SwitchConfig.parseConfList(response.getJSONObject("data"));
                            if (cpConf != null) {
                                SwitchManager.setConfig(cpConf);
                            }
                        }
                        // A false success flag is only logged, so the current config stays.
                        return;
                    } catch (Exception e) {
                        // keep the previously loaded switch config
                        LogUtils.e(SdkInitializer.TAG, "Load cp switch error! Use lasted");
                        LogUtils.e(SdkInitializer.TAG, "JSONException", e);
                        return;
                    }
                }
                // Reached only when the response object is null.
                LogUtils.e(SdkInitializer.TAG, "Load cp switch error! response is null");
            }

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors fall back the same way, keeping whatever switch config was set
                // before.
                LogUtils.e(SdkInitializer.TAG, "Load cp switch error! Use lasted");
                LogUtils.e(SdkInitializer.TAG, "VolleyError", error);
            }
        });
        RequestManager.getInstance().add(req);
    }

    /**
     * RequestManager is initialised with the context before loadCpSwitch queues its request on it.
     */
    public void start() {
        SdkServices.getInstance().init();
        RequestManager.getInstance().init(this.context);
        DbManager.getInstance().init(this.context);
        login();
        loadCpSwitch();
    }
}
