/*
 * Tells whether the device has a usable network, either the active one or any network the system
 * knows. Both checks get NetworkInfo from ConnectivityManager and apply the same per-network test.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityHelper {

    private ConnectivityHelper() { /* noop */ }

    public static boolean isActiveNetworkAvailable(Context c, boolean isRoamingOk) {
        boolean retval = false;

        final NetworkInfo networkInfo = getConnectivityManager(c).getActiveNetworkInfo();
        retval = isNetworkAvailable(networkInfo, isRoamingOk);

        return retval;
    }

    public static boolean isAnyNetworkAvailable(Context ctx, boolean isRoamingOk) {
        boolean isAvailable = false;

        final ConnectivityManager cm = getConnectivityManager(ctx);

        // Stops at the first network that passes, and with no networks listed the result stays
        // false.
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            isAvailable = isNetworkAvailable(ni, isRoamingOk);
            if (isAvailable) break;
        }

        return isAvailable;
    }

    private static ConnectivityManager getConnectivityManager(Context c) {
        return (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null NetworkInfo counts as unavailable. With isRoamingOk true the network must be
     * connected; otherwise it only has to report itself available.
     */
    private static boolean isNetworkAvailable(NetworkInfo networkInfo, boolean isRoamingOk) {
        boolean retval = false;

        if (networkInfo != null) {
            if (isRoamingOk) {
                retval = networkInfo.isConnected();
            } else {
                retval = networkInfo.isAvailable();
            }
        }

        return retval;
    }

}
