/*
 * Drives the app's screens under Robolectric: the splash screen, the index screen with its city
 * name and web page, the city picker, the shortcut dialog and menu, and back handling. Each test
 * seeds the default shared preferences with a located and a last city, builds activities, and
 * checks the shown city, the URL the web view last loaded, the stored keys and the broadcasts
 * sent. The located city is read from the system property location.city by LocationClient.
 * Background tasks run inline, and idle() drains the paused main looper after each step.
 */
package com.pelbetec.yintao;

import static com.pelbetec.yintao.constants.SpCommonKey.CURRENT_CITY_NAME;
import static com.pelbetec.yintao.constants.SpCommonKey.LAST_CITY_NAME;
import static com.pelbetec.yintao.constants.SpCommonKey.LOCATION_CITY_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetec.yintao.entity.City;
import com.pelbetec.yintao.entity.LocationCity;
import com.pelbetec.yintao.util.CityHelper;
import com.pelbetec.yintao.util.ShUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class YintaoAppTest {

    @Before
    public void runTasksInline() {
        // AsyncTask background work runs on the calling thread, so its result is posted by the
        // time the next idle() runs and tests need no wait loop.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Callbacks posted to the paused main looper, such as task results and dialogs, run only
        // when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void store(String location, String last) {
        // Clearing first stops keys from an earlier case, such as CURRENT_CITY_NAME, from leaking
        // in; putString with null removes the key, and commit writes synchronously so reads
        // straight after see the values.
        ShUtil.getDefaultSharedPreferences().edit().clear()
                .putString(LOCATION_CITY_NAME, location).putString(LAST_CITY_NAME, last).commit();
    }

    private static String stored(String key) {
        // A missing key reads as null, which the assertNull checks rely on.
        return ShUtil.getDefaultSharedPreferences().getString(key, null);
    }

    private static ActivityController<IndexActivity> index(Intent intent) {
        // setup takes the activity through create, start and resume; idle() then runs what it
        // posted, such as the city task's result.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String city(Activity activity) {
        return ((TextView) activity.findViewById(R.id.selectArea)).getText().toString();
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static Dialog clickDialog(int buttonId) {
        // Only the most recently shown dialog is clicked, so any earlier dialog is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
        return dialog;
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        // The shadow application records every broadcast sent during the test; filtering by action
        // keeps counts free of unrelated ones.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void splashStoresTheLocatedCityAndOpensIndexAfterOneSecond() {
        // Set before the splash starts, since LocationClient.start reads it then; cleared in
        // finally so later tests get a fix with no address.
        System.setProperty("location.city", "杭州市");
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            idle();
            assertEquals("杭州市", stored(LOCATION_CITY_NAME));
            // Right after setup the city is stored but nothing has started; only after one second
            // of looper time is the index opened and the splash finished.
            assertNull(shadowOf(start).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(IndexActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
            assertTrue(start.isFinishing());
        } finally {
            System.clearProperty("location.city");
        }
    }

    @Test
    public void indexShowsTheCityThatLoadCityTaskPicksAndItsPage() {
        // Each row is located city, last city, shown city: with neither stored, 新昌 is shown; with
        // only a last city, that city; with only a located city, that city; with both equal, that
        // city. The shown city is then stored as both current and last.
        String[][] cases = {{null, null, "新昌"}, {null, "海宁", "海宁"}, {"杭州市", null, "杭州市"}, {"舟山", "舟山", "舟山"}};
        for (String[] c : cases) {
            store(c[0], c[1]);
            IndexActivity activity = index(null).get();
            assertEquals(c[2], city(activity));
            assertEquals(CityHelper.getCityByName(c[2]).getUrl(), shadowOf(web(activity)).getLastLoadedUrl());
            assertEquals(c[2], stored(CURRENT_CITY_NAME));
            assertEquals(c[2], stored(LAST_CITY_NAME));
        }
    }

    @Test
    public void firstLaunchOffersTheShortcutAndConfirmSendsIt() {
        store("杭州市", null);
        index(null);
        // With a located city and no last one, the first launch shows the shortcut dialog;
        // confirming sends an INSTALL_SHORTCUT broadcast whose target intent reopens IndexActivity
        // with the city as its name extra.
        Dialog dialog = clickDialog(R.id.dialogPositive);
        assertEquals("是否创建 示例 杭州市店 快捷方式？", ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        Intent shortcut = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0);
        assertEquals("示例 杭州市店", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("杭州市", target.getStringExtra("name"));
        assertEquals(IndexActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void aLocatedCityOtherThanTheLastAsksWhichToShow() {
        // A located city that differs from the last one brings up a dialog: positive shows the
        // located city, negative keeps the last one.
        store("杭州市", "海宁");
        IndexActivity activity = index(null).get();
        clickDialog(R.id.dialogPositive);
        assertEquals("杭州市", city(activity));
        assertEquals("杭州市", stored(LAST_CITY_NAME));

        store("杭州市", "海宁");
        activity = index(null).get();
        clickDialog(R.id.dialogNegative);
        assertEquals("海宁", city(activity));
        assertEquals("海宁", stored(CURRENT_CITY_NAME));
        assertEquals("海宁", stored(LAST_CITY_NAME));
    }

    @Test
    public void aShortcutsNameOpensItsCityAndAnUnknownNameKeepsTheShownOne() {
        // newIntent delivers the name to the running activity; a name the app does not know (北京)
        // leaves the shown and stored city at 嘉善.
        ActivityController<IndexActivity> controller = index(new Intent().putExtra("name", "舟山"));
        assertEquals("舟山", city(controller.get()));
        assertEquals("舟山", stored(CURRENT_CITY_NAME));
        controller.newIntent(new Intent().putExtra("name", "嘉善"));
        idle();
        assertEquals("嘉善", city(controller.get()));
        controller.newIntent(new Intent().putExtra("name", "北京"));
        idle();
        assertEquals("嘉善", city(controller.get()));
        assertEquals("嘉善", stored(CURRENT_CITY_NAME));
    }

    private static SelectCityActivity openPicker(IndexActivity index) {
        index.findViewById(R.id.selectArea).performClick();
        // The index starts the picker for a result, and the picker is built from that very intent
        // so its result can go back.
        Intent intent = shadowOf(index).getNextStartedActivityForResult().intent;
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    private static int positionOf(ListAdapter adapter, String name) {
        // Searching from the end returns the last row with the name, so a name that occurs more
        // than once resolves to its lowest row.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i) instanceof City && ((City) adapter.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void thePickerGroupsCitiesJumpsToALetterAndChangesTheIndexCity() {
        store(null, "新昌");
        IndexActivity index = index(null).get();
        SelectCityActivity picker = openPicker(index);
        ListView list = (ListView) picker.findViewById(R.id.mainlist);
        ListAdapter adapter = list.getAdapter();
        // Row 0 is the 定位 header, so row 1 holds the located city.
        assertTrue(adapter.getItem(1) instanceof LocationCity);
        List<Object> headers = new ArrayList<Object>();
        String header = null;
        // String rows are headers; each City after a letter header must have that letter as
        // getFirst, while rows under 热门 are exempt.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof String) {
                headers.add(header = (String) item);
            } else if (item instanceof City && !"热门".equals(header)) {
                assertEquals(header, ((City) item).getFirst());
            }
        }
        assertEquals(Arrays.asList("定位", "热门", "H", "J", "N", "Q", "S", "X", "Y", "Z"), headers);

        View bar = picker.findViewById(R.id.myview);
        // The touch lands in the middle of the tenth of 28 equal bands of the bar's height, and
        // the assertions expect that band to pick H.
        float y = bar.getHeight() * 9.5f / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        assertEquals("H", ((TextView) picker.findViewById(R.id.main_tv01)).getText().toString());
        // Picking H both shows the letter and scrolls the list so the H header is the first
        // visible row.
        assertEquals("H", adapter.getItem(list.getFirstVisiblePosition()));

        shadowOf(list).performItemClick(positionOf(adapter, "海宁"));
        idle();
        assertTrue(picker.isFinishing());
        assertEquals("海宁", city(index));
        assertEquals(CityHelper.getCityByName("海宁").getUrl(), shadowOf(web(index)).getLastLoadedUrl());
        assertEquals("海宁", stored(LAST_CITY_NAME));

        picker = openPicker(index);
        list = (ListView) picker.findViewById(R.id.mainlist);
        // Choosing the city already shown still finishes the picker, but the broadcast count stays
        // at one, from the earlier change to 海宁.
        shadowOf(list).performItemClick(positionOf(list.getAdapter(), "海宁"));
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(1, broadcasts("EVENT_CHANGE_CITY").size());

        // With the current city cleared, a pick must still store it and update the index.
        ShUtil.clearCurrentCity();
        picker = openPicker(index);
        list = (ListView) picker.findViewById(R.id.mainlist);
        shadowOf(list).performItemClick(positionOf(list.getAdapter(), "舟山"));
        idle();
        assertEquals("舟山", stored(CURRENT_CITY_NAME));
        assertEquals("舟山", city(index));

        picker = openPicker(index);
        // The action bar shows the up arrow, and the home item finishes the picker.
        assertTrue((picker.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theMenuSendsTheCurrentCitysShortcutAndReloadsThePage() {
        store(null, "舟山");
        IndexActivity activity = index(null).get();
        // The send item broadcasts a shortcut for the current city, and refresh reloads the page
        // exactly once.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals("示例 舟山店", broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0)
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void backGoesThroughWebHistoryThenExitClearsOnlyTheCurrentCity() {
        store(null, "舟山");
        IndexActivity activity = index(null).get();
        // While the web view has history, back steps through it and shows no dialog.
        shadowOf(web(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        shadowOf(web(activity)).setCanGoBack(false);
        activity.onBackPressed();
        // Without history, back opens an exit dialog with no negative button; confirming finishes
        // the activity and removes only CURRENT_CITY_NAME, keeping LAST_CITY_NAME.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialogNegative).getVisibility());
        clickDialog(R.id.dialogPositive);
        assertTrue(activity.isFinishing());
        assertNull(stored(CURRENT_CITY_NAME));
        assertEquals("舟山", stored(LAST_CITY_NAME));
    }

    @Test
    public void linksOpenInTheSameWebView() {
        WebView web = web(index(null).get());
        // Returning true means the client handled the link itself, by loading it in the same web
        // view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://haining.cityportal.example/news"));
        assertEquals("http://haining.cityportal.example/news", shadowOf(web).getLastLoadedUrl());
    }
}
