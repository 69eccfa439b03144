package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.nfl.steelersnews.Config;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class IsGdUrlShortener extends AbstractUrlShortener {

    private static final String TAG = IsGdUrlShortener.class.getSimpleName();

    private static final String SERVER_HOST = "is.gd";
    private static final int SERVER_PORT = 80;

    private static final String URL_TEMPLATE = HTTP_PREFIX_FULL + "%s/api.php?longurl=%s";

    @Override
    public String shorten(String longUrl) {
        String retval = "";

        if (shouldShortenUrl(longUrl)) {
            // Uri.encode percent-encodes the long URL so that its own ? and & are not read as
            // parameters of the request.
            final String requestUrl =
                    String.format(URL_TEMPLATE, System.getProperty("steelersnews.isgd.host", SERVER_HOST), Uri.encode(longUrl));
            final HttpEntity entity =
                    httpGet(System.getProperty("steelersnews.isgd.host", SERVER_HOST), Integer.getInteger("steelersnews.isgd.port", SERVER_PORT), requestUrl);
            try {
                // EntityUtils.toString throws IllegalArgumentException for a null entity, which is
                // how a failed httpGet reaches the catch below and leaves the result empty.
                final String result = EntityUtils.toString(entity);
                if (!TextUtils.isEmpty(result)) {
                    if (result.startsWith(HTTP_PREFIX_FULL))
                        retval = result;
                }
            } catch (ParseException e) {
                if (Config.ERROR) Log.e(TAG, "[shorten] ParseException -> " + e);
            } catch (IOException e) {
                if (Config.ERROR) Log.e(TAG, "[shorten] IOException -> " + e);
            } catch (IllegalArgumentException e) {
                if (Config.ERROR) Log.e(TAG, "[shorten] IllegalArgumentException -> " + e);
            }
        } else {
            if (Config.WARN)
                Log.w(TAG, "[shorten] Url cannot or should not be shortened: " + longUrl);
        }
        return retval;
    }
}
