/*
 * Persists three values in the app's default SharedPreferences: the last request time, plus a
 * deprecated version code with its update message. Each getter or setter opens the preferences
 * afresh through the stored application context. Setters write with a synchronous commit, and
 * reads of keys never written return the defaults below.
 */
package com.zalbevan.android.app.nfl.steelersnews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {
    private static final String PREFERENCE_DEPRECATED_VERSION_MESSAGE = "pref_depr_version_msg";
    private static final String PREFERENCE_DEPRECATED_VERSION_CODE = "pref_depr_version_code";
    /**
     * Returned by the string getters when nothing was stored, so an empty string means unset.
     */
    private static final String PREFERENCE_DEFAULT_STRING = "";
    /**
     * Returned by getDeprecatedVersionCode when unset; it equals the failure value of
     * PackageHelper.getAppVersionCode.
     */
    private static final int PREFERENCE_DEFAULT_INT = -1;
    private static final String PREFERENCE_LAST_REQUEST_TIME = "pref_last_request_time";

    private static SharedPreferencesManager sInstance;
    /**
     * Always an application context, taken in the constructor, so holding it in a static instance
     * does not keep an activity alive.
     */
    private Context mContext;

    /**
     * Public, so instances besides the shared one can exist; all of them read and write the same
     * default preferences file.
     */
    public SharedPreferencesManager(final Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context argument only matters on the first call.
     */
    public static SharedPreferencesManager getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * @param requestTime - time of the last request
     */
    public void setLastRequestTime(final String requestTime) {
        // A null time is ignored and leaves the stored value unchanged.
        if (requestTime != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCE_LAST_REQUEST_TIME, requestTime);
            // commit writes to storage on the calling thread before returning.
            editor.commit();
        }
    }

    /**
     * @return time of the last request
     */
    public String getLastRequestTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                mContext);
        String retval = sharedPreferences.getString(
                PREFERENCE_LAST_REQUEST_TIME,
                PREFERENCE_DEFAULT_STRING);
        return retval;
    }

    /**
     * @param versionCode - version code x which was deprecated
     */
    public void setDeprecatedVersionCode(final int versionCode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any int is stored as given, including -1, which getDeprecatedVersionCode then cannot
        // tell apart from unset.
        editor.putInt(PREFERENCE_DEPRECATED_VERSION_CODE, versionCode);
        editor.commit();
    }

    /**
     * @return version code number which was deprecated
     */
    public int getDeprecatedVersionCode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                mContext);
        int retval = sharedPreferences.getInt(
                PREFERENCE_DEPRECATED_VERSION_CODE,
                PREFERENCE_DEFAULT_INT);
        return retval;
    }

    /**
     * @param msg - update message
     */
    public void setDeprecatedVersionMessage(final String msg) {
        // Same null guard as setLastRequestTime: a null message is dropped, but an empty one is
        // stored.
        if (msg != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCE_DEPRECATED_VERSION_MESSAGE, msg);
            editor.commit();
        }
    }

    /**
     * @return update message
     */
    public String getDeprecatedVersionMessage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                mContext);
        String retval = sharedPreferences.getString(
                PREFERENCE_DEPRECATED_VERSION_MESSAGE,
                PREFERENCE_DEFAULT_STRING);
        return retval;
    }
}
