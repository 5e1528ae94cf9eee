/*
 * Drives the registration screen opened from the login screen's register link. It checks that each
 * field's rule is enforced one at a time in a fixed order, and that a valid form ends with a
 * verification-email message and result code 22, which fills the login username. It also checks
 * that ApiStandIn's replies for a taken username or email reach the user as toasts. Names and
 * phone numbers carry System.nanoTime digits so reruns do not collide with accounts made earlier.
 */
package com.torvibex.user;

import static com.torvibex.user.LoginActivityTest.opened;
import static com.torvibex.user.LoginActivityTest.string;
import static com.torvibex.user.LoginActivityTest.tap;
import static com.torvibex.user.LoginActivityTest.text;
import static com.torvibex.user.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering from the login screen, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
    }

    /**
     * Clicks the login screen's register link and returns the activity that click started, so
     * every test enters registration the way a user does.
     */
    private static RegisterActivity openFrom(LoginActivity login) {
        login.findViewById(R.id.tv_register).performClick();
        return opened(login, RegisterActivity.class);
    }

    @Test
    public void registerChecksEachFieldInOrderThenReturnsTheUsername() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = openFrom(login);
        // nanoTime modulo 10^9 keeps the suffix to at most nine digits, e.g. 1234567890123 gives
        // reg567890123, so the name stays within the username length rule while differing between
        // runs.
        String name = "reg" + System.nanoTime() % 1000000000L;
        String email = name + "@example.com";
        // each row fills one field (id, text) and the submit that follows shows the next check's toast
        Object[][] steps = {
                {0, null, R.string.username_can_not_null},
                {R.id.et_username, "ab", R.string.username_can_not_length},
                {R.id.et_username, name, R.string.email_can_not_null},
                {R.id.et_email, name + "@example", R.string.email_can_not_rule},
                {R.id.et_email, email, R.string.phone_can_not_null},
                {R.id.et_phone, "138-abc", R.string.phone_can_not_rule},
                {R.id.et_phone, "+86 139" + System.nanoTime() % 100000000L, R.string.password_can_not_null},
                {R.id.et_password, "12345", R.string.password_can_not_length},
                {R.id.et_password, "secret12", R.string.repassword_can_not_null},
                {R.id.et_repassword, "secret21", R.string.password_is_difference},
        };
        // The form is never cleared, so each row's value stays typed while the following row's
        // field is checked; a row only reaches its check if every earlier row passed.
        for (Object[] step : steps) {
            // Only the first row has no text: submitting the empty form must report the username
            // first.
            if (step[1] != null) {
                type(register, (Integer) step[0], (String) step[1]);
            }
            assertEquals(string((Integer) step[2]), tap(register, R.id.bn_submit));
        }

        // With the repeated password now matching, every local check passes and the submit goes on
        // to ApiStandIn.
        type(register, R.id.et_repassword, "secret12");
        assertTrue(tap(register, R.id.bn_submit).startsWith("We just sent a verification email to " + email + "."));
        assertEquals(22, shadowOf(register).getResultCode());
        // Hands the register screen's result intent to the login screen as the answer to its
        // request, which is how the new username reaches the login form.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 22, shadowOf(register).getResultIntent());
        assertEquals(name, text(login, R.id.et_username));
    }

    @Test
    public void takenUsernameOrEmailShowsItsMessage() throws Exception {
        RegisterActivity register = openFrom(Robolectric.buildActivity(LoginActivity.class).setup().get());
        type(register, R.id.et_username, "alice");
        type(register, R.id.et_email, "new" + System.nanoTime() + "@example.com");
        type(register, R.id.et_phone, "13912345678");
        type(register, R.id.et_password, "secret12");
        type(register, R.id.et_repassword, "secret12");
        // alice already exists at ApiStandIn while the email is fresh, so only the username can
        // cause this message.
        assertEquals("User name has been registered", tap(register, R.id.bn_submit));

        // A fresh username with an existing email isolates the mailbox clash; the other fields
        // keep their valid values from above.
        type(register, R.id.et_username, "new" + System.nanoTime() % 1000000000L);
        type(register, R.id.et_email, "bob@example.com");
        assertEquals("Mailbox account has been registered", tap(register, R.id.bn_submit));
    }
}
