/*
 * Builds the value of a WSSE UsernameToken header. Each getHeaderPayload call first stores a fresh
 * random nonce and a UTC creation time in the instance fields. getToken then reads both and hashes
 * them with the fixed password, so the digest always matches the nonce and timestamp sent beside
 * it.
 */
package com.zalbevan.android.app.nfl.steelersnews.security;

import android.util.Base64;

import com.zalbevan.android.app.nfl.steelersnews.helper.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class WSSEToken {
    private static final String WSSE_USERNAME = "websvc-client";

    private static final String WSSE_PASSWD = "WSSE_PASSWORD_PLACEHOLDER";

    private static final int NONCE_SIZE = 16;

    private String mNonce;

    private String mTimestamp;

    private static final String WSSE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final SimpleDateFormat WSSE_DATE_FORMATTER = new SimpleDateFormat(WSSE_DATE_FORMAT);

    private static final Random RND = new SecureRandom();

    public String getHeaderPayload() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        mNonce = generateNonce();
        mTimestamp = generateTimestamp();
        return "UsernameToken Username=\"" + WSSE_USERNAME + "\", PasswordDigest=\"" + getToken() + "\", Nonce=\"" + mNonce + "\", Created=\"" + mTimestamp + "\"";
    }

    private String getToken() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The digest input is the nonce, then the timestamp, then the password, joined as text.
        // The nonce here is the same hex string that goes into the header, not the raw random
        // bytes.
        StringBuilder sb = new StringBuilder(mNonce);
        sb.append(mTimestamp);
        sb.append(WSSE_PASSWD);

        MessageDigest sha1md = MessageDigest.getInstance("SHA1");
        sha1md.update(sb.toString().getBytes("UTF-8"));
        final byte[] rawDigest = sha1md.digest();
        final String hexDigest = ByteUtils.byteArrayToHexString(rawDigest);

        // Base64 wraps the hex text of the digest, not the raw digest bytes. NO_WRAP keeps the
        // value on one line inside the quoted header field.
        return Base64.encodeToString(hexDigest.getBytes(), Base64.NO_WRAP);
    }

    private String generateNonce() {
        byte[] bytes = new byte[NONCE_SIZE];
        RND.nextBytes(bytes);
        String nonce = ByteUtils.byteArrayToHexString(bytes);
        return nonce;
    }

    private String generateTimestamp() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The formatter is static and shared, so its zone is set to UTC before each use. The 'Z'
        // in the pattern is literal text and only correct because the zone is UTC.
        WSSE_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String timestamp = WSSE_DATE_FORMATTER.format(cal.getTime());
        return timestamp;
    }
}
