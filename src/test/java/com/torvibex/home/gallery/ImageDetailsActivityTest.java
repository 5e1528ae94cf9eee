/*
 * Robolectric tests of the photo details screen, reached as a user would reach it.
 * PhotoWallActivityTest.wall opens gallery 4001 with three photos, a grid cell is tapped, and the
 * intent that tap starts builds ImageDetailsActivity. One test registers and signs in a fresh
 * account, favourites the gallery from the details screen, then rebuilds the wall to see the same
 * state. The other checks the page labels, the download of an uncached photo, double-tap zoom, the
 * text size and spacing controls, and the share intent.
 */
package com.torvibex.home.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torvibex.Idle;
import com.torvibex.MyApplicationTest;
import com.torvibex.R;
import com.torvibex.base.ui.ZoomImageView;
import com.torvibex.home.Views;
import com.torvibex.util.HardWare;
import com.torvibex.util.MyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsActivityTest {

    @Before
    public void start() throws Exception {
        Views.start(null);
    }

    private static String text(ImageDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the horizontal scale of the image matrix, index MSCALE_X of its nine values. The
     * zoom check compares it before and after a double tap.
     */
    private static float scale(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A new user, signed in, favourites the wall's gallery from a photo's details. */
    @Test
    public void favouriteButtonFavouritesTheWallsGallery() throws Exception {
        // nanoTime modulo 10^8 leaves at most eight digits, giving a name and email that differ on
        // each run.
        String name = "fan" + System.nanoTime() % 100000000;
        // The account is registered first and then signed in with the same name and password. The
        // app's signed-in flag is set before any screen is built.
        MyApplicationTest.request(4, "username", name, "email", name + "@example.com", "passwd", "secret12");
        MyApplicationTest.request(3, "username", name, "passwd", "secret12", "is_keep_sign", true);
        MyConfig.setLogined(true);
        PhotoWallActivity wall = PhotoWallActivityTest.wall("4001", false, 3);
        // Tapping cell 0 makes the wall start the details intent, which then builds the details
        // activity.
        shadowOf((GridView) wall.findViewById(R.id.photo_wall)).performItemClick(0);
        final ImageDetailsActivity activity = Robolectric.buildActivity(ImageDetailsActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.iv_collection).performClick();
        Idle.until(() -> activity.findViewById(R.id.iv_collection).isSelected());
        assertEquals("Collection success！", ShadowToast.getTextOfLatestToast());
        // A newly built wall for the same gallery must show its button selected, so the favourite
        // state comes from the reply, not from the first screen's views.
        assertTrue(PhotoWallActivityTest.wall("4001", false, 3).findViewById(R.id.iv_collection).isSelected());
    }

    /** As on a device, a file that is not there decodes to no bitmap. */
    @Test
    public void detailsSwipeZoomSizeSpacingShareAndDownloadUncachedPhotos() throws Exception {
        // This is set before any activity is built, so every decode in this test follows that
        // rule.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        PhotoWallActivity wall = PhotoWallActivityTest.wall("4001", false, 3);
        // Cell 1 is the second of the three photos, hence "2 of 3".
        shadowOf((GridView) wall.findViewById(R.id.photo_wall)).performItemClick(1);
        final ImageDetailsActivity activity = Robolectric.buildActivity(ImageDetailsActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        assertEquals("2 of 3", text(activity, R.id.page_text));
        assertEquals("Tea house", text(activity, R.id.tv_title));
        assertEquals("Photo date: 2024-04-01", text(activity, R.id.tv_time));

        // A new test's storage is empty: no photo is cached yet.
        final File cached = new File(HardWare.getImagePath("https://api.app.example/img/photo/6202.png"));
        // Laying out the activity gives the pager its first child. The test then waits for the
        // download by watching for the cache file to appear.
        Views.layout(activity);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        ZoomImageView shown = (ZoomImageView) pager.getChildAt(0).findViewById(R.id.zoom_image_view);
        Idle.until(cached::exists);
        // A width of 16 shows the downloaded file decoded into a bitmap.
        assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // The activity is laid out again so the fit scale read next reflects the loaded bitmap.
        Views.layout(activity);

        float fit = scale(shown);
        long t = SystemClock.uptimeMillis();
        // DOWN, UP, DOWN, UP at 60 ms steps, all at (100,100), make a double tap. Afterwards the
        // scale must be twice the fit scale, within 0.01.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            shown.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 100, 100, 0));
        }
        assertEquals(2 * fit, scale(shown), 0.01);

        pager.setCurrentItem(2);
        assertEquals("3 of 3", text(activity, R.id.page_text));
        assertEquals("Canal bridge", text(activity, R.id.tv_title));

        // iv_textsize shows the control bar, and each up tap adds 2 to the title's text size.
        activity.findViewById(R.id.iv_textsize).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_control).getVisibility());
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        float size = title.getTextSize();
        activity.findViewById(R.id.iv_text_up).performClick();
        assertEquals(size + 2, title.getTextSize(), 0.01);
        // Twenty more taps would add another 40 if growth were unbounded, yet the size must stay
        // under 50.
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.iv_text_up).performClick();
        }
        assertTrue(title.getTextSize() < 50);
        activity.findViewById(R.id.iv_distance_up).performClick();
        // One up tap reaches 1.1 and two down taps from there reach 0.9, so spacing moves in steps
        // of 0.1.
        assertEquals(1.1f, title.getLineSpacingMultiplier(), 0.01);
        activity.findViewById(R.id.iv_distance_down).performClick();
        activity.findViewById(R.id.iv_distance_down).performClick();
        assertEquals(0.9f, title.getLineSpacingMultiplier(), 0.01);

        activity.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share intent is type 4 and carries the title and image address of the photo now
        // shown, the third one.
        assertEquals(4, share.getIntExtra("share_type", 0));
        assertEquals("Canal bridge", share.getStringExtra("share_text"));
        assertEquals("https://api.app.example/img/photo/6203.png", share.getStringExtra("share_imageurl"));
    }
}
