/*
 * Wraps one Google Analytics tracker for the app: the first getInstance call configures the shared
 * GoogleAnalytics instance and creates the tracker, and later calls reuse it. Screen views and
 * button-click events are sent through that tracker, each tagged with the league string resource
 * as custom dimension 1.
 */
package com.zalbevan.android.app.nfl.steelersnews.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalbevan.android.app.nfl.steelersnews.R;

public class AnalyticsManager {
    public static final String ANALYTICS_EVENT_CATEGORY_NEWS_LIST = "NewsList";
    public static final String ANALYTICS_EVENT_CATEGORY_VIEW_ITEM = "ViewItem";
    private static final String ANALYTICS_ACTION_BUTTON_CLICK = "button_click";

    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";
    /**
     * With auto activity tracking off, screens are only recorded when trackPageView is called.
     */
    private static final boolean GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING = false;
    private static final boolean GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING = false;
    /**
     * 300 seconds, so a session ends after five minutes without hits; the dispatch period below
     * likewise sends queued hits every five minutes.
     */
    private static final int GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS = 300;
    private static final int GOOGLE_ANALYTICS_LOG_LEVEL = 3;
    private static final int GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS = 300;
    /**
     * False means hits are really sent rather than only processed locally.
     */
    private static final boolean GOOGLE_ANALYTICS_DRY_RUN = false;
    public static final int GOOGLE_ANALYTICS_DIMENSION_LEAGUE = 1;

    private static AnalyticsManager mInstance = null;
    private Tracker mTracker;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AnalyticsManager getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager(context);
        }
        return mInstance;
    }

    private void init(final Context context) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        mTracker = googleAnalytics.newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
        mTracker.enableAutoActivityTracking(GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING);
        mTracker.enableExceptionReporting(GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING);
        mTracker.setSessionTimeout(GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS);
        googleAnalytics.getLogger().setLogLevel(GOOGLE_ANALYTICS_LOG_LEVEL);
        googleAnalytics.setLocalDispatchPeriod(GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS);
        googleAnalytics.setDryRun(GOOGLE_ANALYTICS_DRY_RUN);
    }

    private AnalyticsManager(final Context context) {
        init(context);
    }

    private AnalyticsManager() {
        // empty default constructor
    }

    /**
     * The screen name is set on the tracker itself, so it also stays attached to hits sent after
     * this one until it is set again.
     */
    public void trackPageView(final Context context, final String name) {
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder()
            .setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE, context.getString(R.string.league)) // needs to be configured first in Google Analytics
            .build());
    }

    /**
     * Sends an event under the caller's category with action button_click, the name as label and a
     * fixed value of 0.
     */
    public void trackButtonClick(final Context context, final String category, final String name) {
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(ANALYTICS_ACTION_BUTTON_CLICK)
            .setLabel(name)
            .setValue(0L)
            .setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE, context.getString(R.string.league)) // needs to be configured first in Google Analytics
            .build());
    }
}
