/*
 * Robolectric tests of the photo wall screen. The wall helper builds the screen from an intent
 * with a gallery id, channel "4" and a from-favourites flag. It then waits for the grid to hold
 * the expected photo count, or for a toast when none are expected, and lays the screen out.
 * ImageDetailsActivityTest reuses the helper. The tests cover paging one more photo, favouriting
 * after a sign-in through LoginActivity, sharing, opening a photo's details, failure toasts, and a
 * page reply without photo info delivered straight to the screen's handler. logOut clears the
 * signed-in flag after each test so a sign-in does not carry over.
 */
package com.torvibex.home.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.home.Views;
import com.torvibex.message.MessageType;
import com.torvibex.user.LoginActivity;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MyShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    @Before
    public void start() throws Exception {
        Views.start(null);
    }

    @After
    public void logOut() {
        MyConfig.setLogined(false);
    }

    /** The wall as a gallery row (or, fromFavourites, the favourites list) opens it, once it has answered. */
    static PhotoWallActivity wall(String id, boolean fromFavourites, final int photos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
                .putExtra("id", id).putExtra("channel", "4").putExtra("isfrom_collection", fromFavourites);
        final PhotoWallActivity activity = Robolectric.buildActivity(PhotoWallActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.photo_wall);
        // With photos == 0 the count check would pass before any reply arrives, so the wait also
        // needs a toast. For a nonzero count, reaching the count shows the reply came in.
        Idle.until(() -> grid.getAdapter().getCount() == photos && (photos > 0 || ShadowToast.getLatestToast() != null));
        // Callers count and click grid cells, which exist only after layout.
        Views.layout(activity);
        return activity;
    }

    /**
     * Fills LoginActivity's form with fixed credentials and waits for that screen to finish, which
     * shows the sign-in was accepted.
     */
    private static void logIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.bn_login).performClick();
        Idle.until(login::isFinishing);
    }

    @Test
    public void wallPagesPhotosFavouritesAfterLoginSharesAndOpensAPhoto() throws Exception {
        final PhotoWallActivity activity = wall("4011", false, 24);
        final GridView grid = (GridView) activity.findViewById(R.id.photo_wall);
        assertEquals(24, grid.getChildCount());
        ScrollView sv = (ScrollView) activity.findViewById(R.id.sv);
        // Scrolling the outer ScrollView down by the grid's height brings it to its bottom, so the
        // -400 drag counts as a pull for the next page. That page adds one photo, taking the count
        // from 24 to 25.
        sv.scrollTo(0, grid.getHeight());
        Views.pull(activity.findViewById(R.id.refreshable_view), -400);
        Idle.until(() -> grid.getAdapter().getCount() == 25);

        // Before signing in, the favourite button starts LoginActivity instead.
        activity.findViewById(R.id.iv_collection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        logIn();

        activity.findViewById(R.id.iv_collection).performClick();
        Idle.until(() -> activity.findViewById(R.id.iv_collection).isSelected());
        assertEquals("Collection success！", ShadowToast.getTextOfLatestToast());
        // A newly built wall for 4011 must show the favourite. Tapping it there cancels the
        // favourite again.
        final PhotoWallActivity again = wall("4011", false, 24);
        assertTrue(again.findViewById(R.id.iv_collection).isSelected());
        again.findViewById(R.id.iv_collection).performClick();
        Idle.until(() -> !again.findViewById(R.id.iv_collection).isSelected());
        assertEquals("Cancel collection success！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share intent is type 2 and carries the gallery title and page link. The INTERNET
        // permission is granted before MyShareActivity is built, and that screen must then show
        // its weixin target.
        assertEquals(2, share.getIntExtra("share_type", 0));
        assertEquals("Arcade Streets", share.getStringExtra("share_text"));
        assertEquals("https://www.metroguide.example/view/gallery/4011", share.getStringExtra("share_targeturl"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(Robolectric.buildActivity(MyShareActivity.class, share).setup().get().findViewById(R.id.weixin).isShown());

        // Position 24 is the photo from the second page. The details intent carries that position,
        // the photo's date and the whole list, whose index 24 is "Arcade 25".
        shadowOf(grid).performItemClick(24);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(24, details.getIntExtra("image_position", 0));
        assertEquals("2024-05-20", details.getStringExtra("photo_date"));
        assertEquals("Arcade 25", ((List<PhotoInfo>) details.getSerializableExtra("photoinfo_list")).get(24).getTitle());
    }

    @Test
    public void unknownGalleryAndAFavouriteNoLongerHeldShowTheFailure() throws Exception {
        // Gallery 4999 gives an empty grid and the server-busy toast.
        PhotoWallActivity missing = wall("4999", false, 0);
        assertEquals(missing.getString(R.string.server_is_busy), ShadowToast.getTextOfLatestToast());

        logIn();
        // Gallery 4012 opened from favourites starts selected. Cancelling it fails, and the button
        // stays selected, so the button follows the reply rather than the tap.
        final PhotoWallActivity stale = wall("4012", true, 1);
        assertTrue(stale.findViewById(R.id.iv_collection).isSelected());
        stale.findViewById(R.id.iv_collection).performClick();
        Idle.until(() -> "Cancel collection failure！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stale.findViewById(R.id.iv_collection).isSelected());
    }

    @Test
    public void aPageReplyWithoutInfoKeepsTheShownPhotosOpenable() throws Exception {
        PhotoWallActivity activity = wall("4012", false, 1);
        // The reply holds only "1" at key 0 and no photo data. It goes to the screen's private
        // mHandler as REQUIRE_DATA_FINISHED with first argument 30, and the one photo already
        // shown must still open with a list of one.
        SparseArray<Object> reply = new SparseArray<Object>();
        reply.put(0, "1");
        ((Handler) ReflectionHelpers.getField(activity, "mHandler")).obtainMessage(MessageType.REQUIRE_DATA_FINISHED, 30, 0, reply).sendToTarget();
        Idle.until(() -> true);
        shadowOf((GridView) activity.findViewById(R.id.photo_wall)).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, ((List<PhotoInfo>) details.getSerializableExtra("photoinfo_list")).size());
    }
}
