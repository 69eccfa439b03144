/*
 * Configures the banner ad already placed in an activity's layout: it registers the product name
 * with the ad library, then sets the placement and targeting keywords on the view with id adview
 * and hands that view back to the caller.
 */
package com.zalbevan.android.app.nfl.steelersnews.manager;

import android.app.Activity;

import com.onelouder.adlib.AdView;
import com.zalbevan.android.app.nfl.steelersnews.R;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private static AdManager mInstance = null;

    private static final String ONELOUDER_PRODUCT_NAME = "zennfl";
    private static final String ONELOUDER_PLACEMENT_ID = "steelers";
    private static final String AD_KEYWORDS = "pittsburgh steelers nfl football sports news android";

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * The activity's content view must already be set and contain R.id.adview, otherwise
     * findViewById returns null and the next call throws.
     */
    public AdView setupAd(final Activity activity) {
        AdView.setProductInfo(activity, ONELOUDER_PRODUCT_NAME);
        AdView adView = (AdView)activity.findViewById(R.id.adview);
        adView.setPlacementId(ONELOUDER_PLACEMENT_ID);
        adView.setKeywords(AD_KEYWORDS);
        return adView;
    }
}
