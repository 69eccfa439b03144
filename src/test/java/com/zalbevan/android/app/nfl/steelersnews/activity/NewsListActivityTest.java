/*
 * Robolectric tests of the news list screen. Rows are put in through the provider with
 * TestSupport.addRow, the activity is built, and the main looper is idled until the loader has
 * filled and laid out the list. The tests check ordering and read styling, the options menu, the
 * exit dialog with its alarm and service handling, and the per-row context menu. resetAppState
 * runs before each test so singletons and the static service flags start cleared.
 * ZenNewsGrabberService is built by hand wherever a test needs it to fetch or to react to a start
 * command.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.TestSupport;
import com.zalbevan.android.app.nfl.steelersnews.helper.AssetHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.DateHelper;
import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    /**
     * The test application serves as the context for provider writes, broadcasts and system
     * services in every test here.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    /**
     * The older row is read and the newer one unread. The newer row must come first, bold and with
     * no background, and the read row must be normal weight on the read colour. A creator that
     * looks like a URL is shown as the unknown-source text. The what's-new dialog appears on the
     * first launch only.
     */
    @Test
    public void listsNewestFirstStyledByReadFlagWithBarTitleAndWhatsNewOnce() throws Exception {
        TestSupport.addRow(c, "Old", "http://x/1", "http://feed.example", "2020-01-01 10:00:00", true);
        TestSupport.addRow(c, "New", "http://x/2", "Paper", "2021-03-04 10:00:00", false);
        // launch(2) returns only once both rows are bound and laid out, so getChildAt(0) and
        // getChildAt(1) are non-null.
        NewsListActivity a = launch(2);
        View top = list(a).getChildAt(0), bottom = list(a).getChildAt(1);

        assertEquals("New", text(top, R.id.txtTitle));
        assertEquals(Typeface.BOLD, ((TextView) top.findViewById(R.id.txtTitle)).getTypeface().getStyle());
        assertNull(top.getBackground());
        assertEquals("Paper", text(top, R.id.txtSource));
        assertEquals(DateHelper.formatDisplayDate("2021-03-04 10:00:00"), text(top, R.id.txtPubDate));
        assertEquals(Typeface.NORMAL, ((TextView) bottom.findViewById(R.id.txtTitle)).getTypeface().getStyle());
        assertEquals(c.getResources().getColor(R.color.bg_read_item), ((ColorDrawable) bottom.getBackground()).getColor());
        assertEquals(c.getString(R.string.rss_source_unknown), text(bottom, R.id.txtSource));
        // The title is looked up from the decor view, so the search covers the whole window, bar
        // included.
        assertEquals(App.getAppNameSpan(a).toString(), text(a.getWindow().getDecorView(), R.id.tv_title));

        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AssetHelper.loadTextFileAsset(a, "whats_new.txt").trim(),
                text(shadowOf(whatsNew).getView(), R.id.whats_new_text));
        launch(2);
        // assertSame proves the second launch built no new dialog.
        assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A receiver counts ACTION_SET_PROGRESS_VISIBILITY broadcasts that carry true, and the count
     * shows when the service starts a fetch. A refresh click must add one more.
     */
    @Test
    public void menuRefreshesFiltersMarksAllReadOpensPreferencesAndAbout() throws Exception {
        TestSupport.addRow(c, "A", "http://x/1", "P", "2021-01-01 10:00:00", true);
        Uri unread = TestSupport.addRow(c, "B", "http://x/2", "P", "2021-01-02 10:00:00", false);
        final NewsListActivity a = launch(2);
        final ListView list = list(a);

        final int[] fetches = {0};
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, false)) fetches[0]++;
            }
        }, new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY));
        // Creating the service starts its first fetch. The wait lasts until that fetch has
        // signalled and finished, so the refresh click below is counted on its own.
        ServiceController<ZenNewsGrabberService> service = Robolectric.buildService(ZenNewsGrabberService.class).create();
        TestSupport.idleUntil(() -> fetches[0] > 0 && !ZenNewsGrabberService.IsServiceGrabbing);
        // Taking a snapshot means the refresh is judged by an increase, however many broadcasts
        // the first fetch sent.
        final int before = fetches[0];
        shadowOf(a).clickMenuItem(R.id.refresh_menu_item);
        TestSupport.idleUntil(() -> fetches[0] > before);
        service.destroy();
        // the refresh item shows the spinner while the service fetches
        MenuBuilder menu = new MenuBuilder(a);
        // Preparing a fresh MenuBuilder gives the activity a menu it keeps and changes later. The
        // spinner check reads the action view of that menu's refresh item.
        a.onPrepareOptionsMenu(menu);
        LocalBroadcastManager.getInstance(c).sendBroadcast(
                new Intent(App.ACTION_SET_PROGRESS_VISIBILITY).putExtra(App.EXTRA_PROGRESS_VISIBILITY, true));
        // LocalBroadcastManager delivers through the main looper, so the action view appears only
        // after idling.
        TestSupport.idleUntil(() -> menu.findItem(R.id.refresh_menu_item).getActionView() != null);

        // Filtering to unread leaves only row B, and the toggle item then offers to show all.
        shadowOf(a).clickMenuItem(R.id.toggle_read_menu_item);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(c.getString(R.string.mnu_show_all), toggleTitle(a));
        shadowOf(a).clickMenuItem(R.id.mark_all_read_menu_item);
        // Robolectric does not pass the provider's notify on to the loader's limit/# URI, so the
        // list reloads at the next toggle only
        assertTrue(TestSupport.isRead(c, unread));
        // The list did not reload, but the empty-view text already follows the filter. It reads
        // empty_list_read while unread-only is on.
        assertEquals(c.getString(R.string.empty_list_read), text(a.getWindow().getDecorView(), android.R.id.empty));
        shadowOf(a).clickMenuItem(R.id.toggle_read_menu_item);
        // Toggling back reloads both rows, which are now both read. The empty text becomes
        // empty_list_new.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(c.getString(R.string.mnu_show_unread), toggleTitle(a));
        assertEquals(c.getString(R.string.empty_list_new), text(a.getWindow().getDecorView(), android.R.id.empty));

        shadowOf(a).clickMenuItem(R.id.preferences_menu_item);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.preferences_menu_about);
        assertEquals(AssetHelper.loadTextFileAsset(a, AssetHelper.DISCLAIMER_ASSET_FILE).trim(),
                text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.about_disclaimer_text));
    }

    /**
     * Creating the service schedules one alarm with the fresh preferences. With auto update on,
     * exit asks first. Answering No finishes the activity and starts the service with an intent
     * that, once delivered, clears the alarm and stops it. With prefAutoUpdate false, exit stops
     * the service and finishes without asking.
     */
    @Test
    public void exitAsksWhileAutoUpdateIsOnAndNoCancelsTheAlarm_offStopsTheService() throws Exception {
        ServiceController<ZenNewsGrabberService> service = Robolectric.buildService(ZenNewsGrabberService.class).create();
        AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        NewsListActivity a = launch(0);
        shadowOf(a).clickMenuItem(R.id.exit_menu_item);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.update_after_exit), shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(a::isFinishing);
        List<Intent> started = shadowOf(a).getAllStartedServices();
        // The last started intent is the one sent on No. Delivering it as a start command is what
        // lets the service act on it.
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNotNull(shadowOf(a).getNextStoppedService());
        service.destroy();

        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("prefAutoUpdate", false).commit();
        NewsListActivity b = launch(0);
        shadowOf(b).clickMenuItem(R.id.exit_menu_item);
        // The same dialog as before means no new one was shown this time.
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ZenNewsGrabberService.class.getName(),
                shadowOf(b).getNextStoppedService().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    /**
     * Position 1 of the row menu flips the read flag, and its title follows the current state.
     * Position 0 opens ViewItemActivity with the row's id, which also marks the row read.
     */
    @Test
    public void rowMenuReadsAndFlipsTheReadFlag() throws Exception {
        Uri row = TestSupport.addRow(c, "A", "http://x/1", "P", "2021-01-01 10:00:00", false);
        NewsListActivity a = launch(1);

        AlertDialog menu = rowMenu(a);
        assertEquals(c.getString(R.string.mnu_mark_read), ((MenuItem) menu.getListView().getItemAtPosition(1)).getTitle());
        shadowOf(menu).clickOnItem(1);
        assertTrue(TestSupport.isRead(c, row));
        menu = rowMenu(a);
        assertEquals(c.getString(R.string.mnu_mark_unread), ((MenuItem) menu.getListView().getItemAtPosition(1)).getTitle());
        shadowOf(menu).clickOnItem(1);
        assertFalse(TestSupport.isRead(c, row));

        shadowOf(rowMenu(a)).clickOnItem(0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewItemActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(ContentUris.parseId(row), view.getLongExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, -1));
        assertTrue(TestSupport.isRead(c, row));
    }

    /**
     * Both counts are checked because the adapter can hold rows before the ListView has laid out
     * the children that getChildAt returns.
     */
    private static NewsListActivity launch(final int rows) throws Exception {
        NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        final ListView list = list(a);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return a;
    }

    /**
     * showContextMenuForChild returns true when a menu was built, and Robolectric shows it as an
     * AlertDialog. idleUntil with a constant true runs the looper once for 20 ms and returns.
     */
    private static AlertDialog rowMenu(NewsListActivity a) throws Exception {
        ListView list = list(a);
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        TestSupport.idleUntil(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A fresh MenuBuilder passed through onPrepareOptionsMenu carries the toggle title for the
     * current filter state.
     */
    private static String toggleTitle(NewsListActivity a) {
        MenuBuilder menu = new MenuBuilder(a);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.toggle_read_menu_item).getTitle().toString();
    }

    private static ListView list(NewsListActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
