/*
 * Stand-in for Google Maps' GoogleMap, which no registry serves here: it draws nothing and logs,
 * under the tag GoogleMap, the camera and the markers it is given.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private static final String TAG = "GoogleMap";

    /**
     * Empty here; the real map shows its my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        Log.i(TAG, "camera " + update);
    }

    public void addMarker(MarkerOptions options) {
        Log.i(TAG, "marker " + options);
    }
}
