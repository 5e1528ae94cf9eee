/*
 * Robolectric test of the galleries list opened from home row 2 after Views.start("3"). It checks
 * the first page of 10, loads an eleventh row, expects the end-of-list toast on the next pull,
 * then taps a row and checks the photo wall intent.
 */
package com.torvibex.home.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.torvibex.R;
import com.torvibex.home.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void start() throws Exception {
        Views.start("3");
    }

    @Test
    public void galleriesPageToTheLastAndARowOpensItsPhotoWall() throws Exception {
        final GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, Views.homeRow(2)).setup().get();
        ListView list = Views.firstPage(activity);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(Views.texts(list.getAdapter().getView(0, null, list)).contains("Arcade Streets"));

        // Both pulls expect 11 rows. The first adds the one remaining gallery, and the second
        // finds nothing more, so only the toast changes.
        Views.pullUpAtEnd(activity, list, 11);
        assertTrue(Views.texts(list.getAdapter().getView(10, null, list)).contains("Lantern Night"));
        Views.pullUpAtEnd(activity, list, 11);
        assertEquals(activity.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());

        // The first row's intent must carry its gallery id and channel "4" as strings.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_gallery).performClick();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("4011", wall.getStringExtra("id"));
        assertEquals("4", wall.getStringExtra("channel"));
    }
}
