/*
 * Shared base for the Robolectric tests. Before each test it starts the DonorsService HTTP server
 * on a port the OS picks and publishes that port in the donors.port system property, and after
 * each test it stops the server. A JVM-wide URL handler, installed once in the static block,
 * rewrites every https URL to http and sends it through a proxy at localhost on that port. The
 * app's SOAP calls and the call() helper therefore both land on the local server. The other static
 * helpers build intents, read the app's preferences, drive views and run the main looper while
 * background work finishes.
 */
package com.DorleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservices.DonorsService;

/**
 * Starts the web-service stand-in on a free port. The app's https calls reach it as plain HTTP,
 * through it as their proxy; calls over plain HTTP go out to the network and fail.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error after
        // that, which is why the catch below swallows it.
        try {
            // Returning null for every other protocol leaves the JDK's default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The port is read on every connection, not when the factory is installed, so
                    // a handler installed for an earlier test still reaches the current test's
                    // server. If startService has not run, Integer.getInteger gives null and the
                    // unboxing throws.
                    Proxy service = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", Integer.getInteger("donors.port")));
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(service);
                }
            });
        } catch (Error alreadySet) {
            // by this class in another Robolectric sandbox: it reads the same port
        }
    }

    private HttpServer service;

    @Before
    public void startService() throws Exception {
        // Port 0 asks the OS for any free port, and the port actually bound is read back from the
        // server's address.
        service = DonorsService.start(0);
        System.setProperty("donors.port", String.valueOf(service.getAddress().getPort()));
    }

    @After
    public void stopService() {
        // A delay of 0 stops the server at once, freeing its port before the next test starts
        // another server.
        service.stop(0);
    }

    /** Calls the service as the app does and answers the reply's value, as the app reads it. */
    static String call(String service, String method, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject("http://ws.donantes.example/webservices/", method);
        // namesAndValues alternates name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException when it reads the missing last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The https address is rewritten by the static handler, so this request reaches the local
        // server on donors.port.
        new HttpTransportSE("https://ws.donantes.example/webservices/" + service).call(method, envelope);
        return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
    }

    static void register(String username, String bloodType, String email) throws Exception {
        // Every user registered this way gets the password "secret", which the login tests rely
        // on.
        call("registro.php", "registro", "username", username, "clave", "secret", "sangre", bloodType, "correo", email);
    }

    static Intent open(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static SharedPreferences prefs() {
        // Tests seed and check the app's saved state through this preferences file, with keys such
        // as username, User_btype, latitud and address.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DorleTraData", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds, while the app's tasks work on their own threads. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms each, about ten seconds in all. Each round runs the main
        // looper's pending tasks, where results posted from other threads arrive.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static Intent assertStarts(final Activity from, Class<? extends Activity> screen) throws InterruptedException {
        // Peeking waits without consuming the intent; the get below then removes it, so a later
        // assertStarts on the same activity sees the next started screen.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
