/*
 * Robolectric tests of the around-me screen, reached the way a user reaches it. The user clicks
 * the drawer entry of MainActivity, the test builds the activity from the intent that click
 * started, then waits for the category list to fill. The map tests reuse openFromDrawer and tap to
 * reach MyMapActivity with real extras. One test checks the listed categories, which screen showed
 * the progress dialog and the intent a row starts. The other removes the network and the cache and
 * expects a toast with an empty list.
 */
package com.torvibex.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.bean.CatInfo;
import com.torvibex.util.CacheSqliteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AroundMeActivityTest {

    @Before
    public void startServer() throws Exception {
        // Every test needs ApiStandIn running and the app initialised, because the category list
        // is loaded from it when the screen is created.
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /** Around me as the drawer opens it, once its categories are listed. */
    static AroundMeActivity openFromDrawer() throws Exception {
        // setup() runs create, start and resume, so the drawer views exist and respond before the
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_around_me).performClick();
        // getNextStartedActivity removes the intent MainActivity queued, so the screen is built
        // exactly as the drawer launched it, extras included.
        AroundMeActivity around = Robolectric.buildActivity(AroundMeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView lv = (ListView) around.findViewById(R.id.lv);
        // Categories arrive asynchronously; returning before a row exists would leave callers
        // tapping an empty list.
        Idle.until(() -> lv.getAdapter().getCount() > 0);
        return around;
    }

    /** Taps the row of the named category and gives the screen it starts. */
    static Intent tap(AroundMeActivity around, String category) {
        ListView lv = (ListView) around.findViewById(R.id.lv);
        // There is no break: every row whose name matches is clicked, but only the first intent
        // queued is returned. A name matching nothing returns null.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (category.equals(((CatInfo) lv.getAdapter().getItem(i)).getCatename())) {
                shadowOf(lv).performItemClick(i);
            }
        }
        return shadowOf(around).getNextStartedActivity();
    }

    @Test
    public void listsVenueCategoriesAndOpensTheMapOfOne() throws Exception {
        AroundMeActivity around = openFromDrawer();
        // A dialog's context is a wrapper; unwrapping it shows the progress dialog was shown by
        // this screen.
        assertSame(around, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        ListView lv = (ListView) around.findViewById(R.id.lv);
        // ListView children exist only after layout; populateItems lays them out so getChildAt can
        // read each row's title.
        shadowOf(lv).populateItems();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Restaurants", "Bars", "Shopping"), rows);

        Intent map = tap(around, "Bars");
        assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("22", map.getStringExtra("aroundme_id"));
        // only_map is read with a default of true, so the assertion only passes if the row really
        // put false in the intent.
        assertFalse(map.getBooleanExtra("only_map", true));
        // Building the map screen from the tapped row's intent checks that the category name
        // reaches its title.
        MyMapActivity shown = Robolectric.buildActivity(MyMapActivity.class, map).setup().get();
        assertEquals("Bars", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void offlineWithNothingCachedToastsServerBusyAndListsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache is cleared first so that no stored categories can fill the list without a
        // network.
        CacheSqliteHelper.getInstance(app).clearCache();
        // A null active network is set before the screen is created, so its first load already
        // runs offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AroundMeActivity around = Robolectric.buildActivity(AroundMeActivity.class).setup().get();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.server_is_busy), ShadowToast.getTextOfLatestToast());
        // The adapter exists but holds no rows, since nothing came from the network or the cache.
        assertEquals(0, ((ListView) around.findViewById(R.id.lv)).getAdapter().getCount());
    }
}
