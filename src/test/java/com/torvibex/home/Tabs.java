/*
 * Test helper that opens one tab of MainActivity and drives it by taps and pulls. The constructor
 * starts ApiStandIn, waits for app start-up, sets the city, builds MainActivity, taps the tab and
 * waits for list rows. Instance methods then read rows and apply filters on that tab. offline()
 * and onlinePullDown() share the saved NetworkInfo in the static field network, so onlinePullDown
 * must come after offline. popup() reads the latest PopupWindow from the application shadow, which
 * is why every popup helper reads it right after its tap. submit registers a new user and posts
 * items before a tab is opened.
 */
package com.torvibex.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.base.http.OKHttpClientManager;
import com.torvibex.util.CacheSqliteHelper;
import com.torvibex.util.MySharedPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a tab of MainActivity as a user does: opens it from its bottom button, taps rows of its
 * popups, pulls its list, and reads the rows it shows. Also submits items to the API stand-in.
 */
public class Tabs {

    /**
     * The MainActivity the constructor built; changeCity taps its title bar.
     */
    public final MainActivity activity;
    /**
     * Root view of the tab's fragment, found by a tag equal to the fragment's class name.
     */
    public final View view;
    /**
     * The lv_home list inside that fragment view; row helpers and pulls work on it.
     */
    public final ListView list;

    /** MainActivity in the given city, switched to the tab of tabId once its first page is shown. */
    public Tabs(String cityId, int tabId, Class<?> fragment) throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // The city is saved before MainActivity is built, so the tab's first requests already use
        // it.
        MySharedPreferences.getInstance().setCityId(RuntimeEnvironment.getApplication(), cityId);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabId).performClick();
        // The condition is always true, so this wait stops at its first check. It sits between the
        // tap and the tag lookup so that whatever Idle.until processes first has run before the
        // fragment is looked up.
        Idle.until(() -> true);
        view = activity.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
        list = (ListView) view.findViewById(R.id.lv_home);
        // The constructor returns only once the adapter holds at least one row.
        Idle.until(() -> list.getAdapter().getCount() > 0);
    }

    /** The tab of tabId opened in MainActivity started offline with no cached pages: no reply has brought its lists. */
    public static View offline(int tabId, Class<?> fragment) throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // Clearing the cache leaves the tab no stored pages to show. The active NetworkInfo is
        // saved into network before being set to null, so onlinePullDown can put it back.
        CacheSqliteHelper.getInstance(RuntimeEnvironment.getApplication()).clearCache();
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabId).performClick();
        Idle.until(() -> true);
        return activity.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /** The network back after offline(), and the tab's list pulled down. */
    public static void onlinePullDown(View tab) {
        // Restores what offline() saved; network is only set in offline(), so this must follow it.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Views.pull drags the pull view down by 300 pixels and lets go.
        Views.pull(tab.findViewById(R.id.refreshable_view), 300);
    }

    private static NetworkInfo network;

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Taps a tab of the filter bar and gives the list of the popup it shows, then closes the popup. */
    public static ListView popupList(View tab, int tabId, int listId) throws Exception {
        tab.findViewById(tabId).performClick();
        Idle.until(() -> true);
        // The list is taken before the popup is dismissed, so the next tap opens a fresh popup.
        // Callers read the returned list's adapter afterwards.
        ListView list = (ListView) popup().getContentView().findViewById(listId);
        popup().dismiss();
        return list;
    }

    public String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The tv_name of each row, as the list's holders fill it. */
    public List<String> names() {
        return texts(R.id.tv_name);
    }

    public List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        // Asks the adapter for each position with no view to reuse, so rows outside the visible
        // area count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Picks the city in the given row of the title bar's city popup (0 Shanghai, 1 Beijing). */
    public void changeCity(int row) throws Exception {
        activity.findViewById(R.id.tv_city).performClick();
        Idle.until(() -> true);
        ListView cities = (ListView) popup().getContentView().findViewById(R.id.lv_city);
        // The row index is used as position and id alike, and the child at that index is the view
        // clicked.
        cities.performItemClick(cities.getChildAt(row), row, row);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a tab of the filter bar, then the row of its popup list whose text ends with each label in turn. */
    public void filter(int tabId, int listId, String... labels) throws Exception {
        view.findViewById(tabId).performClick();
        Idle.until(() -> true);
        // Only the popup's current children are searched, and when several rows match, the last
        // one wins. With no match, row stays null and performClick throws NullPointerException,
        // failing the test.
        ListView popup = (ListView) popup().getContentView().findViewById(listId);
        // Each later label is looked up among the children after the previous tap. If a tap
        // changes the popup's rows, the next label picks from the new ones.
        for (String label : labels) {
            View row = null;
            for (int i = 0; i < popup.getChildCount(); i++) {
                if (((TextView) popup.getChildAt(i)).getText().toString().endsWith(label)) {
                    row = popup.getChildAt(i);
                }
            }
            row.performClick();
            Idle.until(() -> true);
        }
    }

    /** Drags the pull view by dy and lets go. */
    private void drag(int dy) {
        View ptr = view.findViewById(R.id.refreshable_view);
        // Presses at y 200, moves 30 pixels in dy's direction, then moves to 200 + dy and lifts
        // there. For example, drag(300) gives 200, 230, 500, up at 500.
        long t = SystemClock.uptimeMillis();
        int y = 200;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + Integer.signum(dy) * 30, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Scrolls the list to its top (dir -1) or end (1) and pulls that way. */
    public void pull(int dir) {
        // Scrolls by one list height per step, at most 100 steps, while the list can still scroll
        // that way. Then it drags the opposite way: dir 1 (end) drags -300, a finger moving up,
        // and dir -1 drags 300 down.
        for (int i = 0; i < 100 && list.canScrollVertically(dir); i++) {
            list.scrollListBy(dir * list.getHeight());
        }
        drag(-dir * 300);
    }

    /** Scrolls to the list's end and pulls up, each time its reply has come, until a toast shows; returns the pages added. */
    public int pullUpToEnd() throws Exception {
        // At most 10 rounds, ending at the first toast. Each round notes the row count, pulls up,
        // waits for a toast or more rows, and counts a page only if rows were added. For example,
        // 10 rows grow to 11 on the first pull (pages 1), and the next pull toasts, ending the
        // loop.
        int pages = 0;
        ShadowToast.reset();
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            final int shown = list.getAdapter().getCount();
            pull(1);
            Idle.until(() -> ShadowToast.getTextOfLatestToast() != null || list.getAdapter().getCount() > shown);
            pages += list.getAdapter().getCount() > shown ? 1 : 0;
        }
        return pages;
    }

    /**
     * A new user submits count items to the stand-in through path (user/archive/save-venue or
     * save-events) in the given city; nameKey gets a unique name ending in its number. Returns the names.
     */
    public static List<String> submit(String path, String cityId, int count, String nameKey, String... keysAndValues)
            throws Exception {
        ApiStandIn.start();
        // The user name comes from nanoTime mod 1e9, so repeated calls register different users.
        // Item names are "<user> item <n>", starting at 1.
        String user = "tabs" + System.nanoTime() % 1000000000L;
        ArrayMap<String, String> p = new ArrayMap<String, String>();
        p.put("username", user);
        p.put("email", user + "@example.com");
        p.put("passwd", "secret99");
        p.put("repasswd", "secret99");
        // Registration is a blocking post. Its reply's body.token is kept in the same map, so
        // every later post sends it.
        p.put("token", new JSONObject(OKHttpClientManager.postString("https://api.app.example/user/account/register", p))
                .getJSONObject("body").getString("token"));
        p.put("city_id", cityId);
        p.put("sd_city_id", cityId);
        // Extra keys and values are read in pairs. A key that is already set, such as city_id, is
        // replaced. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            // The same map is reused for every item. Only nameKey changes between posts.
            p.put(nameKey, user + " item " + i);
            OKHttpClientManager.postString("https://api.app.example/" + path, p);
            names.add(user + " item " + i);
        }
        return names;
    }
}
