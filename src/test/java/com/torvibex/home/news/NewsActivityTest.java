/*
 * Robolectric tests of NewsActivity, the article list opened from home row 0 or from a guide
 * category intent. The first test pages past ten articles, switches category through the
 * horizontal bar, opens a row's link, reaches that category's end, then opens search and goes
 * back. The second shows that an unknown guide category keeps the intent's title, lists nothing
 * and toasts the busy message. The third checks which instance the static mContext field holds
 * after two instances overlap.
 */
package com.torvibex.home.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.home.Views;
import com.torvibex.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Before
    public void start() throws Exception {
        Views.start("3");
    }

    @Test
    public void newsPagesArticlesReloadsByCategoryOpensRowsSearchesAndGoesBack() throws Exception {
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, Views.homeRow(0)).setup().get();
        ListView list = Views.firstPage(activity);
        assertEquals("News", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(Views.texts(list.getAdapter().getView(1, null, list)).contains("Huacheng Square Update"));

        // One pull adds two rows, taking the count from 10 to 12.
        Views.pullUpAtEnd(activity, list, 12);
        assertTrue(Views.texts(list.getAdapter().getView(11, null, list)).contains("Cantonese Food Fair"));

        RecyclerView bar = (RecyclerView) activity.findViewById(R.id.recyclerview_horizontal);
        // The RecyclerView has children only after layout, so the activity is laid out before the
        // bar's second item is read.
        Views.layout(activity);
        assertEquals("Food News", Views.texts(bar.getChildAt(1)).get(0));
        // Tapping that item reloads the list with only its category, leaving one row.
        bar.getChildAt(1).performClick();
        Idle.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(Views.texts(row).contains("Cantonese Food Fair"));
        row.findViewById(R.id.rl_store).performClick();
        assertEquals("https://www.metroguide.example/view/article/3112",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

        // That category has nothing more, so the pull keeps one row and shows the end-of-list
        // toast.
        Views.pullUpAtEnd(activity, list, 1);
        assertEquals(activity.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuideCategoryTheServerDoesNotKnowShowsTheFailureUnderItsTitle() throws Exception {
        // The intent carries a title, activity_type 3 and a cat_id the server does not know. The
        // wait ends at the first toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("title", "Old Guides").putExtra("activity_type", 3).putExtra("cat_id", "799");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.server_is_busy), ShadowToast.getTextOfLatestToast());
        assertEquals("Old Guides", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_home)).getAdapter().getCount());
    }

    @Test
    public void aSecondScreenFinishedIsLetGoWhenTheFirstComesBack() throws Exception {
        Intent intent = Views.homeRow(0);
        // Both instances are set up and paused. After the first resumes and the second is stopped
        // and destroyed, mContext must still hold the first, so the second's teardown neither
        // clears nor replaces it.
        ActivityController<NewsActivity> first = Robolectric.buildActivity(NewsActivity.class, intent).setup().pause();
        ActivityController<NewsActivity> second = Robolectric.buildActivity(NewsActivity.class, intent).setup().pause();
        first.resume();
        second.stop().destroy();
        assertSame(first.get(), ReflectionHelpers.getStaticField(NewsActivity.class, "mContext"));
    }
}
