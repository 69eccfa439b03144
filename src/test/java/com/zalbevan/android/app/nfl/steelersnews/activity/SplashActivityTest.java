/*
 * Tests the splash screen with ServicesStandIn servers running. It shows the disclaimer asset,
 * waits, then opens the news list and finishes. Back during the wait cancels that, and a relaunch
 * while ZenNewsGrabberService.IsServiceRunning is set goes straight to the list. When the
 * bootstrap service returns a VERSION_DEPRECATED property, the splash stores a deprecated version
 * code and shows the served text instead of the list. The dialog's positive button then opens the
 * store page.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.helper.AssetHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.ServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * tearDown stops this without a check, so every test here assigns it before building the
     * splash.
     */
    private ServicesStandIn mServer;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void showsDisclaimerThenOpensNewsList() throws Exception {
        mServer = TestSupport.startServer(Collections.<String, String>emptyMap());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TextView disclaimer = (TextView) splash.findViewById(R.id.tv_disclaimer);
        assertEquals(AssetHelper.loadTextFileAsset(splash, "disclaimer.txt"), disclaimer.getText().toString());
        // The length check matters because an empty asset and an empty view would still pass the
        // equality above.
        assertTrue(disclaimer.getText().length() > 0);

        // This advances the main looper past the splash wait, so the delayed switch to the list
        // runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheWaitOpensNothingAndARelaunchSkipsTheWait() throws Exception {
        mServer = TestSupport.startServer(Collections.<String, String>emptyMap());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is delivered straight to onKeyDown, and the idle that follows must not start any
        // activity.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // relaunched while the news service runs: straight to the list
        ZenNewsGrabberService.IsServiceRunning = true;
        // No idle is needed here, because with the flag set the list is started during setup
        // itself.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NewsListActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void deprecatedVersionShowsServedMessageAndOpensStore() throws Exception {
        // The property's value must come back verbatim as the dialog message.
        mServer = TestSupport.startServer(Collections.singletonMap("VERSION_DEPRECATED", "Please install the new version."));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the bootstrap task stores this build's version code as deprecated
        TestSupport.idleUntil(() -> SharedPreferencesManager.getInstance(splash).getDeprecatedVersionCode() == 30);

        // The stored code is awaited first, so that when the wait ends the splash already sees the
        // deprecation and shows the dialog instead.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please install the new version.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs whatever the button click queued on the main looper before the started intent
        // is read.
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the app's package name.
        assertEquals("market://details?id=com.zalbevan.android.app.nfl.steelersnews", store.getDataString());
        assertTrue(splash.isFinishing());
    }
}
