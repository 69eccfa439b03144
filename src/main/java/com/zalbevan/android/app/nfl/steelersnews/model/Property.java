package com.zalbevan.android.app.nfl.steelersnews.model;

import com.google.gson.annotations.SerializedName;

/**
 * A key/value setting served by the bootstrap service.
 */
public class Property {

    /**
     * Gson fills both fields by these JSON names; a field stays null when the entry lacks it.
     */
    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
