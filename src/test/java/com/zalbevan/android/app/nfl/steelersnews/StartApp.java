/*
 * Runs the app end to end under Robolectric and prints what each screen shows instead of asserting
 * anything. It serves stubs/articles.json from ServicesStandIn, builds SplashActivity, lets its
 * wait run, then builds NewsListActivity from the intent the splash started. The news service that
 * the list asked for is created and given a start command by hand. The main looper is then idled
 * until that service has stored a last request time. After that it prints any posted
 * notifications, pauses and resumes the list, waits for rows, prints each row's title, source and
 * date, and stops the server.
 */
package com.zalbevan.android.app.nfl.steelersnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevan.android.app.nfl.steelersnews.activity.NewsListActivity;
import com.zalbevan.android.app.nfl.steelersnews.activity.SplashActivity;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.ServicesStandIn;

/**
 * Not a test: starts the app the way its host would, under Robolectric, from SplashActivity, with
 * the stand-in servers running, and prints what the screens show. Run it with the README's start
 * command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This uses the same WSSE_PASSWORD constant that TestSupport.startServer passes, and an
        // empty map adds no bootstrap properties of its own.
        ServicesStandIn server = new ServicesStandIn(new File("stubs/articles.json"),
                Collections.<String, String>emptyMap(), ServicesStandIn.WSSE_PASSWORD).start();
        Application app = RuntimeEnvironment.getApplication();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== Splash\n" + text(splash.findViewById(R.id.tv_disclaimer)));
        // The splash starts its next screen only after this idle, so getNextStartedActivity below
        // finds an intent only once the looper has run past the wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The list is built from the intent the splash actually started, so it gets the same
        // extras. The controller is kept for the pause and resume further down.
        ActivityController<NewsListActivity> listController = Robolectric.buildActivity(NewsListActivity.class, next).setup();
        NewsListActivity list = listController.get();
        System.out.println("== " + text(list.findViewById(R.id.tv_title)));

        // the host creates the service that the list started; when its first fetch is done, the
        // user comes back to the list
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records started services but does not run them, so the service is built from
        // the captured intent and its start command is delivered here.
        Robolectric.buildService(ZenNewsGrabberService.class, service).create().startCommand(0, 1);
        // The last request time becomes non-empty only once the service has stored it, so the loop
        // ends after the first fetch. idleUntil fails with "timed out" after 30 seconds.
        TestSupport.idleUntil(() -> !SharedPreferencesManager.getInstance(app).getLastRequestTime().isEmpty());
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            System.out.println("== Notification: " + n.tickerText + " / " + n.extras.get(Notification.EXTRA_TITLE)
                    + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        // Pausing and resuming the list is meant to make it reload from the provider, so the rows
        // the service stored are expected to appear.
        listController.pause().resume();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        TestSupport.idleUntil(() -> listView.getAdapter().getCount() > 0);

        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so every row is printed
            // even if the ListView has not laid it out as a child.
            View row = adapter.getView(i, null, listView);
            System.out.println(text(row.findViewById(R.id.txtTitle)) + "\n    " + text(row.findViewById(R.id.txtSource))
                    + " | " + text(row.findViewById(R.id.txtPubDate)));
        }
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
