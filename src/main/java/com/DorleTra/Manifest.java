/*
 * Holds the name of the app's maps receive permission as a constant.
 */
package com.DorleTra;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.DorleTra.permission.MAPS_RECEIVE";
    }
}
