package com.zalbevan.android.app.nfl.steelersnews;

import android.support.v4.content.LocalBroadcastManager;

import com.zalbevan.android.app.nfl.steelersnews.activity.SplashActivity;
import com.zalbevan.android.app.nfl.steelersnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Shared setup: the app's process-wide state is reset, and the stand-in servers started. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Each test is a new process for the app: its singletons and static flags start afresh. */
    public static void resetAppState() {
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SplashActivity.SHOWN_SPLASH_SCREEN = false;
        ZenNewsGrabberService.IsServiceRunning = false;
        ZenNewsGrabberService.IsServiceGrabbing = false;
    }

    /** A temporary articles data file for the stand-in servers, holding the given JSON array. */
    public static File articlesFile(String articlesJson) throws IOException {
        File file = File.createTempFile("articles", ".json");
        file.deleteOnExit();
        writeArticles(file, articlesJson);
        return file;
    }

    public static void writeArticles(File file, String articlesJson) throws IOException {
        Files.write(file.toPath(), articlesJson.getBytes(StandardCharsets.UTF_8));
    }

    public static String stubArticles() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/articles.json").toPath()), StandardCharsets.UTF_8);
    }

    /** One article as the news service sends it. */
    public static String article(String date, String title, String link) {
        return "{\"createdOn\":\"" + date + "\",\"updatedOn\":\"" + date + "\",\"title\":\"" + title
                + "\",\"description\":\"<p>" + title + "</p>\",\"author\":\"A\",\"feedName\":\"Wire\",\"uri\":\""
                + link + "\"}";
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
