/*
 * Tests ThatsInterface.goToMap as a venue page calls it. With no map app installed it only shows a
 * toast. With map apps installed it shows a chooser dialog whose rows start route intents from the
 * position saved in MySharedPreferences to the page's coordinates. fromPage runs each bridge call
 * on its own HandlerThread and blocks until the call ends, so the toast and dialog asserts read
 * finished work.
 */
package com.torvibex.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebView;

import com.torvibex.R;
import com.torvibex.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThatsInterfaceTest {

    /** Runs a page's call the way the WebView does, on its JavaBridge thread. */
    private static void fromPage(Runnable call) throws Exception {
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        final CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down in finally, so a call that throws still releases the wait.
        new Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } finally {
                done.countDown();
            }
        });
        // A call that does not finish within 10 seconds fails the test instead of blocking it.
        // quit then stops this call's looper; each call gets a new thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        bridge.quit();
    }

    @Test
    public void directionsFromAVenuePageOfferTheInstalledMapAppsAndRouteFromTheSavedPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This saved position is the route's start: 31.2271 turns up as slat and as the first half
        // of saddr, and 121.4596 as slon.
        MySharedPreferences.getInstance().setMyLatitude(app, 31.2271);
        MySharedPreferences.getInstance().setMyLongitude(app, 121.4596);
        Intent page = new Intent(app, MyWebViewActivity.class).putExtra("webview_url", "https://www.metroguide.example/view/venue/1001");
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page).setup().get();
        final ThatsInterface js = (ThatsInterface) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("thats");

        // goToMap takes longitude first, then latitude: "121.455" comes out as dlon and "31.229"
        // as dlat. The name "Jade" becomes dname.
        fromPage(() -> js.goToMap("121.455", "31.229", "Jade"));
        assertEquals("There is no alternative map", ShadowToast.getTextOfLatestToast());

        // Registers both packages with the shadow PackageManager. The same call as before now
        // finds map apps and opens the chooser instead of toasting.
        for (String name : new String[] {"com.autonavi.minimap", "com.google.android.apps.maps"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        fromPage(() -> js.goToMap("121.455", "31.229", "Jade"));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());

        chooser.findViewById(R.id.ll_gaode_map).performClick();
        Intent gaode = shadowOf(web).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // The Gaode intent is addressed to its package and carries the saved start, then the
        // page's destination, in the order checked here.
        assertTrue(gaode.getDataString(), gaode.getDataString().contains("&slat=31.2271&slon=121.4596&sname=我的位置&dlat=31.229&dlon=121.455&dname=Jade&"));
        View google = chooser.findViewById(R.id.ll_google_map);
        // With the Google Maps package installed, its row is visible. Tapping it starts a URL with
        // saddr as saved latitude,longitude and daddr as the page's latitude,longitude.
        assertEquals(View.VISIBLE, google.getVisibility());
        google.performClick();
        assertEquals("http://ditu.google.cn/maps?f=d&source=s_d&saddr=31.2271,121.4596&daddr=31.229,121.455&hl=en",
                shadowOf(web).getNextStartedActivity().getDataString());
    }
}
