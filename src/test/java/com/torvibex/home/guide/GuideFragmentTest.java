/*
 * Robolectric tests of the guide tab in MainActivity. Once the tab's fragment is found under its
 * class name as tag, both tests wait for the list to hold two rows. The first checks the banner's
 * title and link, and a category row that opens NewsActivity with its title and articles. The
 * second delivers a refresh reply with an empty category list and checks that the two rows already
 * shown stay openable.
 */
package com.torvibex.home.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.bean.CatInfo;
import com.torvibex.home.Views;
import com.torvibex.home.news.NewsActivity;
import com.torvibex.message.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

    @Before
    public void start() throws Exception {
        Views.start(null);
    }

    @Test
    public void guideTabShowsBannerAndCategoriesThatOpenTheirLinkAndGuideList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.itv_guide).performClick();
        // The test waits for the tagged fragment before the second tap, so that tap lands on a tab
        // that is already shown.
        Idle.until(() -> main.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getName()) != null);
        // A second tap on the tab already shown changes nothing.
        main.findViewById(R.id.itv_guide).performClick();
        // Exactly one GuideFragment among the manager's fragments shows the second tap added none.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GuideFragment).count());
        View guide = main.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getName()).getView();
        final ListView list = (ListView) guide.findViewById(R.id.lv_home);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        View banner = guide.findViewById(R.id.banner);
        assertTrue(Views.texts(banner).contains("Jing'an in a Day"));

        // Tapping the banner's first ImageView starts the web view intent for the banner article.
        Views.first(banner, android.widget.ImageView.class).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.metroguide.example/view/article/3009", link.getStringExtra("webview_url"));

        // Row 1 starts NewsActivity. Built from that intent, the screen shows the category title,
        // hides the horizontal category bar and lists one article.
        shadowOf(list).performItemClick(1);
        Intent news = shadowOf(main).getNextStartedActivity();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
        ListView articles = Views.firstPage(activity);
        assertEquals("Family Guides", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview_horizontal).getVisibility());
        assertEquals(1, articles.getAdapter().getCount());
        assertTrue(Views.texts(articles.getAdapter().getView(0, null, articles)).contains("Rainy Days with Kids"));
    }

    @Test
    public void aRefreshWithNoCategoriesKeepsTheShownRowsOpenable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.itv_guide).performClick();
        Idle.until(() -> main.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getName()) != null);
        GuideFragment guide = (GuideFragment) main.getSupportFragmentManager().findFragmentByTag(GuideFragment.class.getName());
        final ListView list = (ListView) guide.getView().findViewById(R.id.lv_home);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        // The reply holds "1" at key 0 and, at key 2, a GuideHome whose root category list is
        // empty. It is posted to the fragment's private mHandler as REQUIRE_DATA_FINISHED with
        // first argument 26. The adapter must keep its two rows, and row 1 must still open "Family
        // Guides".
        GuideHome empty = new GuideHome();
        empty.setRootCatInfo(new ArrayList<CatInfo>());
        SparseArray<Object> reply = new SparseArray<Object>();
        reply.put(0, "1");
        reply.put(2, empty);
        ((Handler) ReflectionHelpers.getField(guide, "mHandler")).obtainMessage(MessageType.REQUIRE_DATA_FINISHED, 26, 0, reply).sendToTarget();
        Idle.until(() -> true);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("Family Guides", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
    }
}
