/*
 * Wraps the private "simple_pref" SharedPreferences so that values pass through InnerTools
 * encoding on write and decoding on read. The raw get and put methods bypass encoding; getPref and
 * putPref combine them with decrypt and encrypt.
 */
package com.zeus.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

/**
 * Stores and reads encrypted strings in the "simple_pref" shared preferences.
 */
public class EncryptedPrefs {

    private final static String TAG = EncryptedPrefs.class.getName();

    /**
     * Returns "" when the key is absent.
     */
    public static String getRawPref(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        return mPrefs.getString(key, "");
    }

    /**
     * Returns null instead of throwing when encoding fails; putPref relies on that null.
     */
    public static String encrypt(String val) {
        String result = null;
        try {
            result = InnerTools.encodePref(val);
        } catch (Exception e) {
            LogUtils.e(TAG, "Encrypter error!", e);
        }
        return result;
    }

    public static void putRawPref(Context context, String key, String val) {
        SharedPreferences mPrefs = context.getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, val);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    /**
     * Returns null both for a missing or empty entry and for one that fails to decode.
     */
    public static String getPref(Context context, String key) {
        String originalString = getRawPref(context, key);
        String decodePref = null;
        if (!TextUtils.isEmpty(originalString)) {
            decodePref = decrypt(originalString);
        }
        return decodePref;
    }

    public static String decrypt(String val) {
        String result = null;
        try {
            result = InnerTools.decodePref(val);
        } catch (Exception e) {
            LogUtils.e(TAG, "Encrypter error!", e);
        }
        return result;
    }

    /**
     * Returns false and writes nothing when encoding fails.
     */
    public static boolean putPref(Context context, String key, String val) {
        boolean success = false;
        String encrypted = encrypt(val);
        if (encrypted != null) {
            putRawPref(context, key, encrypted);
            success = true;
        }
        return success;
    }
}
