/*
 * Persists the logged-in user, the last login info, the token and a paid flag in the private
 * "user_pref" preferences. The user and login info are stored as JSON encoded by InnerTools, while
 * the token and paid flag are stored plain. Static fields cache the uid, role id, display name and
 * paid flag after their first successful read. saveUser does not refresh them, so within one
 * process they keep the first values found.
 */
package com.zeus.sdk.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

/**
 * 用户信息持久化
 */
public class UserStorage {
    private static final String TAG = UserStorage.class.getName();

    /**
     * Zero means not loaded yet; getUid and getRoleId read storage again on each call while the
     * value stays at or below zero.
     */
    private static Long cachedUid = 0L;
    private static Long cachedRoleId = 0L;
    private static String cachedUserName = null;
    private static boolean hasPaid = false;

    /**
     * 从存储中获取用户信息
     */
    public static UserInfo loadUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "user_pref", Context.MODE_PRIVATE);
        // The empty default means no user is saved, and the method then returns null.
        String userInfo = preferences.getString("user", "");
        LogUtils.d(TAG, "saved user:" + userInfo);
        if (!TextUtils.isEmpty(userInfo)) {
            String info = null;
            // A decoding failure is logged and treated like no saved user, so the method returns
            // null.
            try {
                info = InnerTools.decodeData(userInfo);
            } catch (Exception e) {
                LogUtils.e(TAG, "Encrypter error!", e);
            }
            LogUtils.d(TAG, "saved user:" + info);
            if (info != null) {
                JSONObject json = JSON.parseObject(info);
                return UserInfo.fromJson(json);
            }
        }
        return null;
    }

    /**
     * 保存用户登录信息
     */
    public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
        SharedPreferences preferences = context.getSharedPreferences(
                "user_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // If encoding fails nothing is written and any earlier login_data stays in place.
        String info = loginInfo.toJson();
        String loginData = null;
        try {
            loginData = InnerTools.encodeData(info);
        } catch (Exception e) {
            LogUtils.e(TAG, "Encrypter error!");
        }
        if (loginData != null) {
            editor.putString("login_data", loginData);
        }
        // commit writes synchronously, so the data is stored when the method returns.
        editor.commit();
    }

    /**
     * 保存用户信息
     */
    public static void saveUser(Context context, UserInfo user) {
        SharedPreferences preferences = context.getSharedPreferences(
                "user_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String token = user.token;
        // An empty token leaves any previously stored token in place instead of clearing it.
        if (!TextUtils.isEmpty(token)) {
            editor.putString("token", token);
        }
        String info = user.toJson();
        String userInfo = null;
        try {
            // If encoding fails the token may still be committed while the user entry keeps its
            // old value.
            userInfo = InnerTools.encodeData(info);
        } catch (Exception e) {
            LogUtils.e(TAG, "Encrypter error!");
        }
        if (userInfo != null) {
            editor.putString("user", userInfo);
        }
        editor.commit();
    }

    /**
     * 获取用户登录信息
     */
    public static LoginInfo loadLoginInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "user_pref", Context.MODE_PRIVATE);
        String info = preferences.getString("login_data", "");
        if (!TextUtils.isEmpty(info)) {
            String loginInfo = null;
            try {
                loginInfo = InnerTools.decodeData(info);
            } catch (Exception e) {
                LogUtils.e(TAG, "Encrypter error!", e);
            }
            LogUtils.d(TAG, "saved user:" + loginInfo);
            if (loginInfo != null) {
                JSONObject json = JSON.parseObject(loginInfo);
                return LoginInfo.fromJson(json);
            }
        }
        return null;
    }

    /**
     * 获取本地存储的令牌
     */
    public static String loadToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "user_pref", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token was saved.
        return preferences.getString("token", "");
    }

    /**
     * 获取用户id
     */
    public static Long getUid(Context context) {
        // For example, with no saved user the uid stays 0 and each call reads and decodes storage
        // again.
        if (cachedUid <= 0) {
            UserInfo user = loadUser(context);
            if (user != null) {
                cachedUid = user.uid;
            }
        }
        return cachedUid;
    }

    /**
     * 获取用户名
     */
    public static String getUserName(Context context) {
        if (TextUtils.isEmpty(cachedUserName)) {
            UserInfo user = loadUser(context);
            if (user != null) {
                // The nickname is preferred; the user name is used only when the nickname is
                // empty.
                if (TextUtils.isEmpty(user.nickName)) {
                    cachedUserName = user.userName;
                } else {
                    cachedUserName = user.nickName;
                }
            }
        }
        return cachedUserName;
    }

    /**
     * 获取角色id
     */
    public static Long getRoleId(Context context) {
        if (cachedRoleId <= 0) {
            UserInfo user = loadUser(context);
            if (user != null && user.role != null) {
                cachedRoleId = user.role.id;
            }
        }
        return cachedRoleId;
    }

    /**
     * 是否已付过费
     */
    public static boolean hasPaid(Context context) {
        // Only a false flag rereads storage; once true, it is returned from memory for the rest of
        // the process.
        if (!hasPaid) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "user_pref", Context.MODE_PRIVATE);
            hasPaid = preferences.getBoolean("has_paid", false);
        }
        return hasPaid;
    }

    /**
     * 标识已付费
     */
    public static void markPaid(Context context) {
        // Calls after the flag is set skip the write, and nothing here resets the flag to false.
        if (!hasPaid) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "user_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("has_paid", true);
            editor.commit();
            hasPaid = true;
        }
    }
}
