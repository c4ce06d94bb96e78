// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Replacement for the unavailable com.xiaotian utility library: facts about the installed app
 * package, written from its callers.
 */
public class UtilEnvironment {

    private final Context context;

    public UtilEnvironment(Context context) {
        this.context = context;
    }

    /**
     * @return the versionName, or "" when the package has none
     */
    public String getCurrentVersionName() {
        PackageInfo info = packageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return the versionCode, or 0 when the package cannot be read
     */
    public int getCurrentVersionCode() {
        PackageInfo info = packageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the SHA-1 of the first signing certificate as upper-case hex pairs joined by ':'
     * (the form keytool prints), or "" when the package has no signature
     */
    @SuppressWarnings("deprecation")
    public String getAPKSignatureSHA1() {
        PackageInfo info = packageInfo(PackageManager.GET_SIGNATURES);
        if (info == null) {
            return "";
        }
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0 || signatures[0] == null) {
            return "";
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    private PackageInfo packageInfo(int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
