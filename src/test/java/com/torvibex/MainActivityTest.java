package com.torvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.base.ui.MyBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity as the launcher opens it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    @Test
    public void startShowsTitleBarTabsAndHomeFromApphome() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) activity.findViewById(R.id.lv_home);
        Idle.until(() -> home.getAdapter() != null && home.getAdapter().getCount() > home.getHeaderViewsCount());

        assertEquals(4, home.getAdapter().getCount() - home.getHeaderViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_titlebar).getVisibility());
        assertEquals("Shanghai", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertTrue(activity.findViewById(R.id.itv_home).isShown());
        assertTrue(activity.findViewById(R.id.itv_guide).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        assertTrue(activity.findViewById(R.id.banner) instanceof MyBanner);
    }
}
