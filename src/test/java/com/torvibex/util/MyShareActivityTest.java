/*
 * Exercises the share screen with the extras the web view passes: a text, the page link and the
 * logo flag. SMS, email and WhatsApp are checked through the intents they start once matching apps
 * are registered with Robolectric's package manager, and Facebook through the activity its SDK
 * opens. Twitter is checked with a saved expired token, where the share must fail, and with no
 * token, where sign-in runs through the browser and a callback Uri before the post succeeds.
 * Toasts report each outcome, so click clears them and waits for a new one.
 */
package com.torvibex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.message.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import twitter4j.auth.AccessToken;

/**
 * The share screen as the web view opens it (text, page link, the app's logo).
 */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    private static final String PAGE = "https://www.metroguide.example/view/event/2001";

    /**
     * The Robolectric application, used to build intents, reach the package manager and read
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    private ActivityController<MyShareActivity> open() {
        // PAGE as the target URL is the link each share text below must contain.
        Intent intent = new Intent(app, MyShareActivity.class).putExtra("share_type", 2)
                .putExtra("share_text", "Friday Jazz").putExtra("share_uselogo", true)
                .putExtra("share_targeturl", PAGE);
        return Robolectric.buildActivity(MyShareActivity.class, intent).setup();
    }

    /** An installed app that takes the intents of this action and, if given, scheme or type. */
    private void install(String pkg, String action, String scheme, String type) throws Exception {
        // The activity is named pkg plus .Share; the default category is added because implicit
        // intents only resolve to activities whose filter carries it.
        ComponentName app = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity must be known to the package manager before a filter can be added for it,
        // so these two calls stay in this order.
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private Intent click(MyShareActivity activity, int button) throws Exception {
        // Clearing toasts first means the wait below ends only on a toast from this click, not one
        // left from an earlier share.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Gives null when the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void smsEmailAndWhatsAppGoThroughTheirIntents() throws Exception {
        MyShareActivity activity = open().get();
        // With no app registered to take the WhatsApp intent, nothing starts and the share reports
        // failure.
        assertEquals(null, click(activity, R.id.whatapp));
        assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());

        install("com.android.mms", Intent.ACTION_SENDTO, "smsto", null);
        install("com.android.email", Intent.ACTION_SENDTO, "mailto", null);
        install("com.whatsapp", Intent.ACTION_SEND, null, "text/plain");

        Intent sms = click(activity, R.id.sms);
        // The SMS intent names no recipient; the text travels in sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(PAGE));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        Intent email = click(activity, R.id.email);
        assertEquals("mailto:", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));

        Intent whatsApp = click(activity, R.id.whatapp);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // WhatsApp is targeted by package, and the share text and link are joined by one space.
        assertEquals("Friday Jazz " + PAGE, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookOpensItsShareDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        MyShareActivity activity = open().get();
        activity.findViewById(R.id.facebook).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The test expects the click to start the SDK's FacebookActivity.
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
    }

    @Test
    public void shareBoardTwitterWithAnExpiredTokenReportsTheFailure() throws Exception {
        MyShareActivity activity = open().get();
        // With a token saved, the click posts straight away instead of opening the browser
        // sign-in, and that post is expected to fail.
        MySharedPreferences.getInstance().saveAccessToken(activity, new AccessToken("7-expired", "secret"));
        final List<Object> results = new ArrayList<Object>();
        // Messages sent back by UMShareUtil are recorded as what:obj on the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what + ":" + msg.obj);
            }
        };
        new UMShareUtil(activity, "Friday Jazz", null, PAGE, handler, null, "thats://twitter").open();
        // Clicks the item at index 3 of the share board's dialog list, which this test takes as
        // Twitter.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        Idle.until(() -> !results.isEmpty());
        // Exactly one message is expected: SHARE_RESULT with obj 0.
        assertEquals("[" + MessageType.SHARE_RESULT + ":0]", results.toString());
    }

    @Test
    public void twitterWithAnExpiredTokenSaysTheShareFailed() throws Exception {
        MyShareActivity activity = open().get();
        MySharedPreferences.getInstance().saveAccessToken(activity, new AccessToken("7-expired", "secret"));
        click(activity, R.id.twitter);
        assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        // The latest dialog must be closed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twitterSignsInThroughTheBrowserThenPosts() throws Exception {
        ActivityController<MyShareActivity> controller = open();
        controller.get().findViewById(R.id.twitter).performClick();
        // With no token saved, the click starts the browser; peek leaves the intent queued for the
        // read below.
        Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // the browser shows the sign-in page, which sends it back to the app's callback
        HttpURLConnection signIn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the Location header holding the app's callback Uri can be
        // read; following it would try to load a thats: URL.
        signIn.setInstanceFollowRedirects(false);
        Uri callback = Uri.parse(signIn.getHeaderField("Location"));
        assertEquals("thats", callback.getScheme());
        // Delivers the callback to the running screen as a new intent, as the browser would, which
        // completes sign-in and then posts.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // signed in: the next share posts at once
        ShadowToast.reset();
        MyShareActivity again = open().get();
        again.findViewById(R.id.twitter).performClick();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The browser intent was already taken from the queue above, so null here shows that the
        // second share started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
