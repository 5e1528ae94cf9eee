/*
 * Robolectric tests that start MyWebViewActivity with a URL and a type in its Intent extras. They
 * check how it routes links, drives its title bar and text controls, handles full-screen video and
 * answers calls from the page's script bridge. Each test builds a fresh activity with open() and
 * reads the WebView through its Robolectric shadow. Screens the activity launches are read, one at
 * a time, from the application's queue of started intents via nextStarted(). startServer runs
 * before every test, so ApiStandIn answers and app start-up has finished before any activity is
 * built.
 */
package com.torvibex.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MyApplicationTest;
import com.torvibex.R;
import com.torvibex.home.gallery.PhotoWallActivity;
import com.torvibex.search.SearchActivity;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {

    /**
     * Every activity in these tests loads this URL. Its host is the one whose links the first test
     * expects to stay inside the app.
     */
    private static final String PAGE = "https://www.metroguide.example/view/gallery/4001";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: ApiStandIn.start, then awaitAppInit. Requests an activity sends while
     * it is being created therefore find a server and a finished app start.
     */
    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and
     * WebView clients exist when it is returned. Type 0 is used for an ordinary page; type 9 is
     * checked to give a "Comments" title with ll_title hidden.
     */
    private MyWebViewActivity open(String url, int type) {
        Intent intent = new Intent(app, MyWebViewActivity.class).putExtra("webview_url", url)
                .putExtra("webview_type", type);
        return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
    }

    private ShadowWebView web(MyWebViewActivity activity) {
        // Finds R.id.webview again on each call, so the shadow read is always that activity's
        // current WebView.
        return shadowOf((MyWebView) activity.findViewById(R.id.webview));
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the oldest queued intent, so each call consumes one
        // launch. It returns null when nothing was started. Calls must follow the launches in
        // order, or later asserts read the wrong intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ownLinksOpenInAppOthersInBrowserTelDials() {
        MyWebViewActivity activity = open(PAGE, 0);
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        MyWebView view = (MyWebView) activity.findViewById(R.id.webview);
        // Calls the client's override directly, as the WebView would when the page navigates. A
        // link on PAGE's host must start a new MyWebViewActivity carrying that URL rather than
        // load in place.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.metroguide.example/view/article/3001");
        Intent inApp = nextStarted();
        assertEquals(MyWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://www.metroguide.example/view/article/3001", inApp.getStringExtra("webview_url"));

        // A link to another host is handed out as ACTION_VIEW.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/b");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // The app's host appears here only in the query string, and the link still goes out as
        // ACTION_VIEW. Only the host decides what counts as an own link.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/gallery?s=www.metroguide.example");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // A tel: link gives ACTION_DIAL, not ACTION_VIEW.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "tel:02112345678");
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    @Test
    public void titleBackTextControlsAndFullScreenVideo() {
        MyWebViewActivity comments = open(PAGE, 9);
        assertEquals("Comments", ((TextView) comments.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, comments.findViewById(R.id.ll_title).getVisibility());

        MyWebViewActivity activity = open(PAGE, 0);
        // Two history entries leave the WebView something to go back to. Back must then call
        // goBack once and must not finish the activity.
        web(activity).pushEntryToHistory("https://www.metroguide.example/view/article/3001");
        web(activity).pushEntryToHistory(PAGE);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(1, web(activity).getGoBackInvocations());

        // iv_textsize reveals ll_control. Each control button loads a javascript: URL, so the last
        // loaded URL shows which page function the button called.
        activity.findViewById(R.id.iv_textsize).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_control).getVisibility());
        activity.findViewById(R.id.iv_text_up).performClick();
        assertEquals("javascript:maginifyFontSize()", web(activity).getLastLoadedUrl());
        activity.findViewById(R.id.iv_distance_down).performClick();
        assertEquals("javascript:narrowLine()", web(activity).getLastLoadedUrl());

        WebChromeClient chrome = web(activity).getWebChromeClient();
        View video = new View(activity);
        // Calls onShowCustomView with a plain View and a callback that does nothing, as a page's
        // video going full screen would. The activity must show video_fullView and request
        // landscape.
        chrome.onShowCustomView(video, () -> { });
        FrameLayout full = (FrameLayout) activity.findViewById(R.id.video_fullView);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Back while in full screen must leave full screen first, hiding video_fullView again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, full.getVisibility());
    }

    @Test
    public void scriptBridgeFillsTitleBarSharesFavouritesAndOpensScreens() throws Exception {
        // Sends alice's credentials through MyApplicationTest.request and marks the config as
        // logged in. Later, getUserToken is expected to be non-empty, and the favourite taps run
        // as a logged-in user.
        MyApplicationTest.request(3, "username", "alice", "passwd", "alice123", "is_keep_sign", true);
        MyConfig.setLogined(true);
        MyWebViewActivity activity = open(PAGE, 0);
        // The page's script reaches this object under the name "thats". The test calls its methods
        // directly, as the script would.
        ThatsInterface page = (ThatsInterface) web(activity).getJavascriptInterface("thats");

        // The first argument is the comment count. "120" shows as "99+", so counts above 99 are
        // capped. With the second argument "1" the favourite icon starts selected. "4" and "4001"
        // later reappear in the comment URL.
        page.commentAndfavorite("120", "1", "4", "4001");
        page.sharingData("Ink and Light", PAGE, "https://api.app.example/img/gallery/4001.png");
        // The title bar is filled asynchronously, so the test waits for text before reading it.
        Idle.until(() -> ((TextView) activity.findViewById(R.id.tv_commentnum)).getText().length() > 0);
        assertEquals("99+", ((TextView) activity.findViewById(R.id.tv_commentnum)).getText().toString());
        View favourite = activity.findViewById(R.id.iv_collection);
        assertTrue(favourite.isSelected());

        // Each tap toggles the favourite through a request. The test waits for the selected state
        // to flip before reading that request's toast.
        favourite.performClick();
        Idle.until(() -> !favourite.isSelected());
        assertEquals("Cancel collection success！", ShadowToast.getTextOfLatestToast());
        favourite.performClick();
        Idle.until(favourite::isSelected);
        assertEquals("Collect success！", ShadowToast.getTextOfLatestToast());

        // Sharing passes on the title and the URL given to sharingData.
        activity.findViewById(R.id.iv_share).performClick();
        Intent share = nextStarted();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Ink and Light", share.getStringExtra("share_text"));
        assertEquals(PAGE, share.getStringExtra("share_targeturl"));

        activity.findViewById(R.id.iv_comment).performClick();
        // The comment screen's URL carries the third and fourth arguments of commentAndfavorite as
        // type_id and target_id.
        assertTrue(nextStarted().getStringExtra("webview_url").contains("type_id=4&target_id=4001"));

        assertTrue(page.getUserToken().length() > 0);
        ((MyWebView) activity.findViewById(R.id.webview)).cbUrid("onUrid");
        assertEquals("javascript:onUrid('" + MyConfig.getUserId(activity) + "')", web(activity).getLastLoadedUrl());
        // goSearch passes the keyword to SearchActivity as the "key" extra. goGallery opens
        // PhotoWallActivity.
        page.goSearch("3", "jazz");
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("jazz", search.getStringExtra("key"));
        page.goGallery("4", "4001");
        assertEquals(PhotoWallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
