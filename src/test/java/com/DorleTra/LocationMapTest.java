/*
 * Covers location on the search screen and the results screen's table and map. The first test
 * seeds a last-known GPS fix and a Geocoder shadow, opens buscarActivity and checks three things:
 * the coordinates and joined address are saved, the server then returns ana's location to a search
 * by bea, and the location listener is removed on stop and added back on start. The second test
 * opens resultadosActivity with parallel extra arrays. It checks the rows, the GoogleMap log lines
 * and the intent started for a clicked donor.
 */
package com.DorleTra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** The user's location, through the Play services stand-in, and the results with their map. */
public class LocationMapTest extends AppTest {

    /** Android's Geocoder as a device in Madrid answers it. */
    @Implements(Geocoder.class)
    public static class MadridGeocoder {
        /**
         * Reports a geocoder as present, so code that checks Geocoder.isPresent() goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Any coordinates give the same single address; its five fields join into "ES, Madrid,
            // Madrid, Madrid, Centro" in the test below.
            Address address = new Address(Locale.getDefault());
            address.setCountryCode("ES");
            address.setAdminArea("Madrid");
            address.setSubAdminArea("Madrid");
            address.setLocality("Madrid");
            address.setSubLocality("Centro");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = MadridGeocoder.class)
    public void searchScreenKeepsTheUsersLocationCurrent() throws Exception {
        register("ana", "A+", "ana@mail.example");
        register("bea", "A+", "bea@mail.example");
        // ana is the saved user whose location the search screen is expected to send to the
        // server.
        prefs().edit().putString("username", "ana").commit();
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(40.4168);
        position.setLongitude(-3.7038);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

        ActivityController<buscarActivity> search = Robolectric.buildActivity(buscarActivity.class).setup();
        // The coordinates are saved as decimal strings by the end of setup, so they are checked
        // without waiting.
        assertEquals("40.4168", prefs().getString("latitud", null));
        assertEquals("-3.7038", prefs().getString("longitud", null));
        // The address arrives later than the coordinates, so the test polls for it.
        waitUntil(() -> prefs().contains("address"));
        assertEquals("ES, Madrid, Madrid, Madrid, Centro", prefs().getString("address", null));
        // Polls the server as bea searching for A+ until ana's row comes back carrying her place
        // and coordinates. Each poll is a new SOAP request.
        waitUntil(() -> {
            try {
                return call("buscarIphoneFree3.php", "consult", "username", "bea", "bloodType", "A+")
                        .equals("[ana, ana@mail.example, Madrid, 40.4168, -3.7038]");
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so a failed call is rethrown
                // unchecked and ends the test.
                throw new AssertionError(e);
            }
        });

        // Stopping must unregister the location listener, and starting again must register exactly
        // one.
        search.stop();
        assertEquals(0, shadowOf(device).getLocationUpdateListeners().size());
        search.start();
        assertEquals(1, shadowOf(device).getLocationUpdateListeners().size());
    }

    @Test
    public void resultsShowARowAndAMarkerPerDonorAndOpenTheDonor() throws Exception {
        // The user's own position, which the map camera is expected to centre on.
        prefs().edit().putString("latitud", "40.4168").putString("longitud", "-3.7038").commit();
        // The arrays are parallel, with index i of each describing one donor; cris has an empty
        // place and coordinates 0,0.
        Intent found = open(resultadosActivity.class)
                .putExtra("usuarios", new String[] {"bea", "cris"})
                .putExtra("correos", new String[] {"bea@mail.example", "cris@mail.example"})
                .putExtra("ubicaciones", new String[] {"Madrid", ""})
                .putExtra("latitudes", new String[] {"40.42", "0"})
                .putExtra("longitudes", new String[] {"-3.7", "0"})
                .putExtra("bloodType", "O-");
        resultadosActivity results = Robolectric.buildActivity(resultadosActivity.class, found).setup().get();

        TableLayout rows = (TableLayout) results.findViewById(R.id.tabla_resultados);
        // Both donors get a table row, even though only bea gets a marker below.
        assertEquals(2, rows.getChildCount());
        // texts flattens the row's text views in order, giving blood type, name and place.
        assertEquals("[O-, bea, Madrid]", texts(rows.getChildAt(0)).toString());
        List<String> map = new ArrayList<String>();
        // The map's camera and marker calls are checked through the log lines tagged GoogleMap, in
        // the order they were written.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            map.add(item.msg);
        }
        // The camera uses the saved position with zoom 15, and only bea gets a marker; cris, with
        // place "" and 0,0, gets none.
        assertEquals("[camera 40.4168,-3.7038 zoom 15.0, marker bea at 40.42,-3.7]", map.toString());

        // Clicking the second row opens cris's details, with her place from the row data and the
        // blood type from the intent's bloodType extra.
        rows.getChildAt(1).performClick();
        Intent donor = assertStarts(results, detalle_donante_Activity.class);
        assertEquals("cris", donor.getStringExtra("name"));
        assertEquals("", donor.getStringExtra("location"));
        assertEquals("O-", donor.getStringExtra("bloodType"));
        assertEquals("cris@mail.example", donor.getStringExtra("email"));
    }

    /**
     * Walks the view tree depth-first, collecting TextView texts. Any other view is cast to
     * ViewGroup, so a plain View that is not a TextView would throw ClassCastException.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
