/*
 * Tests the article screen for a row inserted straight through the provider. It covers the header
 * fields and HTML summary, switching to the full story in a WebView whose back and forward arrows
 * follow its history, and the browser item returning to the summary. An unknown id must close the
 * screen with a toast. Sharing goes through a link shortener. With the ServicesStandIn server up
 * the shared text holds its short link, and with it down the original link. If the screen closes
 * mid-request, the progress dialog goes away and no chooser starts.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.helper.DateHelper;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb.RssItemTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import standin.ServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class ViewItemActivityTest {

    /**
     * This is stored as every row's link. Both the full-story URL and the fallback share text are
     * compared with it.
     */
    private static final String LINK = "http://news.example.com/story";
    private ServicesStandIn mServer;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void showsArticleAndSwitchesToFullStory() throws Exception {
        ViewItemActivity activity = open(insert("Jane Doe",
                "<html><head><title>t</title></head><body><p>The story</p></body></html><div class=\"feedflare\">ads</div>"));

        assertEquals("Big win", text(activity, R.id.txtTitle));
        assertEquals("Wire", text(activity, R.id.txtSource));
        assertEquals(DateHelper.formatDisplayDate("2014-09-07 12:00:00"), text(activity, R.id.txtPubDate));
        // The author is shown with a prefix here because it differs from the source.
        // authorLikeSourceAndEmptySummary covers the case where they match.
        assertEquals("Author: Jane Doe", text(activity, R.id.txtAuthor));
        assertTrue(summary(activity).contains("<body><p>The story</p></body></html>"));

        activity.findViewById(R.id.fullArticleLink).performClick();
        WebView web = (WebView) activity.findViewById(R.id.articleWebView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentArea).getVisibility());
        assertEquals(LINK, shadowWeb.getLastLoadedUrl());
        assertFalse(web.getSettings().getSavePassword());

        // the page follows a link; the arrows follow the history
        shadowWeb.pushEntryToHistory(LINK);
        shadowWeb.pushEntryToHistory(LINK + "/2");
        // Robolectric loads no pages, so onLoadResource is called directly to make the activity
        // re-read the history. At the second of two entries, back is enabled and forward disabled.
        shadowWeb.getWebViewClient().onLoadResource(web, LINK + "/2");
        assertArrows(activity, R.drawable.ic_action_arrow_left, R.drawable.ic_action_arrow_right_disabled);
        // After going back the current entry is the first one, so the two arrows swap states.
        shadowOf(activity).clickMenuItem(R.id.left_arrow_menu_item);
        shadowWeb.getWebViewClient().onLoadResource(web, LINK);
        assertArrows(activity, R.drawable.ic_action_arrow_left_disabled, R.drawable.ic_action_arrow_right);

        shadowOf(activity).clickMenuItem(R.id.browser_menu_item);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentArea).getVisibility());

        // the full story a second time, with the ad view already gone
        activity.findViewById(R.id.fullArticleLink).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());

        activity.findViewById(R.id.ll_back_item).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authorLikeSourceAndEmptySummary() throws Exception {
        // An author equal to the source hides the author line. An empty description puts the
        // story_not_available text into the summary.
        ViewItemActivity activity = open(insert("Wire", ""));

        assertEquals(View.GONE, activity.findViewById(R.id.txtAuthor).getVisibility());
        assertTrue(summary(activity).contains(activity.getString(R.string.story_not_available)));
    }

    @Test
    public void unknownIdToastsAndCloses() throws Exception {
        // No row was inserted in this test, so id 404 matches nothing.
        ViewItemActivity activity = open(404);

        assertEquals("Cannot load item.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesShortLink() throws Exception {
        mServer = TestSupport.startServer(Collections.<String, String>emptyMap());
        ViewItemActivity activity = open(insert("Jane Doe", "story"));

        // The server replies with a short link on its own port, and the shared text wraps it in
        // share_item_body.
        assertEquals(activity.getString(R.string.share_item_body, "http://127.0.0.1:" + mServer.getPort() + "/1"),
                share(activity));
    }

    @Test
    public void sharesLongLinkWhenShortenerIsDown() throws Exception {
        mServer = TestSupport.startServer(Collections.<String, String>emptyMap());
        // Stopping the server right after start leaves its port with nothing listening, so
        // shortening fails and the long link is shared.
        mServer.stop();
        ViewItemActivity activity = open(insert("Jane Doe", "story"));

        assertEquals(activity.getString(R.string.share_item_body, LINK), share(activity));
    }

    @Test
    public void closingWhileShorteningDropsTheShare() throws Exception {
        // a shortener that takes the request and never answers, until it is closed
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A loopback socket with backlog 1 accepts the connection but is never read or answered,
        // so the share request blocks until the socket is closed.
        System.setProperty(ServicesStandIn.SHORTENER_PORT_PROPERTY, Integer.toString(silent.getLocalPort()));
        ActivityController<ViewItemActivity> controller = Robolectric.buildActivity(ViewItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewItemActivity.class)
                        .putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, insert("Jane Doe", "story"))).setup();
        ViewItemActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.share_menu_item);
        Dialog progress = ShadowDialog.getLatestDialog();

        try {
            // Tearing down the activity must dismiss the progress dialog while the request is
            // still pending.
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
        } finally {
            // Closing the socket unblocks the task so it can finish.
            silent.close();
        }
        // The task is read from a private field only to wait for its end. Once it has finished, no
        // chooser may have been started.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(activity, "mShareLinkTask");
        TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Shares the article; returns the text of the chooser's intent once the progress dialog is gone. */
    private static String share(ViewItemActivity activity) throws Exception {
        // The progress dialog must show right after the click and be gone by the time the chooser
        // is started.
        shadowOf(activity).clickMenuItem(R.id.share_menu_item);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // shared body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void assertArrows(ViewItemActivity activity, int backIcon, int forwardIcon) {
        // An arrow counts as enabled exactly when its icon is the non-disabled drawable, so one
        // icon argument drives both checks.
        assertArrow(activity, "mBackMenuItem", backIcon, backIcon == R.drawable.ic_action_arrow_left);
        assertArrow(activity, "mForwardMenuItem", forwardIcon, forwardIcon == R.drawable.ic_action_arrow_right);
    }

    private static void assertArrow(ViewItemActivity activity, String field, int icon, boolean enabled) {
        // The items come from private fields. Both must stay visible whether they are enabled or
        // not.
        MenuItem item = ReflectionHelpers.getField(activity, field);
        assertTrue(item.isVisible());
        assertEquals(enabled, item.isEnabled());
        assertEquals(icon, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    /**
     * Every row gets the same title, link, date and source, and only the author and description
     * vary. The method returns the new row id parsed from the insert URI.
     */
    private static long insert(String author, String description) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, "Big win");
        values.put(RssItemTable.LINK, LINK);
        values.put(RssItemTable.PUB_DATE, "2014-09-07 12:00:00");
        values.put(RssItemTable.CREATOR, "Wire");
        values.put(RssItemTable.AUTHOR, author);
        values.put(RssItemTable.DESCRIPTION, description);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RssItemTable.CONTENT_URI, values));
    }

    /**
     * The id travels in the same KEY_NEWS_ITEM_ID extra that NewsListActivity sends from its row
     * menu.
     */
    private static ViewItemActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewItemActivity.class)
                .putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, id);
        return Robolectric.buildActivity(ViewItemActivity.class, intent).setup().get();
    }

    private static String text(ViewItemActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL on the summary WebView, which is how the
     * activity fills that view.
     */
    private static String summary(ViewItemActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.summaryWebView)).getLastLoadDataWithBaseURL().data;
    }
}
