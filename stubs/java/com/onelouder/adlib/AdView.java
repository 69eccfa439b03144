// Stand-in for the onelouder ad library's AdView, which is not served: an empty view that shows
// no ads and keeps its settings.
package com.onelouder.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private String mPlacementId;
    private String mKeywords;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows no ads, so it takes no height (a plain View under wrap_content would fill its parent).
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public static void setProductInfo(Context context, String productName) {
    }

    public static void startActivity(Activity activity) {
    }

    public static void stopActivity(Activity activity) {
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
