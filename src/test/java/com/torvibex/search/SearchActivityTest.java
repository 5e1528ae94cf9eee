/*
 * Robolectric tests of SearchActivity, opened from MainActivity's title bar or from a web page's
 * JavaScript interface. openMain prepares the API and app, stores an empty search history, and
 * waits for the home list to fill before any search screen opens. The helpers are used in a fixed
 * order. pickCategory chooses a category from the popup. search types a keyword, taps and waits
 * for the progress dialog to close. pullUp drags the results list up past its footer to load the
 * next page.
 */
package com.torvibex.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.base.webview.ThatsInterface;
import com.torvibex.util.CacheSqliteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from MainActivity's title bar and from a web page, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // An empty history is stored before each test, so the history checks see only this test's
        // searches.
        CacheSqliteHelper.getInstance(RuntimeEnvironment.getApplication()).putCacheData("searchhistory", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(R.id.lv_home);
        // the apphome reply caches the popular keywords the search screen lists
        Idle.until(() -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());
    }

    private SearchActivity openSearch() {
        main.findViewById(R.id.iv_search).performClick();
        // The search screen is built from the intent MainActivity started, so it gets whatever
        // extras the title bar passes.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void pickCategory(SearchActivity s, int id) {
        s.findViewById(R.id.tv_search_category).performClick();
        // The category choices sit in the most recent popup window, and the item with the given id
        // is clicked there.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
                .performClick();
    }

    /** Types the keyword, taps search and waits until the reply has closed the progress dialog. */
    private static void search(SearchActivity s, String keyword) throws Exception {
        ((EditText) s.findViewById(R.id.et_search_content)).setText(keyword);
        s.findViewById(R.id.iv_search).performClick();
        // The looper is idled first so the click's posted work runs before the wait. The wait also
        // passes when no dialog was ever shown.
        shadowOf(Looper.getMainLooper()).idle();
        Idle.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Scrolls to the end and drags the list up past the footer bar. */
    private static void pullUp(SearchActivity s) throws Exception {
        ((ScrollView) s.findViewById(R.id.sv)).scrollTo(0, 1 << 20);
        View pull = s.findViewById(R.id.refreshable_view);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: down at 400, a move to 370, a move to 0, then
        // up. Together they drag 400 pixels upward at x 10, all at the same time t.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 370},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
        for (float[] m : moves) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 10, m[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the wait in search, this one needs a dialog to exist, since it reads isShowing on
        // it directly.
        Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads a row by child index, so it works only for rows already laid out as children.
     */
    private static String row(ListView list, int position, int textId) {
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    @Test
    public void searchesEachCategoryWithPagingAndToastsAnEmptyKeyword() throws Exception {
        SearchActivity s = openSearch();
        ListView articles = (ListView) s.findViewById(R.id.lv_articles);
        ListView events = (ListView) s.findViewById(R.id.lv_events);

        pickCategory(s, R.id.tv_article);
        assertEquals("Articles", ((TextView) s.findViewById(R.id.tv_search_category)).getText().toString());
        // The keyword has spaces around it. The first page holds 10, one pull adds an 11th, and a
        // second pull keeps 11 and shows the end-of-list toast.
        search(s, " a ");
        assertEquals(10, articles.getAdapter().getCount());
        assertEquals("A Weekend by the Water", row(articles, 0, R.id.tv_title));
        pullUp(s);
        assertEquals(11, articles.getAdapter().getCount());
        pullUp(s);
        assertEquals(11, articles.getAdapter().getCount());
        assertEquals(s.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());

        pickCategory(s, R.id.tv_event);
        // An events search hides the articles list and shows the events list, whose rows keep the
        // name in iv_title.
        search(s, "live music");
        assertEquals(View.GONE, articles.getVisibility());
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals(2, events.getAdapter().getCount());
        assertEquals("Friday Jazz on the Roof", row(events, 0, R.id.iv_title));

        pickCategory(s, R.id.tv_listings);
        // Listings results reuse the articles list.
        search(s, "dumplings");
        assertEquals(View.VISIBLE, articles.getVisibility());
        assertEquals(1, articles.getAdapter().getCount());
        assertEquals("Jade Dumpling House", row(articles, 0, R.id.tv_title));

        // A blank keyword shows a toast and leaves the previous results in place.
        search(s, "   ");
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        assertEquals("Jade Dumpling House", row(articles, 0, R.id.tv_title));
    }

    @Test
    public void loadMoreAfterPickingAnotherCategoryTakesThatCategorysPage() throws Exception {
        SearchActivity s = openSearch();
        pickCategory(s, R.id.tv_article);
        search(s, " a ");
        // Events has no list yet: its (empty) next page replaces the articles and the pull comes to rest
        pickCategory(s, R.id.tv_event);
        // The first pull loads the events page and hides articles, and the second finds nothing
        // more.
        pullUp(s);
        assertEquals(View.GONE, s.findViewById(R.id.lv_articles).getVisibility());
        pullUp(s);
        assertEquals(s.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyKeepsLastFiveNewestFirstAndTapsFillTheBox() throws Exception {
        SearchActivity s = openSearch();
        // "music" is part of an earlier entry and "jazz" comes back: neither may merge entries
        for (String keyword : new String[] {"jazz", "live music", "dumplings", "music", "food", "kids", "jazz"}) {
            search(s, keyword);
        }
        EditText box = (EditText) s.findViewById(R.id.et_search_content);
        // Focusing the box shows the history panel once the main looper has run.
        box.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) s.findViewById(R.id.lv_search_history);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_history).getVisibility());
        // Seven searches leave five entries, newest first. The repeated "jazz" moves to the front
        // instead of appearing twice, which makes "live music" the sixth entry, so it drops off.
        String[] expected = {"jazz", "kids", "food", "music", "dumplings"};
        assertEquals(expected.length, history.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(history, i, R.id.tv_search));
        }
        // Tapping a history row fills the box and puts the cursor at its end, 5 for "music".
        shadowOf(history).performItemClick(3);
        assertEquals("music", box.getText().toString());
        assertEquals(5, box.getSelectionStart());

        // The popular keywords come from the home reply that openMain waited for.
        ListView popular = (ListView) s.findViewById(R.id.lv_popular_search);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_popular_search).getVisibility());
        assertEquals(5, popular.getAdapter().getCount());
        assertEquals("cocktails", row(popular, 2, R.id.tv_search));
        shadowOf(popular).performItemClick(2);
        assertEquals("cocktails", box.getText().toString());
    }

    @Test
    public void resultRowOpensItsLinkAndAWebPageSearchOpensWithChannelAndKey() throws Exception {
        Intent page = new Intent(main, MyWebViewActivity.class).putExtra("webview_url",
                "https://www.metroguide.example/article/3009");
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page).setup().get();
        // The web view exposes an interface named "thats". Its goSearch call starts SearchActivity
        // with a channel and a keyword.
        ThatsInterface js = (ThatsInterface) shadowOf((WebView) web.findViewById(R.id.webview))
                .getJavascriptInterface("thats");

        // Channel "3" selects Events and fills the box. The search itself runs only after the
        // button is tapped.
        js.goSearch("3", "jazz");
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(web).getNextStartedActivity())
                .setup().get();
        assertEquals("Events", ((TextView) s.findViewById(R.id.tv_search_category)).getText().toString());
        assertEquals("jazz", ((EditText) s.findViewById(R.id.et_search_content)).getText().toString());
        s.findViewById(R.id.iv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView events = (ListView) s.findViewById(R.id.lv_events);
        Idle.until(() -> events.getVisibility() == View.VISIBLE);
        // Tapping the first event row opens its event page in the web view.
        shadowOf(events).performItemClick(0);
        Intent opened = shadowOf(s).getNextStartedActivity();
        assertEquals("https://www.metroguide.example/view/event/2001", opened.getStringExtra("webview_url"));

        // a channel that is not a number leaves the default, Listings
        js.goSearch("events", "kids");
        Activity other = Robolectric.buildActivity(SearchActivity.class, shadowOf(web).getNextStartedActivity())
                .setup().get();
        assertEquals("Listings", ((TextView) other.findViewById(R.id.tv_search_category)).getText().toString());
        assertEquals("kids", ((EditText) other.findViewById(R.id.et_search_content)).getText().toString());
    }
}
