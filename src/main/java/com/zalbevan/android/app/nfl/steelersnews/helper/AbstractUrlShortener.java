/*
 * Base for URL shorteners. Subclasses implement shorten, use shouldShortenUrl to screen the input,
 * and call httpGet to fetch the service reply over plain HTTP, reading the returned entity
 * themselves.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.nfl.steelersnews.Config;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractUrlShortener {

    protected static final String HTTP_PREFIX = "http";
    protected static final String HTTP_PREFIX_FULL = HTTP_PREFIX + "://";

    private static final String TAG = AbstractUrlShortener.class.getSimpleName();

    public abstract String shorten(String longUrl);

    protected boolean shouldShortenUrl(String longUrl) {
        return (!TextUtils.isEmpty(longUrl) &&
                longUrl.startsWith(HTTP_PREFIX_FULL) &&
                longUrl.length() > (HTTP_PREFIX_FULL.length() + 5));
    }

    /**
     * Builds a new client for each call and returns the response entity, or null when the request
     * throws, so callers must handle a null entity.
     */
    protected HttpEntity httpGet(String host, int port, String requestUrl) {
        HttpEntity retval = null;
        try {
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpResponse response =
                    httpClient.execute(new HttpHost(host, port, HTTP_PREFIX),
                            new HttpGet(requestUrl));
            retval = response.getEntity();
        }
        catch (ClientProtocolException e) {
            if (Config.ERROR) Log.e(TAG, "[httpGet] ClientProtocolException -> " + e);
        }
        catch (IOException e) {
            if (Config.ERROR) Log.e(TAG, "[httpGet] IOException -> " + e);
        }
        return retval;
    }

}
