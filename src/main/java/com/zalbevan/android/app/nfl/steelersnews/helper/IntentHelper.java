/*
 * Launches share and e-mail intents through a chooser whose title the caller gives. send posts
 * plain text, and every sendEmail overload ends in the six-argument version, passing null for an
 * omitted recipient or MIME type.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class IntentHelper {

    public static final String DEFAULT_EMAIL_MSG_TYPE = "message/rfc822";

    private IntentHelper() { /* noop */ }

    /**
     * Only a non-empty body is attached as EXTRA_TEXT, and the chooser offers the apps that accept
     * text/plain.
     */
    public static void send(Context context,
                                           String intentPickerTitle,
                                           String msgSubject,
                                           String msgBody) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(msgBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgBody);
        }

        context.startActivity(Intent.createChooser(intent, intentPickerTitle));
    }

    public static void sendEmail(Context context,
                                 String intentPickerTitle,
                                 String msgSubject,
                                 String msgBody) {
        sendEmail(context, intentPickerTitle, null, msgSubject, msgBody, null);
    }

    public static void sendEmail(Context context,
                                 String intentPickerTitle,
                                 String msgTo,
                                 String msgSubject,
                                 String msgBody) {
        sendEmail(context, intentPickerTitle, msgTo, msgSubject, msgBody, null);
    }

    /**
     * Recipient, subject and body are each attached only when non-empty. The recipient goes into a
     * one-element array because EXTRA_EMAIL takes a String array. An empty msgType falls back to
     * the message/rfc822 MIME type, so the chooser lists apps that handle that e-mail type.
     */
    public static void sendEmail(Context context,
                                 String intentPickerTitle,
                                 String msgTo,
                                 String msgSubject,
                                 String msgBody,
                                 String msgType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(msgTo)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{msgTo});
        }
        if (!TextUtils.isEmpty(msgSubject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
        }
        if (!TextUtils.isEmpty(msgBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgBody);
        }
        intent.setType(TextUtils.isEmpty(msgType) ? DEFAULT_EMAIL_MSG_TYPE : msgType);

        context.startActivity(Intent.createChooser(intent, intentPickerTitle));
    }
}
