// Stand-in for the Google Analytics SDK's HitBuilders, which is not served: hits are plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        protected final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mHit.put("cd" + index, dimension);
            return this;
        }

        /**
         * Keys here are plain names (cd1, category) and no hit type is set; the real SDK uses
         * &-prefixed keys and adds the hit type.
         */
        public Map<String, String> build() {
            return mHit;
        }
    }

    public static class EventBuilder extends ScreenViewBuilder {

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", Long.toString(value));
            return this;
        }

        @Override
        public EventBuilder setCustomDimension(int index, String dimension) {
            super.setCustomDimension(index, dimension);
            return this;
        }
    }
}
