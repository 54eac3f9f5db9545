/* Stand-in for Google Maps' LatLng, which no registry serves here: a point on the map. */
package com.google.android.gms.maps.model;

public class LatLng {

    private final double latitude;
    private final double longitude;

    /**
     * Stores values unclamped, unlike the real LatLng.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
