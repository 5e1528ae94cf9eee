/*
 * Robolectric test of VideoActivity opened from home row 3 after Views.start("3"). The first page
 * holds 20 videos and one pull adds the last one. That row opens its article link, a further pull
 * toasts that there is no more, and the search and back buttons start SearchActivity and finish
 * the screen.
 */
package com.torvibex.home.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.torvibex.R;
import com.torvibex.home.Views;
import com.torvibex.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void start() throws Exception {
        Views.start("3");
    }

    @Test
    public void videosPageOpenTheirLinkAndStopAtTheLastPage() throws Exception {
        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, Views.homeRow(3)).setup().get();
        ListView list = Views.firstPage(activity);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(Views.texts(list.getAdapter().getView(1, null, list)).contains("Video: Night Market Tour"));

        Views.pullUpAtEnd(activity, list, 21);
        assertTrue(Views.texts(list.getAdapter().getView(20, null, list)).contains("Video: Dim Sum Morning"));
        // The click target is the row's rl view. A row built through getView still starts the
        // link.
        list.getAdapter().getView(20, null, list).findViewById(R.id.rl).performClick();
        assertEquals("https://www.metroguide.example/view/article/3121",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

        // Expecting 21 again means this pull adds nothing, and the end-of-list toast must follow.
        Views.pullUpAtEnd(activity, list, 21);
        assertEquals(activity.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
