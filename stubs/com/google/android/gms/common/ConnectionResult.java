/* Stand-in for Google Play services, which no registry serves here: a connection's result. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
