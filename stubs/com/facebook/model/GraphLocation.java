/* Stand-in for the Facebook SDK's user location, which no registry serves here: the user's city. */
package com.facebook.model;

public class GraphLocation {

    private final String city;

    GraphLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return city;
    }
}
