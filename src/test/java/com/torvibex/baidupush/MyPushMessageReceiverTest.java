/*
 * Tests Baidu push handling end to end under Robolectric. Opening MainActivity registers version
 * and city tags, which PushServerStandIn records as a JSON array in the "pushservice_standin"
 * preferences. The tests read those tags back, then push messages and notifications through
 * PushServerStandIn and tap them. A tap must lead to MainActivity, and when the payload carries a
 * url, on to MyWebViewActivity loading it. openMain must run first, because it starts ApiStandIn,
 * waits for app init and resets BaiduPushTagManager before the activity exists.
 */
package com.torvibex.baidupush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushServerStandIn;
import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.bean.PushInfo;
import com.torvibex.util.MySharedPreferences;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Push from MainActivity's start, through the push stand-in, to the notification and its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created anew for every test by openMain, so each test starts with the city tag already set.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        BaiduPushTagManager.free(); // the tag set of this test's app is new, so is what the manager knows of it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the activity is what triggers tag registration, so the tests wait until the
        // city tag has been recorded.
        Idle.until(() -> tags().contains("android_city_"));
    }

    /** The tag set the push stand-in keeps for the app. */
    private String tags() {
        // Returns an empty string when no tags are stored yet, so contains() stays false until the
        // first tag arrives.
        return app.getSharedPreferences("pushservice_standin", 0).getString("tags", "");
    }

    private Set<String> tagSet() throws Exception {
        // Only called after a wait has seen tags, since an empty string is not a valid JSON array.
        JSONArray tags = new JSONArray(tags());
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < tags.length(); i++) {
            set.add(tags.getString(i));
        }
        return set;
    }

    private List<Notification> notifications() {
        ShadowNotificationManager shadow = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        return shadow.getAllNotifications();
    }

    @Test
    public void startSetsCityAndCommonTagsAndACityChangeMovesTheCityTag() throws Exception {
        // The version tag is awaited separately, because openMain only waited for the city tag.
        Idle.until(() -> tags().contains("android_ver_"));
        // Exactly two tags are expected: one for the app version and one for city 1.
        assertEquals(new HashSet<String>(Arrays.asList("android_ver_1.0.3", "android_city_1")), tagSet());
        // The channel id PushServerStandIn stored must be the same one the app saved in
        // MySharedPreferences.
        assertEquals(app.getSharedPreferences("pushservice_standin", 0).getString("channel_id", null),
                MySharedPreferences.getBaiduPushChannelId(app));

        main.findViewById(R.id.tv_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the city label opens a popup window whose list view holds the cities.
        ListView cities = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_city);
        // Position 1 in the list is expected to be Beijing, with city id 2.
        shadowOf(cities).performItemClick(1);
        Idle.until(() -> tags().contains("android_city_2"));
        assertEquals("Beijing", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        // The set holds only two tags, so the old city tag was removed rather than kept alongside
        // the new one.
        assertEquals(new HashSet<String>(Arrays.asList("android_ver_1.0.3", "android_city_2")), tagSet());
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheLinkInTheWebView() throws Exception {
        PushServerStandIn.pushMessage(app, "Night market opens Friday", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size()); // not a JSON message: nothing to show

        String url = "https://www.metroguide.example/article/3007";
        PushServerStandIn.pushMessage(app, "{\"title\":\"Night market\",\"content\":\"Opens Friday\",\"url\":\"" + url + "\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the JSON message produced a notification, so it is the first in the list.
        Notification shown = notifications().get(0);
        assertEquals("Night market", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Opens Friday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts an activity whose intent carries the parsed PushInfo under "PushInfo".
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(url, ((PushInfo) tapped.getSerializableExtra("PushInfo")).getUrl());
        // MainActivity opened with that intent is expected to start MyWebViewActivity itself with
        // the pushed url.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent page = shadowOf(opened).getNextStartedActivity();
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void serviceNotificationTapOpensMainWithThePushInfoItCarries() throws Exception {
        // The custom content is JSON with a url, so its tap should carry a PushInfo.
        PushServerStandIn.pushNotification(app, "Fair", "Family fair on Sunday",
                "{\"url\":\"https://www.metroguide.example/event/2003\"}");
        PushServerStandIn.pushNotification(app, "Fair", "No link", "see the app");
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 is the first notification pushed, the one with the link.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.metroguide.example/event/2003",
                ((PushInfo) shadowOf(app).getNextStartedActivity().getSerializableExtra("PushInfo")).getUrl());

        notifications().get(1).contentIntent.send(); // custom content that is not JSON: MainActivity only
        shadowOf(Looper.getMainLooper()).idle();
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertNull(plain.getSerializableExtra("PushInfo"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, plain).setup().get();
        // Without a PushInfo, MainActivity starts no further activity.
        assertNull(shadowOf(opened).getNextStartedActivity());
    }
}
