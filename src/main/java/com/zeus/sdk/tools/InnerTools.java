/*
 * Holds two groups of helpers: a progress dialog the caller shows and later dismisses, and a
 * reversible AES/CBC string encoding. encodeData puts a fresh 16-byte IV before the ciphertext and
 * Base64-encodes both; decodeData splits that layout apart again with the same key from key(). The
 * Pref variants and checksum all go through encodeData.
 */
package com.zeus.sdk.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InnerTools {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static ProgressDialog showProgressTip(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Not cancelable, so only hideProgressTip or other code holding the returned dialog can
        // close it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgressTip(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * AES/CBC of the UTF-8 text under a random IV, which leads the Base64 result.
     */
    public static String encodeData(String data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
        // copyOf lengthens the IV array to the full size, and the ciphertext is then copied in
        // after the 16 IV bytes.
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decodeData(String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV and the rest the ciphertext, as encodeData lays
        // them out; decoded input shorter than 16 bytes throws here.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
    }

    public static String encodePref(String data) throws Exception {
        return encodeData(data);
    }

    public static String decodePref(String data) throws Exception {
        return decodeData(data);
    }

    /**
     * Lets the backend check the login info that it gets: URL-safe Base64 of encodeData's output.
     */
    public static String checksum(String info) {
        try {
            // The Base64 text from encodeData is encoded a second time with the URL-safe alphabet;
            // because the IV is random, two calls with the same info give different results.
            return Base64.encodeToString(encodeData(info).getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(InnerTools.class.getName().getBytes(UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
