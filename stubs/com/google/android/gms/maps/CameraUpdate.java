/* Stand-in for Google Maps' CameraUpdate, which no registry serves here: a position and a zoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng latLng;
    private final float zoom;

    CameraUpdate(LatLng latLng, float zoom) {
        this.latLng = latLng;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return latLng + " zoom " + zoom;
    }
}
