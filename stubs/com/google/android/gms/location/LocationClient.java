/*
 * Stand-in for Google Play services' location client, which no registry serves here: it connects
 * at once and takes its positions from Android's own LocationManager, GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    /** Each listener of the app's and the LocationManager listener that hands it its positions. */
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        // Calls back at once, inside connect, with a null hint; the real client connects
        // asynchronously and calls back later.
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public Location getLastLocation() {
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener handOn = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, handOn);
        // Uses only GPS and the interval; the real client fuses providers and honours the
        // priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, handOn, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener handOn = updates.remove(listener);
        if (handOn != null) {
            manager.removeUpdates(handOn);
        }
    }
}
