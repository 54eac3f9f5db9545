/*
 * Stand-in for the ksoap2 library, which no registry serves here: only the members the app calls.
 * A SOAP 1.1 envelope: what goes out (bodyOut) and what came back (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    /**
     * Ignores version; ksoap2 picks namespaces by it.
     */
    public SoapEnvelope(int version) {
    }
}
