/*
 * Turns a channel and an order id into a short hex key, which PayLogEntry and PayResult use as
 * payNo.
 */
package com.zeus.sdk.paylog;

import android.text.TextUtils;

import com.zeus.sdk.tools.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
    private static final String TAG = Md5Helper.class.getName();

    /**
     * Returns the middle 16 of the 32 hex digits of the MD5 digest, the characters at index 8
     * through 23. Each byte is shifted into 0..255 and padded to two digits, so -1 becomes ff and
     * 10 becomes 0a. It returns null only when MD5 is unavailable, and hashKey then falls back to
     * the plain channel_orderID text.
     */
    private static String md5(String string) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuilder md5StrBuff = new StringBuilder("");
            for (int i = 0; i < byteArray.length; i++) {
                int v = byteArray[i];
                if (v < 0) {
                    v += 256;
                }

                if (v < 16) {
                    md5StrBuff.append("0");
                }

                md5StrBuff.append(Integer.toHexString(v));
            }

            return md5StrBuff.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "NoSuchAlgorithmException-MD5");
        }

        return null;
    }

    public static String hashKey(String channel, String orderID) {
        String keyData = channel + "_" + orderID;
        String result = md5(keyData);
        if (TextUtils.isEmpty(result)) {
            return keyData;
        }

        return result;
    }
}
