/*
 * Tests the Directory tab of MainActivity through the Tabs helper. Covered are paging by pulling
 * up until "No more information", reloading the first page by pulling down, and the links a row
 * and its banner open. Also covered: the category and region popups, filters reset on returning to
 * the tab, filters cleared on a city change, and what a failed reply leaves on screen. The last
 * test starts offline to show that popups tapped before any reply fill once rows arrive. The venue
 * names asserted are those ApiStandIn serves for the cities used.
 */
package com.torvibex.home.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.home.Tabs;
import com.torvibex.util.CacheSqliteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryFragmentTest {

    @Test
    public void venuesPageOnPullUpUntilNoMore_pullDownReloads_rowAndBannerOpenLinks() throws Exception {
        // Submits 11 venues in city 3 before the tab opens, so they exist when paging runs. The
        // tab first shows 10 rows, so at least one more page must follow before the end toast.
        List<String> mine = Tabs.submit("user/archive/save-venue", "3", 11, "entitle", "type_id", "23", "region", "31");
        Tabs tab = new Tabs("3", R.id.itv_directory, DirectoryFragment.class);
        assertEquals(10, tab.list.getAdapter().getCount());
        assertEquals("Canton Dim Sum Hall", tab.names().get(0));

        assertTrue(tab.pullUpToEnd() >= 1);
        assertTrue(tab.names().containsAll(mine));
        assertEquals("No more information", ShadowToast.getTextOfLatestToast());

        // Scrolls to the top and pulls down. The reload brings the list back to exactly one page
        // of 10 rows, and scrollY 0 shows the pull header closed again.
        tab.pull(-1);
        Idle.until(() -> tab.list.getAdapter().getCount() == 10);
        assertEquals(10, tab.list.getAdapter().getCount());
        assertEquals(0, tab.view.findViewById(R.id.refreshable_view).getScrollY());

        // The first child holds both rl_store and a banner. Each opens a MyWebViewActivity with a
        // venue URL.
        View row = tab.list.getChildAt(0);
        row.findViewById(R.id.rl_store).performClick();
        assertEquals("https://www.metroguide.example/view/venue/1009",
                shadowOf(tab.activity).getNextStartedActivity().getStringExtra("webview_url"));
        ((ViewPager) ((ViewGroup) row.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://www.metroguide.example/view/venue/1006",
                shadowOf(tab.activity).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void categoryAndRegionPopupsFilter_tabReturnResets_cityChangeClears() throws Exception {
        Tabs tab = new Tabs("1", R.id.itv_directory, DirectoryFragment.class);
        List<String> all = tab.names();
        assertTrue(all.containsAll(Arrays.asList("Jade Dumpling House", "Trattoria Sole", "The Old Anchor Pub")));

        // The region text takes the chosen label, and venues in other regions drop out.
        tab.filter(R.id.tv_region, R.id.lv_region, "Xuhui");
        Idle.until(() -> !tab.names().contains("Jade Dumpling House"));
        assertEquals("Xuhui", tab.text(R.id.tv_region));
        assertTrue(tab.names().containsAll(Arrays.asList("Trattoria Sole", "The Old Anchor Pub")));

        // Two labels: the second is picked from the popup after "Bars" is tapped. The category
        // text shows the last one, and only the pub remains.
        tab.filter(R.id.tv_category, R.id.lv_category, "Bars", "Pubs");
        Idle.until(() -> !tab.names().contains("Trattoria Sole"));
        assertEquals("Pubs", tab.text(R.id.tv_category));
        assertEquals(Arrays.asList("The Old Anchor Pub"), tab.names());

        // Choosing "All" puts the category text back to "Category".
        tab.filter(R.id.tv_category, R.id.lv_category, "All");
        Idle.until(() -> tab.names().contains("Trattoria Sole"));
        assertEquals("Category", tab.text(R.id.tv_category));

        // Nearby, then Within 500m, leaves one row whose tv_name is empty.
        tab.filter(R.id.tv_region, R.id.lv_region, "Nearby", "Within 500m");
        Idle.until(() -> tab.list.getAdapter().getCount() == 1);
        assertEquals("Within 500m", tab.text(R.id.tv_region));
        assertEquals(Arrays.asList(""), tab.names());

        // Leaving for the Events tab and coming back clears the filters: the region text reads
        // "Region" and the names match the unfiltered list.
        tab.activity.findViewById(R.id.itv_events).performClick();
        Idle.until(() -> true);
        tab.activity.findViewById(R.id.itv_directory).performClick();
        Idle.until(() -> tab.names().equals(all));
        assertEquals("Region", tab.text(R.id.tv_region));
        assertEquals(all, tab.names());

        // With Shopping applied, changeCity(1) clears the category filter and loads the other
        // city's venues. The first city's shopping venue is then absent.
        tab.filter(R.id.tv_category, R.id.lv_category, "Shopping");
        Idle.until(() -> tab.list.getAdapter().getCount() < all.size());
        tab.changeCity(1);
        Idle.until(() -> tab.names().contains("Peking Duck Court"));
        assertEquals("Category", tab.text(R.id.tv_category));
        assertTrue(tab.names().containsAll(Arrays.asList("Peking Duck Court", "Hutong Cocktail Club")));
        assertTrue(!tab.names().contains("Riverside Mall"));

        tab.filter(R.id.tv_region, R.id.lv_region, "Chaoyang");
        Idle.until(() -> !tab.names().contains("Hutong Cocktail Club"));
        assertTrue(tab.names().contains("Peking Duck Court"));
    }

    @Test
    public void failedReplyToastsBusyKeepsRowsAndClosesHeader_nextPullDownLoadsWithFilterKept() throws Exception {
        Tabs tab = new Tabs("1", R.id.itv_directory, DirectoryFragment.class);
        List<String> all = tab.names();
        // Clears the cache and sets the active network to null, keeping the old NetworkInfo to
        // restore before the final pull.
        CacheSqliteHelper.getInstance(RuntimeEnvironment.getApplication()).clearCache();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);

        // The failed reload shows the busy toast, keeps the rows already shown and closes the pull
        // header.
        tab.pull(-1);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server is busy, please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(all, tab.names());
        assertEquals(0, tab.view.findViewById(R.id.refreshable_view).getScrollY());

        ShadowToast.reset();
        // While offline, picking Shopping changes the label but not the rows, and shows a toast
        // again.
        tab.filter(R.id.tv_category, R.id.lv_category, "Shopping");
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Shopping", tab.text(R.id.tv_category));
        assertEquals(all, tab.names());

        // With the network back, a pull down reloads with Shopping still applied, leaving only
        // Riverside Mall.
        shadowOf(manager).setActiveNetworkInfo(network);
        tab.pull(-1);
        Idle.until(() -> tab.list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Riverside Mall"), tab.names());
    }

    @Test
    public void popupsTappedBeforeTheFirstReplyFillWhenItComes() throws Exception {
        final View tab = Tabs.offline(R.id.itv_directory, DirectoryFragment.class);
        // Offline with an empty cache, both popups have no rows; their summed count is 0.
        assertEquals(0, Tabs.popupList(tab, R.id.tv_category, R.id.lv_category).getAdapter().getCount()
                + Tabs.popupList(tab, R.id.tv_region, R.id.lv_region).getAdapter().getCount());
        // Once the network is back and the list has rows, both popups have rows too.
        Tabs.onlinePullDown(tab);
        Idle.until(() -> ((ListView) tab.findViewById(R.id.lv_home)).getAdapter().getCount() > 0);
        assertTrue(Tabs.popupList(tab, R.id.tv_category, R.id.lv_category).getAdapter().getCount() > 0);
        assertTrue(Tabs.popupList(tab, R.id.tv_region, R.id.lv_region).getAdapter().getCount() > 0);
    }
}
