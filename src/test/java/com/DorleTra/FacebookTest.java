/*
 * Drives the Facebook sign-in on MainActivity and the registrofbActivity that follows it, with
 * Session.signInOnly choosing which account a LoginButton click signs in. The first test checks
 * that a failed sign-in starts nothing, while a successful one shows the account and passes it on
 * as extras. The second test registers through that screen, then opens it again with the same
 * account to reach the search screen.
 */
package com.DorleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Facebook sign-in, through the SDK's stand-in, and the registration after it. */
public class FacebookTest extends AppTest {

    @Test
    public void facebookSignInOpensTheRegistrationWithTheAccount() throws Exception {
        // With no account the session closes with CLOSED_LOGIN_FAILED, so the later fbLoginB click
        // must start no screen.
        Session.signInOnly(null, null, null);
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.fbLoginB);
        // Idling runs the work the sign-in posted to the main looper before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        Session.signInOnly("ana.fb", "ana@mail.example", "Lima");
        click(login, R.id.facebook_loginB);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is the username, a space, the city and then the email, with no
        // separator between city and email.
        assertEquals("ana.fb Limaana@mail.example", text(login, R.id.msgDisplay));

        click(login, R.id.fbLoginB);
        Intent registration = assertStarts(login, registrofbActivity.class);
        assertEquals("ana.fb", registration.getStringExtra("username"));
        assertEquals("Lima", registration.getStringExtra("location"));
        assertEquals("ana@mail.example", registration.getStringExtra("email"));
    }

    private registrofbActivity registration() {
        Intent account = open(registrofbActivity.class)
                .putExtra("username", "ana.fb").putExtra("location", "Lima").putExtra("email", "ana@mail.example");
        return Robolectric.buildActivity(registrofbActivity.class, account).setup().get();
    }

    @Test
    public void facebookRegistrationRegistersOrLetsAKnownUserSearch() throws Exception {
        registrofbActivity registration = registration();
        assertEquals("ana.fb", text(registration, R.id.fbRegister_user_name));
        assertEquals("Lima", text(registration, R.id.fbRegister_user_localization));
        Spinner bloodType = (Spinner) registration.findViewById(R.id.fbRegister_bloodtype);
        click(registration, R.id.fbregister_donor_switch);
        assertEquals(8, bloodType.getSelectedItemPosition());
        click(registration, R.id.fbregister_donor_switch);
        assertEquals("A-", bloodType.getSelectedItem());
        // Selecting position 5 is expected to save User_btype as "O+" once registration succeeds.
        bloodType.setSelection(5);
        click(registration, R.id.fb_registerB);
        assertStarts(registration, registroOkActivity.class);
        assertEquals("O+", prefs().getString("User_btype", null));

        // Clearing the saved data and registering the same account again must lead to
        // buscarActivity instead, because ana.fb is now known to the server.
        prefs().edit().clear().commit();
        registration = registration();
        click(registration, R.id.fb_registerB);
        assertStarts(registration, buscarActivity.class);
        assertEquals("ana.fb", prefs().getString("username", null));
    }
}
