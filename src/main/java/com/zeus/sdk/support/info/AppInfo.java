/*
 * Reads the app's display label and an MD5 fingerprint of its first signing certificate from the
 * PackageManager, passing the certificate's char string to EncryptUtils.md5.
 */
package com.zeus.sdk.support.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zeus.sdk.tools.EncryptUtils;
import com.zeus.sdk.tools.LogUtils;

/**
 * The app's name and signature.
 */
public class AppInfo {
    private static final String TAG = AppInfo.class.getName();

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * MD5 of the app's first signing certificate, or "" when it has none.
     */
    @SuppressWarnings("deprecation")
    public static String getAppSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Null and empty signature arrays both fall through to the empty-string return.
            if (info.signatures != null && info.signatures.length > 0) {
                return EncryptUtils.md5(info.signatures[0].toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and only in debug mode, and also yields the empty
            // string.
            LogUtils.e(TAG, "NameNotFoundException", e);
        }
        return "";
    }
}
