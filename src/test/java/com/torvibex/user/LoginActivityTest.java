/*
 * Drives login, logout, restart and the forgotten-password screen through Robolectric against
 * ApiStandIn, asserting on screen text and toasts. Each test starts ApiStandIn, waits for app init
 * and clears the in-memory logged-in flag. The static helpers work together: opened builds
 * whichever screen was started last, and tap clicks a button and returns its toast. login goes
 * from MainActivity's drawer button through LoginActivity and resumes main once the login screen
 * closes, so main shows the new state.
 */
package com.torvibex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.util.MyConfig;
import com.torvibex.util.MySharedPreferences;
import com.torvibex.util.Validator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in and out from MainActivity's drawer, and the forgotten-password mail, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // the logged-in flag lives in memory only, as in a new process
        MyConfig.setLogined(false);
    }

    /** Builds the screen that from started last, as Android would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each
        // started screen can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the button and returns the toast it brings, once a toast shows or the screen closes. */
    static String tap(final Activity screen, int id) throws Exception {
        // Toasts are counted before the click, so a repeat of the same message still counts as
        // new; null comes back when the screen closed without a toast.
        final int toasts = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        Idle.until(() -> ShadowToast.shownToastCount() > toasts || screen.isFinishing());
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Signs in through the drawer's login button; main is resumed again once the login screen closes. */
    static LoginActivity login(ActivityController<MainActivity> main, String name, String password, boolean keep)
            throws Exception {
        main.get().findViewById(R.id.bn_login).performClick();
        LoginActivity login = opened(main.get(), LoginActivity.class);
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        if (keep) {
            // Ticks keep-signed-in, which loginSurvivesRestartOnlyWhenKeptSignedIn shows decides
            // whether the login outlives a restart.
            login.findViewById(R.id.tv_keep_sign).performClick();
        }
        tap(login, R.id.bn_login);
        // Main is paused and resumed only after a successful login; after a refused login it is
        // left as it was.
        if (login.isFinishing()) {
            main.pause().resume();
        }
        return login;
    }

    @Test
    public void loginFromDrawerShowsUserThenLogsOut() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity m = main.get();
        assertEquals(string(R.string.defalt_username), text(m, R.id.tv_name));

        // A five-character password is refused with the app's own length message, and the login
        // screen stays open.
        LoginActivity mistaken = login(main, " alice ", "alice", false);
        assertEquals(string(R.string.password_can_not_length), ShadowToast.getTextOfLatestToast());
        assertFalse(mistaken.isFinishing());

        // The padded name " alice " ends up shown as "alice" in the drawer.
        assertTrue(login(main, " alice ", "alice123", true).isFinishing());
        assertEquals("alice", text(m, R.id.tv_name));
        assertEquals("Login Out", text(m, R.id.bn_login));
        assertNotNull(((ImageView) m.findViewById(R.id.iv_avatar)).getDrawable());

        // While logged in, the same button logs out; the wait ends once the flag clears.
        m.findViewById(R.id.bn_login).performClick();
        Idle.until(() -> !MyConfig.isLogined(m));
        assertEquals(string(R.string.defalt_username), text(m, R.id.tv_name));
        assertEquals(string(R.string.main_login_sign_up), text(m, R.id.bn_login));

        // the next login screen comes with the last username
        m.findViewById(R.id.bn_login).performClick();
        assertEquals("alice", text(opened(m, LoginActivity.class), R.id.et_username));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsItsMessage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(login(main, "bob", "bob00000", false).isFinishing());
        assertEquals("Password error", ShadowToast.getTextOfLatestToast());
        assertFalse(login(main, "nobody", "bob12345", false).isFinishing());
        assertEquals("Username not found", ShadowToast.getTextOfLatestToast());
        assertFalse(MyConfig.isLogined(main.get()));
    }

    /** A new process: the in-memory flag is gone and MyApplication's app-init runs with the stored token. */
    private static MainActivity restart() throws Exception {
        // Clears the flag and reruns onCreate as a new process would, then waits until the flag is
        // set again or no usable token is stored. MainActivity is built only after that, so it
        // sees the settled state.
        final Application app = RuntimeEnvironment.getApplication();
        MyConfig.setLogined(false);
        app.onCreate();
        Idle.until(() -> MyConfig.isLogined(app)
                || !Validator.isEffective(MySharedPreferences.getInstance().getToken(app)));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loginSurvivesRestartOnlyWhenKeptSignedIn() throws Exception {
        // Bob, kept signed in, comes back after the restart. He then logs out so that alice's
        // unkept login starts from a logged-out state.
        login(Robolectric.buildActivity(MainActivity.class).setup(), "bob", "bob12345", true);
        final MainActivity kept = restart();
        assertEquals("bob", text(kept, R.id.tv_name));
        assertEquals("Login Out", text(kept, R.id.bn_login));
        kept.findViewById(R.id.bn_login).performClick();
        Idle.until(() -> !MyConfig.isLogined(kept));

        login(Robolectric.buildActivity(MainActivity.class).setup(), "alice", "alice123", false);
        MainActivity notKept = restart();
        assertEquals(string(R.string.defalt_username), text(notKept, R.id.tv_name));
        assertFalse(MyConfig.isLogined(notKept));
    }

    @Test
    public void forgottenPasswordChecksEmailThenShowsTheServersAnswer() throws Exception {
        // The forgot-password link closes the login screen as it opens the next one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetpwd).performClick();
        assertTrue(login.isFinishing());
        ForgetPwdActivity forget = opened(login, ForgetPwdActivity.class);

        // Empty and malformed emails get app string resources, and the unknown address gets the
        // reply's own text. The padded address is still accepted, and the screen closes on
        // success.
        assertEquals(string(R.string.email_can_not_empty), tap(forget, R.id.bn_send));
        type(forget, R.id.et_email, "alice@example");
        assertEquals(string(R.string.email_can_not_rule), tap(forget, R.id.bn_send));
        type(forget, R.id.et_email, "nobody@example.com");
        assertEquals("Email not exists", tap(forget, R.id.bn_send));
        assertFalse(forget.isFinishing());
        type(forget, R.id.et_email, " alice@example.com ");
        assertEquals("Send email success", tap(forget, R.id.bn_send));
        assertTrue(forget.isFinishing());
    }
}
