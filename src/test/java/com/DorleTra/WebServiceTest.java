/*
 * Runs the screens that talk to the server against the local DonorsService, creating users through
 * register so each test starts from known accounts. Each test drives a screen through its views,
 * then waits for the reply to show up as a started screen, a dialog, a label's text or saved
 * preferences. logIn and askDonation build a screen, fill it and press its action button.
 * fillRegistration only builds and fills its screen, leaving the click to the caller.
 */
package com.DorleTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, registration, password reminder, search and donation request, through the web-service stand-in. */
public class WebServiceTest extends AppTest {

    /**
     * The reply comes back after this returns, so callers wait on its effect.
     */
    private MainActivity logIn(String username, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login, R.id.userText, username);
        type(login, R.id.passText, password);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void rightLoginSavesTheUserAndSearches() throws Exception {
        register("ana", "A+", "ana@mail.example");
        // "secret" is the password register gives every user.
        assertStarts(logIn("ana", "secret"), buscarActivity.class);
        assertEquals("ana", prefs().getString("username", null));
        // The test requires that no password key is saved on login.
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void wrongLoginShowsTheFailureDialog() throws Exception {
        register("ana", "A+", "ana@mail.example");
        MainActivity login = logIn("ana", "wrong");
        // The failure dialog appears only once the reply is handled, so the test polls for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        assertNull(prefs().getString("username", null));
        // The failure dialog's negative button is expected to open the password reminder.
        failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertStarts(login, rememberActivity.class);
    }

    /**
     * Leaves the blood type choice and the register click to the caller.
     */
    private registroActivity fillRegistration(String username, String email) {
        registroActivity registration = Robolectric.buildActivity(registroActivity.class).setup().get();
        type(registration, R.id.register_username, username);
        type(registration, R.id.register_password, "secret");
        type(registration, R.id.register_email, email);
        return registration;
    }

    @Test
    public void registrationWithTheChosenBloodTypeOrNone() throws Exception {
        registroActivity registration = fillRegistration("ana", "ana@mail.example");
        // RegB1B is expected to pick B+, which User_btype must then hold.
        click(registration, R.id.RegB1B);
        click(registration, R.id.registerB);
        assertStarts(registration, registroOkActivity.class);
        assertEquals("ana", prefs().getString("username", null));
        assertEquals("B+", prefs().getString("User_btype", null));
        assertFalse(prefs().contains("password"));

        registration = fillRegistration("bea", "bea@mail.example");
        // Ticking bloodType_checkbox registers with no blood type, which is saved as the string
        // "no".
        click(registration, R.id.bloodType_checkbox);
        click(registration, R.id.registerB);
        assertStarts(registration, registroOkActivity.class);
        assertEquals("no", prefs().getString("User_btype", null));
    }

    @Test
    public void registrationWithATakenNameOrEmailSaysSo() throws Exception {
        register("ana", "A+", "ana@mail.example");
        // The first pair reuses a taken username with a new email, and the second a new username
        // with a taken email; both must show the same message.
        for (String[] taken : new String[][] {{"ana", "other@mail.example"}, {"bea", "ana@mail.example"}}) {
            final registroActivity registration = fillRegistration(taken[0], taken[1]);
            click(registration, R.id.registerB);
            // The label changes only once the reply is handled, so each round polls for it.
            waitUntil(() -> text(registration, R.id.msgRegister).equals(registration.getString(R.string.existent_user_email)));
        }
    }

    @Test
    public void reminderAsksAgainForAnUnknownEmailAndSendsAKnownOne() throws Exception {
        register("ana", "A+", "ana@mail.example");
        final rememberActivity reminder = Robolectric.buildActivity(rememberActivity.class).setup().get();
        type(reminder, R.id.remember_text, "nobody@mail.example");
        click(reminder, R.id.rememberB);
        // The button's return to VISIBLE marks that the reply for the unknown email has been
        // handled.
        waitUntil(() -> reminder.findViewById(R.id.rememberB).getVisibility() == View.VISIBLE);
        // Matched with contains because only part of the label's text is fixed here.
        assertTrue(text(reminder, R.id.remember_label).contains("can not find your email"));

        type(reminder, R.id.remember_text, "ana@mail.example");
        click(reminder, R.id.rememberB);
        // A known email must end with the label set to the remember_ok string.
        waitUntil(() -> text(reminder, R.id.remember_label).equals(reminder.getString(R.string.remember_ok)));
    }

    @Test
    public void searchShowsTheDonorsOfTheChosenType() throws Exception {
        register("ana", "A+", "ana@mail.example");
        register("bea", "O-", "bea@mail.example");
        register("cris", "O-", "cris@mail.example");
        // The search sends the saved username; ana is not among the results of an O- search.
        prefs().edit().putString("username", "ana").commit();
        buscarActivity search = Robolectric.buildActivity(buscarActivity.class).setup().get();
        // srcO0B is the button expected to choose O-, as the bloodType extra below confirms.
        click(search, R.id.srcO0B);
        click(search, R.id.searchB);
        Intent results = assertStarts(search, resultadosActivity.class);
        assertArrayEquals(new String[] {"bea", "cris"}, results.getStringArrayExtra("usuarios"));
        assertArrayEquals(new String[] {"bea@mail.example", "cris@mail.example"}, results.getStringArrayExtra("correos"));
        // Donors added by register carry no location, so the expected arrays hold "" and "0" for
        // each donor.
        assertArrayEquals(new String[] {"", ""}, results.getStringArrayExtra("ubicaciones"));
        assertArrayEquals(new String[] {"0", "0"}, results.getStringArrayExtra("latitudes"));
        assertArrayEquals(new String[] {"0", "0"}, results.getStringArrayExtra("longitudes"));
        assertEquals("O-", results.getStringExtra("bloodType"));
    }

    @Test
    public void searchTellsItsErrors() throws Exception {
        register("ana", "A+", "ana@mail.example");
        final buscarActivity search = Robolectric.buildActivity(buscarActivity.class).setup().get();
        prefs().edit().putString("username", "ana").commit();
        // searchB is clicked without choosing a blood type, and the expected message is error2.
        click(search, R.id.searchB);
        waitUntil(() -> text(search, R.id.msgSearch).equals(search.getString(R.string.error2)));

        // An unknown saved username must instead lead to error1.
        prefs().edit().putString("username", "nobody").commit();
        click(search, R.id.searchB);
        waitUntil(() -> text(search, R.id.msgSearch).equals(search.getString(R.string.error1)));
    }

    /**
     * Saves the requesting user, opens bea's details and presses the request button, leaving the
     * caller to wait for the outcome.
     */
    private detalle_donante_Activity askDonation(String username) {
        prefs().edit().putString("username", username).commit();
        Intent donor = open(detalle_donante_Activity.class)
                .putExtra("name", "bea").putExtra("location", "Madrid").putExtra("bloodType", "O-")
                .putExtra("email", "bea@mail.example");
        detalle_donante_Activity detail = Robolectric.buildActivity(detalle_donante_Activity.class, donor).setup().get();
        // Confirms the extras reached the screen before the request is sent.
        assertEquals("bea", text(detail, R.id.donor_name));
        click(detail, R.id.request_locationB);
        return detail;
    }

    @Test
    public void donationRequestIsSentOrSendsAnUnknownUserToLogin() throws Exception {
        register("ana", "A+", "ana@mail.example");
        register("bea", "O-", "bea@mail.example");
        final detalle_donante_Activity detail = askDonation("ana");
        // Success shows as the mailOk text replacing the donor_bloodtype label.
        waitUntil(() -> text(detail, R.id.donor_bloodtype).equals(detail.getString(R.string.mailOk)));

        // A requester the server does not know is sent back to the login screen.
        assertStarts(askDonation("nobody"), MainActivity.class);
    }
}
