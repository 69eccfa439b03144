/*
 * Works out where this app can be rated or updated and which version is installed. The installer
 * package name decides between Amazon Appstore and Google Play links. Each link is built by
 * putting the app's own package name into a format string, and a separate method reads the
 * installed version code.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class PackageHelper {

    private static final String AMAZON_APP_STORE_APP_URI_FORMAT = "amzn://apps/android?p=%s";
    private static final String AMAZON_APP_STORE_WEB_URI_FORMAT = "http://www.amazon.com/gp/mas/dl/android?p=%s";
    private static final String GOOGLE_PLAY_STORE_APP_URI_FORMAT = "market://details?id=%s";
    private static final String GOOGLE_PLAY_STORE_WEB_URI_FORMAT = "http://play.google.com/store/apps/details?id=%s";
    private static final String PACKAGE_PREFIX_AMAZON = "com.amazon";

    /**
     * Returns -1 when the package manager cannot find this app's own package, so callers can tell
     * failure from a real version code.
     */
    public static final int getAppVersionCode(final Context context) {
        int retval = -1;
        Context ctx = context.getApplicationContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            retval = packageInfo.versionCode;
        }
        return retval;
    }

    /**
     * The %s in the chosen format is replaced by the package name, so for com.example.app the id
     * (or p) query value becomes com.example.app.
     */
    public static final Uri getStoreAppUri(final Context context) {
        Context ctx = context.getApplicationContext();
        String packageName = ctx.getPackageName();
        Uri retval = null;
        if (installedFromAmazonAppStore(ctx)) {
            retval = Uri.parse(String.format(AMAZON_APP_STORE_APP_URI_FORMAT, packageName));
        } else { // using Google Play Store
            retval = Uri.parse(String.format(GOOGLE_PLAY_STORE_APP_URI_FORMAT, packageName));
        }

        return retval;
    }

    /**
     * Uses the same installer check as getStoreAppUri, but picks the http formats, which a browser
     * can open, instead of the store-app schemes.
     */
    public static final Uri getStoreWebUri(final Context context) {
        Context ctx = context.getApplicationContext();
        String packageName = ctx.getPackageName();
        Uri retval = null;
        if (installedFromAmazonAppStore(ctx)) {
            retval = Uri.parse(String.format(AMAZON_APP_STORE_WEB_URI_FORMAT, packageName));
        } else { // using Google Play Store
            retval = Uri.parse(String.format(GOOGLE_PLAY_STORE_WEB_URI_FORMAT, packageName));
        }

        return retval;
    }

    /**
     * Any installer name starting with com.amazon counts. A null or empty installer name, or any
     * other name, yields false, so those installs get Google Play links.
     */
    private static final boolean installedFromAmazonAppStore(final Context context) {
        boolean retval = false;
        Context ctx = context.getApplicationContext();
        String packageName = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
        if (!TextUtils.isEmpty(packageName) &&
                packageName.startsWith(PACKAGE_PREFIX_AMAZON)) {
            retval = true;
        }

        return retval;
    }

}
