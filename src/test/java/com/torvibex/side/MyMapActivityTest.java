/*
 * Robolectric tests of the map screen. It receives location fixes, saves the first usable latitude
 * and centres the camera there, and, when opened for a category, asks for nearby venues and shows
 * them as titled markers. Fixes either go through the shadow LocationManager, so the screen's
 * location client reports them, or straight into onLocationChanged via fix(). A dialog count taken
 * before the fix, compared after settle(), tells whether a venue request started, since that
 * request shows a progress dialog. tap and venueMarkers drive and read the map view.
 */
package com.torvibex.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /** The venue markers on screen (the my-location marker has no title). */
    private static List<Marker> venueMarkers(MapView map) {
        List<Marker> venues = new ArrayList<Marker>();
        // Only markers with a title are kept, so the my-location marker never counts toward the
        // two venues expected.
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getTitle() != null) {
                venues.add(marker);
            }
        }
        return venues;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, as a single gesture must; the up comes 50 ms later,
        // short enough to count as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of main-looper time lets the click and anything it posts run before the caller
        // inspects views.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static AMapLocation fix(double lat, double lng) {
        // The error code is left as constructed; the third test sets one explicitly to make a
        // failed fix.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Runs the main looper for two seconds: a venue request would show the screen's progress dialog. */
    private static void settle() throws InterruptedException {
        // 100 rounds of idle plus a 20 ms sleep give about two seconds of real time, so work
        // finishing on other threads can post back and be run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String savedLatitude() {
        return MySharedPreferences.getInstance().getMyLatitude(app);
    }

    @Test
    public void firstFixShowsNearbyBarsWhoseWindowOpensTheVenuePage() throws Exception {
        Intent bars = AroundMeActivityTest.tap(AroundMeActivityTest.openFromDrawer(), "Bars");
        // Location permissions are granted before setup, so the screen has them when it starts
        // locating.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MyMapActivity> controller = Robolectric.buildActivity(MyMapActivity.class, bars).setup();
        MyMapActivity activity = controller.get();
        final MapView map = (MapView) activity.findViewById(R.id.map);

        // a GPS fix between the two Shanghai bars, given until the location client reports it
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // At most 100 rounds; each feeds a fresh GPS fix, runs a second of looper time and sleeps
        // 50 ms, stopping as soon as a latitude has been saved.
        for (int i = 0; i < 100 && savedLatitude().isEmpty(); i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(31.2189);
            location.setLongitude(121.4539);
            location.setAccuracy(10);
            // New time and elapsed-realtime stamps each round keep every simulated fix current.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        // A 0.01 tolerance accepts the fed 31.2189 however the saved string rounds it.
        assertEquals(31.217, Double.parseDouble(savedLatitude()), 0.01);
        Idle.until(() -> venueMarkers(map).size() == 2);
        assertEquals(2, venueMarkers(map).size());

        Marker pub = null;
        for (Marker marker : venueMarkers(map)) {
            // LatLng equality compares exact coordinates, so only the marker placed at exactly
            // 31.21, 121.457 is picked.
            if (marker.getPosition().equals(new LatLng(31.21, 121.457))) {
                pub = marker;
            }
        }
        // The projection turns the marker's position into view pixels so a touch can reach it; the
        // tap lands 10 pixels above that point.
        Point at = map.getMap().getProjection().toScreenLocation(pub.getPosition());
        tap(map, at.x, at.y - 10);
        TextView name = (TextView) map.findViewById(R.id.tv_name);
        // Two parents up from the name view is the info window's root, which also holds the
        // address, phone and distance views.
        View window = (View) name.getParent().getParent();
        assertEquals("The Old Anchor Pub", name.getText().toString());
        assertEquals("45 Yongkang Road", ((TextView) window.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("021-5555-0105", ((TextView) window.findViewById(R.id.tv_phone)).getText().toString());
        // The distance depends on the fix, so only its form, digits followed by m, is checked.
        assertTrue(((TextView) window.findViewById(R.id.tv_distance)).getText().toString().matches("\\d+m"));

        // A tap 20 pixels inside the window's bottom-left corner clicks the info window, whose
        // launch carries the venue page URL.
        tap(map, window.getLeft() + 20, window.getBottom() - 20);
        assertEquals("https://www.metroguide.example/view/venue/1005",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
        // The screen is taken through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerMapEntryShowsOnlyTheMapAtTheFix() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_map).performClick();
        MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.map);
        // Dialogs already shown are counted so that a new progress dialog after the fix would
        // reveal a venue request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onLocationChanged(fix(31.229, 121.455));
        settle();

        assertEquals("Map", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The saved latitude is compared as a string, matching the fix's digits as given.
        assertEquals("31.229", savedLatitude());
        assertEquals(31.229, map.getMap().getCameraPosition().target.latitude, 1e-4);
        assertEquals("no venue request", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, venueMarkers(map).size());
    }

    @Test
    public void onlyTheFirstGoodFixCounts_errorsSkipped_aFixWestOfGreenwichIsNeitherSavedNorSearched() throws Exception {
        // The same extras a category row sets, so this screen would search for venues once a fix
        // counts.
        Intent intent = new Intent(app, MyMapActivity.class).putExtra("aroundme_id", "22").putExtra("only_map", false);
        MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class, intent).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.map);
        int dialogs = ShadowDialog.getShownDialogs().size();
        AMapLocation failed = fix(31.229, 121.455);
        // Any error code set on the fix marks it failed; the screen must neither save nor use it.
        failed.setErrorCode(12);
        activity.onLocationChanged(failed);
        // This fix, west of Greenwich, is the first good one: the camera moves there, yet nothing
        // is saved or searched, and the later fix at 31.229 is then ignored.
        activity.onLocationChanged(fix(40.7128, -74.006));
        activity.onLocationChanged(fix(31.229, 121.455));
        settle();

        assertEquals("", savedLatitude());
        // Longitude -74.006 shows the camera stayed on the western fix rather than following the
        // later one.
        assertEquals(-74.006, map.getMap().getCameraPosition().target.longitude, 1e-4);
        assertEquals("no venue request", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, venueMarkers(map).size());
    }
}
