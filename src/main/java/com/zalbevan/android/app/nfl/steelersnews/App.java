package com.zalbevan.android.app.nfl.steelersnews;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebSettings;

/**
 * Class used to declare and maintain application-specific constants/preferences.
 */
public final class App {

    // Constants: intent actions
    /** Main update action */
    public static final String ACTION_UPDATE = "com.zalbevan.android.app.nfl.steelersnews.UPDATE";

    /** Refresh RSS Feed service */
    public static final String ACTION_REFRESH_RSS_FEED = "com.zalbevan.android.app.nfl.steelersnews.REFRESH_RSS_FEED";

    /** Intent to cancel the updating process */
    public static final String ACTION_CANCEL_UPDATES = "com.zalbevan.android.app.nfl.steelersnews.CANCEL_UPDATES";

    /** Intent to alter the ProgressBar visibility */
    public static final String ACTION_SET_PROGRESS_VISIBILITY = "com.zalbevan.android.app.nfl.steelersnews"
            + ".SET_PROGRESS_VISIBILITY";

    /** Key for passing the progress bar visibility as an integer */
    public static final String EXTRA_PROGRESS_VISIBILITY = "progressVisibility";

    // Constants: preference keys
    /** Used to check which version of the app was the last to run. */
    public static final String PREFERENCE_LAST_RUN_VERSION = "prefLastRunVersion";

    /** Used to check how many threads to use when doing web requests. */
    public static final String PREFERENCE_NUMBER_THREADS = "prefNumThreads";

    /** Used to obtain the last time, in milliseconds, the feed was refreshed. */
    public static final String PREFERENCE_LAST_UPDATE_CHECK_TIME = "prefLastUpdateCheckTime";

    /**
     * Boolean preference key to enable vibration when updates occur.
     *
     * @see #PREFERENCE_ENABLE_NOTIFICATIONS
     */
    public static final String PREFERENCE_ENABLE_VIBRATE = "prefVibrate";

    /**
     * Boolean preference key to enable device LED blinking when updates occur.
     *
     * @see #PREFERENCE_ENABLE_NOTIFICATIONS
     */
    public static final String PREFERENCE_ENABLE_LED = "prefEnableLed";

    /** Boolean preference key to enable notifications when updates occur. */
    public static final String PREFERENCE_ENABLE_NOTIFICATIONS = "prefNotif";

    /** String preference key to recognize which URI to use when playing notifications. */
    public static final String PREFERENCE_RINGTONE = "prefRingtone";

    /**
     * Boolean preference key to enable playback of default device notification tone when updates
     * occur.
     *
     * @see #PREFERENCE_ENABLE_NOTIFICATIONS
     */
    public static final String PREFERENCE_ENABLE_RINGTONE = "prefSound";

    /** Boolean preference key to determine whether or not to keep cookies that websites use. */
    public static final String PREFERENCE_STORE_COOKIES = "prefStoreCookies";

    // Constants: Updating
    /** Boolean preference key to enable service auto update. */
    public static final String PREFERENCE_AUTO_UPDATE = "prefAutoUpdate";

    /** String preference key to determine how frequently the service auto-update should run. */
    public static final String PREFERENCE_UPDATE_FREQUENCY = "prefUpdateFreq";

    // Constants: Preference values
    /** Default number of simultaneous threads used when refreshing RSS feeds. */
    public static final int DEFAULT_NUMBER_THREADS = 20;

    /** The default color of the LED indicator when new posts have loaded. */
    public static final String DEFAULT_LED_COLOR = "ff0000ff"; // AARRGGBB

    // Constants: WebView text preferences
    /** String preference key to user's desired text zoom level when the application is launched. */
    public static final String PREFERENCE_DEFAULT_ZOOM = "prefDefaultZoom";

    /**
     * Value to send to the webview to default rendering size.
     *
     * @see WebSettings#setTextZoom(int)
     */
    public static final int DEFAULT_ZOOM_SCALE = 0;

    /** Flag used to determine which webview font size the user has selected. */
    public static final String PREFERENCE_WEBVIEW_TEXT_ZOOM = "prefWebviewTextZoom";

    /** The default string that should be stored on startup. */
    public static final String DEFAULT_WEBVIEW_TEXT_ZOOM = WebSettings.TextSize.NORMAL.name();

    /** @see #PREFERENCE_SETTINGS */
    public static final String PREFERENCE_START_ON_BOOT = "prefStartOnBoot";

    /**
     * Key for the settings entry that PREFERENCE_START_ON_BOOT refers to.
     */
    public static final String PREFERENCE_SETTINGS = "prefSettings";

    /** Preference key to check if LED should blink upon new updates */
    public static final String PREFERENCE_LED_BLINK = "prefLedBlink";

    /** Preference key to store the custom LED color */
    public static final String PREFERENCE_LED_COLOR = "prefLedColor";

    /** Defines the default LED blinking mode */
    public static final String DEFAULT_LED_BLINK_MODE = "0";

    /** The default value to set {@link #PREFERENCE_UPDATE_FREQUENCY} to. */
    public static final String DEFAULT_VALUE_UPDATE_FREQ = "2";

    /** LedBlinkMode, use named constants when working with this */
    public static final byte LED_BLINK_MODE_NO_BLINK = 0;

    /**
     * Blink modes are ordered 0 to 2, and DEFAULT_LED_BLINK_MODE "0" is the string form of
     * LED_BLINK_MODE_NO_BLINK.
     */
    public static final byte LED_BLINK_MODE_BLINK_SLOW = 1;

    /**
     * Fastest blink mode and the highest value defined.
     */
    public static final byte LED_BLINK_MODE_BLINK_FAST = 2;

    // Internal constructor
    private App() {}

    /**
     * Builds a styled app title by formatting the team color, location and sport into the
     * app_name_span string and parsing the result as HTML.
     */
    public static Spanned getAppNameSpan(Context ctx) {
        String teamColor = ctx.getString(R.color.color_team_title);

        int len = teamColor.length();

        // A color longer than 7 characters keeps only its last six hex digits, which drops the
        // alpha byte. For example, "#ff0000ff" (length 9) becomes "#" plus substring(3), giving
        // "#0000ff". Strings of 7 characters or fewer pass through unchanged.
        if (len > 7) {
            teamColor = "#".concat(teamColor.substring(len - 7 + 1));
        }

        return Html.fromHtml(ctx.getString(R.string.app_name_span, teamColor,
                ctx.getString(R.string.location), ctx.getString(R.string.sport)));
    }

    /**
     * Returns defVal only when the key is absent. A value stored under the key with another type
     * makes SharedPreferences throw a ClassCastException.
     */
    public static String getPrefAsString(Context c, String key,
            String defVal) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, defVal);
    }

    public static boolean getPrefAsBool(Context c, String key, boolean defVal) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, defVal);
    }

    /**
     * Preferences saved as strings by preference screens are not readable here; getInt throws for
     * a key holding a non-int value.
     */
    public static int getPrefAsInt(Context c, String key, int defVal) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(key, defVal);
    }

    /**
     * The index is not range-checked, so a value outside the array bounds throws an
     * ArrayIndexOutOfBoundsException.
     */
    public static String getResourceArrayString(Context c, int resArray, int index) {
        return c.getResources().getStringArray(resArray)[index];
    }

    /**
     * Same bounds rule as getResourceArrayString, applied to integer array resources.
     */
    public static int getResourceArrayInt(Context c, int resArray, int index) {
        return c.getResources().getIntArray(resArray)[index];
    }
}
