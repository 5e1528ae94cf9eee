/*
 * Checks the profile screen reached by tapping the drawer avatar after signing in. It shows the
 * account's stored fields, keeps email read-only, and on save runs local nickname, phone and
 * country checks before ApiStandIn reports nickname or phone clashes. The long test also takes a
 * photo through the picker and ClipPictureActivity, saves, reads the account back with a separate
 * request, and waits for the drawer to load the new avatar after a pause and resume.
 */
package com.torvibex.user;

import static com.torvibex.MyApplicationTest.request;
import static com.torvibex.user.LoginActivityTest.login;
import static com.torvibex.user.LoginActivityTest.opened;
import static com.torvibex.user.LoginActivityTest.string;
import static com.torvibex.user.LoginActivityTest.tap;
import static com.torvibex.user.LoginActivityTest.text;
import static com.torvibex.user.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.MainActivity;
import com.torvibex.Idle;
import com.torvibex.R;
import com.torvibex.bean.UserInfo;
import com.torvibex.util.MyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Updating the profile from the drawer's avatar, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUpdateActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // Each test signs in itself through openProfile, so the signed-in flag is cleared first.
        MyConfig.setLogined(false);
    }

    /** A user of its own at the stand-in, signed in from the drawer, whose avatar opens the profile. */
    private static UserUpdateActivity openProfile(ActivityController<MainActivity> main, String name, String mobile)
            throws Exception {
        request(4, "username", name, "email", name + "@example.com", "mobile", mobile, "passwd", "secret12");
        login(main, name, "secret12", false);
        main.get().findViewById(R.id.iv_avatar).performClick();
        return opened(main.get(), UserUpdateActivity.class);
    }

    private static String unique(String prefix) {
        // Same nine-digit nanoTime suffix as the registration test, e.g. pro plus 48213 gives
        // pro48213; callers take substring(3) of pro names to reuse just the digits in phone
        // numbers.
        return prefix + System.nanoTime() % 1000000000L;
    }

    private static boolean loaded(Activity screen, int id) {
        // Only a GlideDrawable counts as loaded; any other drawable, or none, reads as not loaded.
        return ((ImageView) screen.findViewById(id)).getDrawable() instanceof GlideDrawable;
    }

    /** Opens the country list under the address field and taps the country; returns the list's popup. */
    private static PopupWindow pickCountry(Activity profile, String country) {
        profile.findViewById(R.id.et_address).performClick();
        PopupWindow popup = shadowOf(profile.getApplication()).getLatestPopupWindow();
        ListView countries = (ListView) popup.getContentView().findViewById(R.id.lv);
        // The row index is the country's position in the countrys array, which the test takes to
        // match the list's order; indexOf gives -1 for a name not in the array.
        int at = Arrays.asList(profile.getResources().getStringArray(R.array.countrys)).indexOf(country);
        countries.performItemClick(countries.getAdapter().getView(at, null, countries), at, at);
        return popup;
    }

    @Test
    public void profileFromDrawerSavesFieldsAndClippedAvatar() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String name = unique("pro");
        // The phone is 136 plus the name's digits, e.g. pro48213 gives 13648213.
        final UserUpdateActivity profile = openProfile(main, name, "136" + name.substring(3));
        assertEquals(name, text(profile, R.id.tv_username));
        assertEquals(name, text(profile, R.id.et_nickname));
        assertEquals(name + "@example.com", text(profile, R.id.et_email));
        assertFalse(profile.findViewById(R.id.et_email).isEnabled());
        assertEquals("136" + name.substring(3), text(profile, R.id.et_phone));
        assertTrue(text(profile, R.id.tv_register_time).startsWith("Member Since"));

        // Female then male: the assert shows that checking male clears female, and the saved
        // gender later reads 1.
        profile.findViewById(R.id.cb_female).performClick();
        profile.findViewById(R.id.cb_male).performClick();
        assertFalse(((CheckBox) profile.findViewById(R.id.cb_female)).isChecked());

        // Picking a row must close the popup and put the country into the address field.
        assertFalse(pickCountry(profile, "Japan").isShowing());
        assertEquals("Japan", text(profile, R.id.et_address));

        profile.findViewById(R.id.bn_select_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 500x300 single-colour PNG in the cache dir is the picked image, returned as a file Uri
        // in answer to the ACTION_GET_CONTENT intent.
        File photo = new File(profile.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF33AA55);
        FileOutputStream out = new FileOutputStream(photo);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ClipPictureActivity clip = opened(profile, ClipPictureActivity.class);
        clip.findViewById(R.id.bn_confirm).performClick();
        // The clip screen's result is handed back with receiveResult, so the profile sees it as
        // the answer to its request.
        shadowOf(profile).receiveResult(new Intent(profile, ClipPictureActivity.class), Activity.RESULT_OK,
                shadowOf(clip).getResultIntent());
        Idle.until(() -> loaded(profile, R.id.iv_update_avatar));
        assertTrue(loaded(profile, R.id.iv_update_avatar));
        type(profile, R.id.et_nickname, "Alice");
        // Alice passes every local check, so this message comes from ApiStandIn's reply; the
        // latest dialog must no longer be showing once that reply is handled.
        assertEquals("Nickname has been used", tap(profile, R.id.bn_edit));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(profile, R.id.et_nickname, "ab");
        // The nickname is held to the same length rule as the username, so two letters fail before
        // any request.
        assertEquals(string(R.string.username_can_not_length), tap(profile, R.id.bn_edit));
        String nickname = unique("Nick");
        type(profile, R.id.et_nickname, nickname);
        type(profile, R.id.et_phone, "136-abc");
        assertEquals(string(R.string.phone_can_not_rule), tap(profile, R.id.bn_edit));
        type(profile, R.id.et_phone, "135" + name.substring(3));
        // With all fields valid and unused the save succeeds and the profile screen finishes.
        assertEquals("Update user information success", tap(profile, R.id.bn_edit));
        assertTrue(profile.isFinishing());

        // Reads the account back with a fresh request using its credentials; the UserInfo sits
        // under key 2 of the SparseArray in the reply's second element, so the checks see what was
        // stored rather than what the screen shows.
        UserInfo saved = (UserInfo) ((SparseArray<?>) request(3, "username", name, "passwd", "secret12",
                "is_keep_sign", false).get(1).obj).get(2);
        assertEquals(nickname, saved.getNickname());
        assertEquals("135" + name.substring(3), saved.getMobile());
        assertEquals("1", saved.getGender());
        assertEquals("Japan", saved.getCountry());
        // The clipped picture was uploaded, so the stored avatar is a web URL rather than the
        // picked file.
        assertTrue(saved.getAvatar().startsWith("https://api.app.example/"));

        // The drawer avatar is expected to refresh on resume, so the main screen is paused and
        // resumed before waiting for Glide.
        main.pause().resume();
        final MainActivity m = main.get();
        Idle.until(() -> loaded(m, R.id.iv_avatar));
        assertTrue(loaded(m, R.id.iv_avatar));
    }

    @Test
    public void nicknameOrPhoneTakenShowsItsMessage() throws Exception {
        UserUpdateActivity profile = openProfile(Robolectric.buildActivity(MainActivity.class).setup(),
                unique("pro"), "");
        type(profile, R.id.et_nickname, "Alice");
        type(profile, R.id.et_phone, "13912340000");
        // The new account has no country yet, so the country check fires before the nickname or
        // phone reach ApiStandIn.
        assertEquals(string(R.string.country_can_not_null), tap(profile, R.id.bn_edit));
        pickCountry(profile, "Singapore");
        assertEquals("Nickname has been used", tap(profile, R.id.bn_edit));
        type(profile, R.id.et_nickname, unique("Nick"));
        type(profile, R.id.et_phone, "13800000002");
        // With the nickname now fresh, only the phone number, already held by another account, can
        // cause this message.
        assertEquals("Cell phone number has been used", tap(profile, R.id.bn_edit));
        // A failed save leaves the profile screen open.
        assertFalse(profile.isFinishing());
    }
}
