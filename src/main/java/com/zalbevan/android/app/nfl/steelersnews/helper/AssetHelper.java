/*
 * Reads a text file from the app's assets into a String. loadTextFileAsset opens and closes the
 * asset, and readTextFile copies its bytes into memory. Any failure is logged and gives an empty
 * string rather than null, so callers test the result with isEmpty.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.content.Context;
import android.util.Log;

import com.zalbevan.android.app.nfl.steelersnews.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {

    public static final String DISCLAIMER_ASSET_FILE = "disclaimer.txt";

    private static final String TAG = AssetHelper.class.getSimpleName();

    /**
     * The stream is closed in finally whether reading succeeded or failed, and errors from close
     * are ignored.
     */
    public static String loadTextFileAsset(Context ctx, String fileName) {
        String retval = "";

        InputStream inputStream = null;
        try {
            inputStream = ctx.getAssets().open(fileName);
            if (inputStream != null) {
                retval = readTextFile(inputStream);
            }
        }
        catch (IOException e) {
            if (Config.ERROR) Log.e(TAG, "Problem loading resource: " + fileName, e);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) { /* noop */ }
            }
        }

        return retval;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset. A read error discards any partial data and returns an empty
     * string.
     */
    private static String readTextFile(InputStream inputStream) {
        String retval = "";

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            final byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            retval = outputStream.toString();
        }
        catch (IOException e) {
            if (Config.ERROR) Log.e(TAG, "Problem reading from inputStream", e);
        }
        finally {
            try {
                outputStream.close();
            }
            catch (IOException e) { /* noop */ }
        }

        return retval;
    }

}
