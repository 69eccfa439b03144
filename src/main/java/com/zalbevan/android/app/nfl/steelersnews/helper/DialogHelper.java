/*
 * Builds and shows the app's dialogs. The About and What's New dialogs inflate layouts, fill them
 * and add the disclaimer asset read through AssetHelper. The deprecated-version dialog shows a
 * stored or default message with two buttons whose listeners the caller supplies. Each method
 * creates its AlertDialog and shows it immediately.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;

public final class DialogHelper {

    private static final String TAG = DialogHelper.class.getSimpleName();

    private static final String WHATS_NEW_ASSET_FILE = "whats_new.txt";

    /**
     * Linkify turns the web address and e-mail text into links, and LinkMovementMethod makes them
     * clickable inside the dialog. The OK button has no listener, so it only dismisses the dialog.
     */
    public static void showAboutDialog(Context ctx) {
        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.about, null);

        TextView tvUrl = (TextView) v.findViewById(R.id.about_web_url);
        Linkify.addLinks(tvUrl, Linkify.WEB_URLS);
        tvUrl.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvEmail = (TextView) v.findViewById(R.id.about_contact_email);
        Linkify.addLinks(tvEmail, Linkify.EMAIL_ADDRESSES);
        tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

        loadAndShowDisclaimerText(ctx, v, R.id.about_disclaimer_label, R.id.about_disclaimer_text);

        new AlertDialog.Builder(ctx)
                .setIcon(R.drawable.icon)
                .setTitle(ctx.getString(R.string.window_title))
                .setView(v)
                .setPositiveButton(ctx.getString(android.R.string.ok), null)
                .setInverseBackgroundForced(true)
                .show();
    }

    /**
     * AssetHelper returns an empty string when the asset is missing or unreadable, so in that case
     * no dialog is shown at all.
     */
    public static void showWhatsNewDialog(Context ctx) {
        String whatsNewText = AssetHelper.loadTextFileAsset(ctx, WHATS_NEW_ASSET_FILE);
        if (!TextUtils.isEmpty(whatsNewText)) {
            final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.whats_new, null);
            TextView tv = (TextView) v.findViewById(R.id.whats_new_text);
            tv.setText(whatsNewText.trim());

            loadAndShowDisclaimerText(ctx, v, R.id.whats_new_disclaimer_label, R.id.whats_new_disclaimer_text);

            new AlertDialog.Builder(ctx)
                    .setIcon(R.drawable.icon)
                    .setTitle(ctx.getString(R.string.window_title))
                    .setView(v)
                    .setPositiveButton(ctx.getString(android.R.string.ok), null)
                    .setInverseBackgroundForced(true)
                    .show();
        }
    }

    /**
     * The message comes from SharedPreferencesManager and falls back to a string resource when
     * empty. The dialog is not cancelable, so it closes only through one of the two buttons.
     */
    public static void showVersionDeprecatedDialog(Context ctx,
                                                   DialogInterface.OnClickListener positiveListener,
                                                   DialogInterface.OnClickListener negativeListener) {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(ctx);
        String deprecatedVersionMessage = spm.getDeprecatedVersionMessage();
        if (TextUtils.isEmpty(deprecatedVersionMessage)) {
            deprecatedVersionMessage = ctx.getString(R.string.app_deprecated_version_message_default);
        }
        if (!TextUtils.isEmpty(deprecatedVersionMessage)) {
            new AlertDialog.Builder(ctx)
                    .setIcon(R.drawable.icon)
                    .setTitle(ctx.getString(R.string.app_deprecated_version_title))
                    .setMessage(deprecatedVersionMessage)
                    .setPositiveButton(ctx.getString(R.string.app_deprecated_positive_button), positiveListener)
                    .setNegativeButton(ctx.getString(R.string.app_deprecated_negative_button), negativeListener)
                    .setCancelable(false)
                    .setInverseBackgroundForced(true)
                    .show();
        }
    }

    /**
     * Shared by both content dialogs. With no disclaimer text only the label view is hidden and
     * the text view is left as inflated; otherwise the trimmed text fills the view at textResId.
     */
    private static void loadAndShowDisclaimerText(Context ctx, View v, int labelResId, int textResId) {
        String disclaimerText = AssetHelper.loadTextFileAsset(ctx, AssetHelper.DISCLAIMER_ASSET_FILE);
        if (TextUtils.isEmpty(disclaimerText)) {
            // hide the disclaimer label
            TextView tvLabel = (TextView) v.findViewById(labelResId);
            tvLabel.setVisibility(View.GONE);
        } else {
            TextView tv = (TextView) v.findViewById(textResId);
            tv.setText(disclaimerText.trim());
        }
    }

}
