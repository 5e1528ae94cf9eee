/*
 * Robolectric tests that build MainActivity against the test server and drive it as a user would.
 * They tap views, click list rows, pull down and press keys or dialog buttons, then check views,
 * toasts, dialogs and started intents. Each test starts the server and waits for the startup
 * request; network keeps the real active network so a test can go offline with setNetwork(null)
 * and restore it. newerVersionPublished records the version it replaces in published, and the
 * @After hook publishes it back. Helpers wrap repeated steps: home waits for the Home list, tap
 * and clickRow return the next started intent, rows reads one column of texts, and dialog finds a
 * showing dialog.
 */
package com.torvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.base.barcode.CaptureActivity;
import com.torvibex.base.ui.MyBanner;
import com.torvibex.bean.UserInfo;
import com.torvibex.home.HomeFragment;
import com.torvibex.home.directory.DirectoryFragment;
import com.torvibex.home.events.EventsFragment;
import com.torvibex.home.gallery.GalleryActivity;
import com.torvibex.home.guide.GuideFragment;
import com.torvibex.home.news.NewsActivity;
import com.torvibex.home.video.VideoActivity;
import com.torvibex.search.SearchActivity;
import com.torvibex.side.AroundMeActivity;
import com.torvibex.side.DownIssueActivity;
import com.torvibex.side.MyCommentsActivity;
import com.torvibex.side.MyFavouritesActivity;
import com.torvibex.side.MyMapActivity;
import com.torvibex.side.MyReviewActivity;
import com.torvibex.side.SettingsActivity;
import com.torvibex.side.UpdateEventActivity;
import com.torvibex.side.UpdateVenueActivity;
import com.torvibex.user.LoginActivity;
import com.torvibex.user.UserUpdateActivity;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start and the jobs of the main screen and its Home tab, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved in setup so a test that goes offline can put back the same NetworkInfo.
     */
    private NetworkInfo network;
    /**
     * The version replaced by newerVersionPublished; it stays null when no test changed it, and
     * unpublish then does nothing.
     */
    private String published;

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        MyConfig.setLogined(false);
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void unpublish() throws Exception {
        // Restores the earlier version, because every later test shares this server and must not
        // see an update.
        if (published != null) {
            ApiStandIn.publish(published);
        }
    }

    /** The stand-in publishes a version newer than the app's 1.0.3, and app-init runs as at a start. */
    private void newerVersionPublished() throws Exception {
        published = ApiStandIn.publish("1.0.4");
        MyApplicationTest.request(1);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void setNetwork(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    private static MainActivity start() {
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Home tab's list once apphome has filled it. */
    private static ListView home(MainActivity activity) throws Exception {
        final ListView home = (ListView) fragment(activity, HomeFragment.class).getView().findViewById(R.id.lv_home);
        // The adapter counts header views too, so only a count above the header count shows that
        // rows from apphome have arrived.
        Idle.until(() -> home.getAdapter().getCount() > home.getHeaderViewsCount());
        return home;
    }

    private static Fragment fragment(MainActivity activity, Class<?> type) {
        // Fragments are found by their class name as tag, so this works only while MainActivity
        // adds them under that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and gives the screen it starts, if any. */
    private static Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // getNextStartedActivity consumes the intent, so each tap sees only what it started
        // itself, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static Intent clickRow(MainActivity activity, ListView list, int position) {
        // A freshly built row view and that position's item id are passed, as a real tap on the
        // row would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of view id in each row the list shows. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Starts after the header views so only data rows are read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static ListView cityPicker(MainActivity activity) {
        tap(activity, R.id.tv_city);
        // The city list lives in a popup window, and the latest popup is the one this tap opened.
        return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_city);
    }

    private static void pullDown(MainActivity activity) {
        View view = fragment(activity, HomeFragment.class).getView().findViewById(R.id.refreshable_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and then 400, and up at 400: a drag of 390 px that the refresh
        // view reads as a pull.
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], 100, step[1], 0));
        }
    }

    /** A showing dialog with the view id, or the update offer for 0. */
    private static Dialog dialog(int id) {
        // The isShowing check skips dialogs that were shown earlier and are already closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Id 0 selects the AlertDialog whose message contains "new version" instead of
            // matching a view id.
            if (d.isShowing() && (id != 0 ? d.findViewById(id) != null : d instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("new version"))) {
                return d;
            }
        }
        return null;
    }

    private static void press(Dialog offer, int button) {
        ((AlertDialog) offer).getButton(button).performClick();
        idle();
    }

    @Test
    public void startShowsTitleBarTabsAndHomeFromApphome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView home = home(activity);

        // Four data rows below the headers, one for each entry that the row test opens.
        assertEquals(4, home.getAdapter().getCount() - home.getHeaderViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_titlebar).getVisibility());
        assertEquals("Shanghai", text(activity, R.id.tv_city));
        assertTrue(activity.findViewById(R.id.itv_home).isShown());
        assertTrue(activity.findViewById(R.id.itv_guide).isShown());
        MyBanner banner = (MyBanner) activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Reads the title from the first child of the banner's second child.
        assertEquals("Best Dumplings of the Year", ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString());

        // analytics (UMeng, Google) on pause and resume; the Home tab resumes last
        controller.pause().resume();
        // The tracker's screen name "&cd" keeps the last screen reported, which must be Home.
        assertEquals("Home", ((MyApplication) activity.getApplication()).getDefaultTracker().get("&cd"));
    }

    @Test
    public void offlineStartToastsThenPullDownReloadsHomeAndTheCityList() throws Exception {
        // No active network before the start, and the cleared cache leaves nothing to show
        // offline, so the start ends with the busy toast.
        setNetwork(null);
        CacheSqliteHelper.getInstance(app()).clearCache();
        MainActivity activity = start();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.server_is_busy), ShadowToast.getTextOfLatestToast());

        // the city title tapped before any city list came: an empty picker, filled by the next reply
        ListView cities = cityPicker(activity);
        // Zero rows, because no city list has been received yet.
        assertEquals(0, cities.getAdapter().getCount());
        shadowOf(app()).getLatestPopupWindow().dismiss();

        setNetwork(network);
        pullDown(activity);
        // A negative scroll shows the header was pulled into view, i.e. a refresh began.
        assertTrue(fragment(activity, HomeFragment.class).getView().findViewById(R.id.refreshable_view).getScrollY() < 0);
        ListView home = home(activity);
        assertEquals(4, home.getAdapter().getCount() - home.getHeaderViewsCount());
        // After reconnecting, the reload that fills Home also fills the city picker in its order.
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Guangzhou"), rows(cityPicker(activity), R.id.tv_city));
    }

    @Test
    public void bannerAndHomeRowsOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        ListView home = home(activity);
        // The banner's private slide list is read by reflection so the second slide can be
        // clicked.
        List<View> slides = ReflectionHelpers.getField(activity.findViewById(R.id.banner), "mImageViews");
        slides.get(1).performClick();
        // the web view for a link on the app's own site, the browser for any other
        Intent web = shadowOf(activity).getNextStartedActivity();
        // An explicit component means the in-app web view with the address as an extra; otherwise
        // an implicit intent carries it as its data.
        String url = web.getComponent() != null ? web.getStringExtra("webview_url") : web.getDataString();
        assertTrue(url, url.endsWith("/view/event/2001"));

        // Rows 1 and 2 both open NewsActivity, told apart only by the activity_type and cat_id
        // extras.
        Intent news = clickRow(activity, home, 1);
        assertEquals(NewsActivity.class.getName(), opened(news));
        assertEquals(1, news.getIntExtra("activity_type", 0));
        assertEquals("news", news.getStringExtra("cat_id"));
        Intent magazine = clickRow(activity, home, 2);
        assertEquals(NewsActivity.class.getName(), opened(magazine));
        assertEquals(2, magazine.getIntExtra("activity_type", 0));
        assertEquals("articles", magazine.getStringExtra("cat_id"));
        assertEquals(GalleryActivity.class.getName(), opened(clickRow(activity, home, 3)));
        assertEquals(VideoActivity.class.getName(), opened(clickRow(activity, home, 4)));
    }

    @Test
    public void pickedCityIsSavedShownAndEachCreatedTabReloadsForIt() throws Exception {
        MainActivity activity = start();
        home(activity);
        tap(activity, R.id.itv_directory);
        final ListView venues = (ListView) fragment(activity, DirectoryFragment.class).getView().findViewById(R.id.lv_home);
        // The Directory tab first loads venues for the saved city before the picker is used.
        Idle.until(() -> rows(venues, R.id.tv_name).contains("Jade Dumpling House"));

        ListView cities = cityPicker(activity);
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Guangzhou"), rows(cities, R.id.tv_city));
        // The row of the current city is marked selected.
        assertTrue(cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv_city).isSelected());
        clickRow(activity, cities, 1);

        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals("Beijing", text(activity, R.id.tv_city));
        // The picked city's id is saved in preferences, which getBaseParams reads for every later
        // request.
        assertEquals("2", MySharedPreferences.getInstance().getCityId(activity));
        // The tab created earlier reloads: the new city's venues appear and the old city's venue
        // is gone.
        Idle.until(() -> rows(venues, R.id.tv_name).contains("Peking Duck Court"));
        assertTrue(rows(venues, R.id.tv_name).contains("Hutong Cocktail Club"));
        assertFalse(rows(venues, R.id.tv_name).contains("Jade Dumpling House"));
    }

    @Test
    public void afterARecreateTheCityPickerFillsAndACityChangeReachesTheRestoredTabs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home(controller.get());
        tap(controller.get(), R.id.itv_directory);
        // recreate destroys and rebuilds the activity from saved state, so the fragments come back
        // restored rather than newly created, and the city change must still reach them.
        MainActivity activity = controller.recreate().get();
        home(activity);
        final ListView venues = (ListView) fragment(activity, DirectoryFragment.class).getView().findViewById(R.id.lv_home);
        Idle.until(() -> rows(venues, R.id.tv_name).contains("Jade Dumpling House"));
        clickRow(activity, cityPicker(activity), 1);
        Idle.until(() -> rows(venues, R.id.tv_name).contains("Peking Duck Court"));
        assertTrue(rows(venues, R.id.tv_name).contains("Peking Duck Court"));
    }

    @Test
    public void homeBannerTurnsItsSlidesWhileShownAndStopsWhenStopped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home(controller.get());
        ViewPager pager = (ViewPager) ((ViewGroup) controller.get().findViewById(R.id.banner)).getChildAt(0);
        // Three seconds of looper time turn the pager one slide; after pause and stop, six more
        // seconds leave it there, so stopping ends the turning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bottomTabsSwitchTheTabScanAndSearchOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        int[] tabs = {R.id.itv_directory, R.id.itv_events, R.id.itv_guide, R.id.itv_home};
        Class<?>[] fragments = {DirectoryFragment.class, EventsFragment.class, GuideFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(activity, tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                // After each tap exactly one tab is selected and only its fragment is visible; a
                // fragment not created yet counts as not visible.
                assertEquals(i == j, activity.findViewById(tabs[j]).isSelected());
                Fragment shown = fragment(activity, fragments[j]);
                assertEquals(i == j, shown != null && shown.isVisible());
            }
        }
        assertEquals(CaptureActivity.class.getName(), opened(tap(activity, R.id.itv_scan)));
        assertEquals(SearchActivity.class.getName(), opened(tap(activity, R.id.iv_search)));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndSendALoggedOutUserToLogin() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.iv_drawer);
        // the drawer slides in as the screen is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view into a bitmap of its size runs a frame, so the drawer finishes
        // opening and isDrawerOpen reports it.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        assertEquals(AroundMeActivity.class.getName(), opened(tap(activity, R.id.ll_around_me)));
        Intent map = tap(activity, R.id.ll_map);
        assertEquals(MyMapActivity.class.getName(), opened(map));
        // The Map entry opens MyMapActivity in map-only mode with "Map" as its title extra.
        assertEquals("Map", map.getStringExtra("aroundme_name"));
        assertTrue(map.getBooleanExtra("only_map", false));
        assertEquals(DownIssueActivity.class.getName(), opened(tap(activity, R.id.ll_download_issue)));
        assertEquals(SettingsActivity.class.getName(), opened(tap(activity, R.id.ll_setting)));
        // While logged out, every user entry, the avatar and the login button lead to
        // LoginActivity.
        for (int id : new int[] {R.id.ll_myfavorite, R.id.ll_myreview, R.id.ll_my_comment, R.id.ll_upload_venue,
                R.id.ll_upload_event, R.id.iv_avatar, R.id.bn_login}) {
            assertEquals(LoginActivity.class.getName(), opened(tap(activity, id)));
        }
    }

    @Test
    public void loginShowsTheUserEntriesOpenAndLogoutTellsAFailureThenSucceeds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The LoginActivity is built from the intent that the tap started, as the app itself would
        // open it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap(activity, R.id.bn_login)).setup().get();
        ((TextView) login.findViewById(R.id.et_username)).setText("alice");
        ((TextView) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.bn_login).performClick();
        // Login finishes itself once the server's reply has been handled.
        Idle.until(login::isFinishing);
        // Pause and resume make MainActivity refresh the user part of the drawer.
        controller.pause().resume();

        assertEquals("alice", text(activity, R.id.tv_name));
        assertEquals("Login Out", text(activity, R.id.bn_login));
        int[] entries = {R.id.ll_myfavorite, R.id.ll_myreview, R.id.ll_my_comment, R.id.ll_upload_venue, R.id.ll_upload_event};
        Class<?>[] screens = {MyFavouritesActivity.class, MyReviewActivity.class, MyCommentsActivity.class,
                UpdateVenueActivity.class, UpdateEventActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), opened(tap(activity, entries[i])));
        }
        Intent avatar = tap(activity, R.id.iv_avatar);
        assertEquals(UserUpdateActivity.class.getName(), opened(avatar));
        // The extra key is "userifno", spelled exactly as the activity puts it.
        assertEquals("alice", ((UserInfo) avatar.getSerializableExtra("userifno")).getUsername());

        // the server already ended this token: the logout fails and the user stays
        MyApplicationTest.request(2);
        tap(activity, R.id.bn_login);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.loginout_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Login Out", text(activity, R.id.bn_login));

        // A fresh login gives the app a live token, so the next logout tap succeeds.
        MyApplicationTest.request(3, "username", "alice", "passwd", "alice123", "is_keep_sign", false);
        tap(activity, R.id.bn_login);
        Idle.until(() -> "Login / Sign up".equals(text(activity, R.id.bn_login)));
        assertEquals("Guest", text(activity, R.id.tv_name));
        // After logout MyConfig reports logged out, and the user entries lead to login again.
        assertFalse(MyConfig.isLogined(activity));
        assertEquals(LoginActivity.class.getName(), opened(tap(activity, R.id.ll_myfavorite)));
    }

    @Test
    public void rateDialogAtTheThirdStartComesBackAfterNextTimeAndNotAfterNo() throws Exception {
        // Five starts on the same preferences: the rating dialog shows at starts 3 and 4 only,
        // since "next time" at 3 brings it back at 4 and "no" at 4 keeps it away at 5.
        for (int start = 1; start <= 5; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Dialog rate = dialog(R.id.tv_rate_now);
            assertEquals("start " + start, start == 3 || start == 4, rate != null);
            if (rate != null) {
                rate.findViewById(start == 3 ? R.id.tv_rate_next : R.id.tv_no_rate).performClick();
                assertFalse(rate.isShowing());
            }
            // Each start's activity is destroyed so its dialogs do not carry into the next round.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void rateNowToastsWithoutMarketsOpensTheOnlyMarketAndOffersAChoiceOfSeveral() throws Exception {
        // Three rounds: no market installed, then one, then a second added, since packages
        // installed earlier stay installed.
        for (String market : new String[] {null, "com.android.vending", "com.xiaomi.market"}) {
            if (market != null) {
                PackageInfo info = new PackageInfo();
                info.packageName = market;
                shadowOf(app().getPackageManager()).installPackage(info);
            }
            // The start count is reset to 3 each round so the rating dialog shows at this start.
            MySharedPreferences.setStartUpTimes(app(), 3);
            MainActivity activity = start();
            dialog(R.id.tv_rate_now).findViewById(R.id.tv_rate_now).performClick();
            idle();
            // Choosing to rate now also moves the count to 4, so the dialog does not come back.
            assertEquals(4, MySharedPreferences.getStartUpTimes(app()));
            if (market == null) {
                assertEquals("You have not installed any application market!", ShadowToast.getTextOfLatestToast());
                continue;
            }
            // A chooser appears only when two markets are installed; with one, the market page
            // opens directly.
            Dialog chooser = dialog(R.id.iv_xiaomi);
            if (market.equals("com.xiaomi.market")) {
                assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_xiaomi).getVisibility());
                assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_google).getVisibility());
                // Icons show for the two installed markets, and the third stays gone.
                assertEquals(View.GONE, chooser.findViewById(R.id.iv_baidu).getVisibility());
                chooser.findViewById(R.id.iv_xiaomi).performClick();
                assertFalse(chooser.isShowing());
            } else {
                assertNull(chooser);
            }
            Intent page = shadowOf(activity).getNextStartedActivity();
            // The details page of the app's package, addressed to the chosen market package.
            assertEquals("market://details?id=com.torvibex", page.getDataString());
            assertEquals(market, page.getPackage());
        }
    }

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsAndOffersTheInstall() throws Exception {
        // Mounted storage lets the downloaded package be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newerVersionPublished();
        MainActivity activity = start();
        home(activity);
        Dialog offer = dialog(0);
        press(offer, AlertDialog.BUTTON_POSITIVE);
        assertFalse(offer.isShowing());
        // Accepting the offer replaces it with a progress dialog while the package downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Waits until the download ends and the install screen is started.
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the intent's path holds the body the server serves for 1.0.4.
        assertEquals("app package 1.0.4", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
        // The update-pending flag is cleared once the install is offered.
        assertFalse(MySharedPreferences.getInstance().getUpdateApk(activity));
    }

    @Test
    public void updateThatCannotBeStoredClosesItsProgressWithANotice() throws Exception {
        // Unmounted storage means the download cannot be saved, so the progress closes with a
        // toast and no screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        newerVersionPublished();
        MainActivity activity = start();
        home(activity);
        press(dialog(0), AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        Idle.until(() -> !progress.isShowing());
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkKeepsTheUpdateOfferedAndNotNowStopsIt() throws Exception {
        newerVersionPublished();
        MainActivity activity = start();
        home(activity);
        setNetwork(null);
        press(dialog(0), AlertDialog.BUTTON_POSITIVE);
        // Accepting while offline only toasts, and the pending flag stays set so the offer can
        // come back.
        assertEquals(app().getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(MySharedPreferences.getInstance().getUpdateApk(activity));
        setNetwork(network);

        // a reload offers it again, until Not Now; then not even at the next start
        pullDown(activity);
        Idle.until(() -> dialog(0) != null);
        press(dialog(0), AlertDialog.BUTTON_NEGATIVE);
        assertNull(dialog(0));
        // The startup request runs again and a new MainActivity is built, as at the next start.
        MyApplicationTest.request(1);
        home(start());
        assertNull(dialog(0));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws Exception {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        // The first back press only shows a toast.
        assertEquals("Press again to quit！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2.2 s, longer than the two-second window, makes the next press count as a first
        // one again, so it only toasts; the third press comes right after it and quits.
        Thread.sleep(2200);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
