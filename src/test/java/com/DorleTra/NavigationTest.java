/*
 * Checks moving between the app's screens. MainActivity shows the login box when no user is saved
 * and starts the search screen when one is. The profile shows saved values, and signing out
 * empties the preferences. The table-driven test opens each screen from an intent and clicks one
 * view, then expects either a given next screen or the screen finishing.
 */
package com.DorleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, the profile and moving between screens. */
public class NavigationTest extends AppTest {

    @Test
    public void startShowsLoginOrGoesToSearchWithASavedUser() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh preferences file has no username, so the login box stays visible and no screen
        // is started.
        assertEquals(View.VISIBLE, login.findViewById(R.id.cuadro_login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same start with a saved username must lead straight to buscarActivity.
        prefs().edit().putString("username", "ana").commit();
        assertStarts(Robolectric.buildActivity(MainActivity.class).setup().get(), buscarActivity.class);
    }

    @Test
    public void profileShowsTheSavedUserAndSignOutClearsIt() throws Exception {
        prefs().edit().putString("username", "ana").putString("address", "es, Madrid").putString("User_btype", "O-").commit();
        perfilActivity profile = Robolectric.buildActivity(perfilActivity.class).setup().get();
        assertEquals("ana", text(profile, R.id.profile_user_name));
        assertEquals("es, Madrid", text(profile, R.id.profile_user_localization));
        assertEquals("O-", text(profile, R.id.profile_bloodtype));
        // The edit button is expected to stay hidden on the profile.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.edit_profileB).getVisibility());

        click(profile, R.id.sign_outB);
        // Signing out must clear every key in the preferences file, not only username.
        assertTrue(prefs().getAll().isEmpty());
        assertStarts(profile, MainActivity.class);
    }

    @Test
    public void registrationDoneContinuesToSearch() throws Exception {
        registroOkActivity done = Robolectric.buildActivity(registroOkActivity.class).setup().get();
        click(done, R.id.registerok_continueB);
        assertStarts(done, buscarActivity.class);
    }

    @Test
    public void tabAndBackButtonsMoveBetweenScreens() throws Exception {
        // The empty arrays give a results screen with no rows; usuarios, latitudes and longitudes
        // are given, while correos and ubicaciones are not.
        Intent results = open(resultadosActivity.class)
                .putExtra("usuarios", new String[0]).putExtra("latitudes", new String[0]).putExtra("longitudes", new String[0]);
        Intent donor = open(detalle_donante_Activity.class).putExtra("name", "bea");
        Intent fbRegistration = open(registrofbActivity.class).putExtra("username", "ana");
        // Each row holds the intent to open, the id of the view to click, and the expected next
        // screen, or null when the click should finish the screen instead.
        Object[][] moves = {
            {open(MainActivity.class), R.id.register_tabs_register, registroActivity.class},
            {open(MainActivity.class), R.id.recuperar_contraseña, rememberActivity.class},
            {open(registroActivity.class), R.id.register_tabs_login, MainActivity.class},
            {open(buscarActivity.class), R.id.view_profile_search, perfilActivity.class},
            {open(buscarActivity.class), R.id.about_button, acercadeActivity.class},
            {open(acercadeActivity.class), R.id.view_profile_About, perfilActivity.class},
            {open(acercadeActivity.class), R.id.tab_search_button, buscarActivity.class},
            {open(perfilActivity.class), R.id.perfl_tab_search_button, buscarActivity.class},
            {open(perfilActivity.class), R.id.perfil_tab_about_button, acercadeActivity.class},
            {open(editar_perfil_Activity.class), R.id.perfl_tab_search_button, buscarActivity.class},
            {open(editar_perfil_Activity.class), R.id.perfil_tab_about_button, acercadeActivity.class},
            {results, R.id.view_profile_results, perfilActivity.class},
            {results, R.id.results_search_button, buscarActivity.class},
            {results, R.id.results_about_button, acercadeActivity.class},
            {results, R.id.results_backB, null},
            {donor, R.id.donor_search_button, buscarActivity.class},
            {donor, R.id.donor_about_button, acercadeActivity.class},
            {donor, R.id.donador_back, null},
            {fbRegistration, R.id.fbregister_backB, null},
        };
        for (Object[] move : moves) {
            Intent intent = (Intent) move[0];
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            click(screen, (Integer) move[1]);
            if (move[2] == null) {
                // type is included in the message, so a failing row names its screen.
                assertTrue(type + " goes back", screen.isFinishing());
            } else {
                // The unchecked cast is sound because every non-null third cell in the table is an
                // Activity class.
                assertStarts(screen, (Class<? extends Activity>) move[2]);
            }
        }
    }
}
