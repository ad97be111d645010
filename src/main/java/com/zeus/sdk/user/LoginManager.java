/*
 * Logs a user in on the server, either replaying the saved login or a new guest login for offline
 * games, or through a third-party account. Both entry points check their input, build a LoginInfo
 * and pass it to login, which signs it, posts it and reports through the DataCallback. On success
 * the returned user with its token and the login info that was sent are saved through UserStorage,
 * so the next autoLogin replays the same login.
 */
package com.zeus.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.info.AppInfo;
import com.zeus.sdk.support.info.DeviceInfo;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

/**
 * 用户登录管理
 */
public class LoginManager {
    private static final String TAG = LoginManager.class.getName();

    private static String cachedToken = null;

    /**
     * 游客自动登录
     * <p>
     * 失败时的code:<br/>
     * code~103~appKey为空<br/>
     * code~104~请求失败<br/>
     * code~105~处理响应出错<br/>
     * code~36~不需要自动登录<br/>
     */
    public static void autoLogin(Context context, DataCallback<UserInfo> callback) {
        LogUtils.d(TAG, "User auto login");
        // autoLogin calls callback without a null check, so it needs a non-null callback.
        String appKey = AppConfig.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailed(103, "NO AppKey");
            return;
        }
        // Checked after the app key, so a missing key reports 103 even for an online game.
        if (!AppConfig.isOfflineGame(context)) {
            LogUtils.d(TAG, "online game, no need auto login");
            callback.onFailed(36, "No need auto login");
            return;
        }
        // A saved login is replayed as is, so a user whose last login went through a third party
        // logs in that way again; a guest is built only when nothing is saved.
        LoginInfo info = UserStorage.loadLoginInfo(context);
        if (info == null) {
            info = buildAutoLoginInfo(context);
        }
        LogUtils.d(TAG, "log in type:" + info.loginType);
        login(context, info, callback);
    }

    /**
     * A guest login is identified only by the device id, with an empty user name.
     */
    private static LoginInfo buildAutoLoginInfo(Context context) {
        LoginInfo info = new LoginInfo(LoginInfo.LoginType.AUTO);
        info.deviceId = DeviceInfo.getDeviceId(context);
        info.userName = "";
        return info;
    }

    /**
     * 三方登录
     *
     * @param platDomain 三方平台
     * @param thirdId    三方用户ID
     * @param nickName   三方用户昵称
     * @param extension  扩展信息
     */
    public static void thirdPartyLogin(Context context, String platDomain, String thirdId,
                                       String nickName, String extension, DataCallback<UserInfo> callback) {
        LogUtils.d(TAG, "User third login");
        String appKey = AppConfig.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            if (callback != null) {
                callback.onFailed(103, "NO APP KEY");
            }
            return;
        }
        // Either a third-party id or an extension is enough; with both empty it fails with 105
        // before any request is made.
        if (TextUtils.isEmpty(thirdId) && TextUtils.isEmpty(extension)) {
            if (callback != null) {
                callback.onFailed(105, "NO THIRD ID");
            }
            return;
        }
        ThirdPartyInfo thirdParty = new ThirdPartyInfo(platDomain, thirdId,
                nickName);
        LoginInfo info = buildThirdLogin(context, thirdParty, extension);
        login(context, info, callback);
    }

    /**
     * Returns null when thirdParty is null or both id and extension are empty; thirdPartyLogin
     * checks the same condition first, so from there it always gets an instance.
     */
    private static LoginInfo buildThirdLogin(Context context, ThirdPartyInfo thirdParty,
                                             String extension) {
        LoginInfo info = null;
        if (thirdParty == null ||
                (TextUtils.isEmpty(thirdParty.thirdId) && TextUtils.isEmpty(extension))) {
            LogUtils.e(TAG, "Third key is empty!");
            return info;
        }
        info = new LoginInfo(LoginInfo.LoginType.THIRD);
        info.deviceId = DeviceInfo.getDeviceId(context);
        info.userName = "";
        info.thirdParty = thirdParty;
        info.extension = extension;
        return info;
    }

    private static void login(final Context context, final LoginInfo info,
                              final DataCallback<UserInfo> callback) {
        // The signature is set on the caller's LoginInfo itself, so the login info saved on
        // success carries it too.
        info.appSign = AppInfo.getAppSign(context);
        final String loginJson = info.toJson();
        // The checksum covers the exact JSON string that is then parsed back into the request
        // body.
        final String checksum = InnerTools.checksum(loginJson);
        LogUtils.d(TAG, "checksum:" + checksum);
        // The checksum goes in the query string and the login info in the request body.
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                ApiUrl.getUrl("/client/user/login") + "?checksum=" + checksum,
                JSONObject.parseObject(loginJson),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing success flag gives null, and unboxing it in the if throws,
                            // which the catch below reports as 105.
                            Boolean success = response.getBoolean("success");
                            // 响应中含有令牌,只记录结果
                            LogUtils.d(TAG, "Login result:" + success);
                            if (success) {
                                JSONObject data = response.getJSONObject("data");
                                UserInfo user = UserInfo.fromJson(data);
                                // The token is read from data and set on the user so saveUser can
                                // store it under its own key.
                                user.token = data.getString("token");
                                UserStorage.saveUser(context, user);
                                // The login info is saved only after the server accepts it, so
                                // autoLogin replays only accepted logins.
                                UserStorage.saveLoginInfo(context, info);
                                cachedToken = null;

                                // thirdPartyLogin may pass a null callback.
                                if (callback != null) callback.onSuccess(user);
                            } else {
                                // A server rejection and a network error both report 104; the
                                // first passes the server message, the second a fixed text.
                                String message = response.getString("message");
                                LogUtils.e(TAG, "Fail:" + message);
                                if (callback != null) callback.onFailed(104, message);
                            }
                        } catch (Exception ex) {
                            if (callback != null) callback.onFailed(105, ex.getMessage());
                            LogUtils.e(TAG, "JSONException", ex);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.e(TAG, "VolleyError", error);
                        if (callback != null) callback.onFailed(104, "Volley Error");
                    }
                });
        // The request runs asynchronously: login returns at once and Volley later calls one of the
        // listeners on the main thread.
        RequestManager.getInstance().add(request);
    }

    public static String getCachedToken(Context context) {
        // The stored token is cached on first use; a successful login empties the cache, so the
        // newer token is read again.
        if (TextUtils.isEmpty(cachedToken)) cachedToken = UserStorage.loadToken(context);
        return cachedToken;
    }
}
