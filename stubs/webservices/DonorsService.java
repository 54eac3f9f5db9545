/*
 * Stand-in for the donors' web service (api.example, ws.donantes.example, www.donors.example),
 * which can't be had: a SOAP 1.1 service on the JDK's HTTP server with its data in memory. It
 * answers by the path's last part, whatever the host, so the tests hand it the app's https calls
 * as their HTTP proxy (see AppTest). Mail it would send is printed instead.
 * Alone: java -cp target/classes webservices.DonorsService [port, 8080 by default]
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DonorsService implements HttpHandler {

    private static final List<String> BLOOD_TYPES = Arrays.asList("A-", "A+", "B-", "B+", "O-", "O+", "AB-", "AB+");
    /** A leaf element of the call: a parameter and its value. */
    private static final Pattern PARAMETER = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?\\1>");

    /** Each user's fields under the names the calls give them (username, clave, sangre, correo, latitude, ...). */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new DonorsService());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("donors' web service on port " + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> call = new HashMap<String, String>();
        Matcher parameter = PARAMETER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (parameter.find()) {
            call.put(parameter.group(1), unescape(parameter.group(2)));
        }
        List<String> reply = answer(path.substring(path.lastIndexOf('/') + 1), call);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StringBuilder value = new StringBuilder();
        for (String item : reply) {
            value.append(reply.size() > 1 ? "<item>" + escape(item) + "</item>" : escape(item));
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<ns1:response xmlns:ns1=\"urn:donors\"><return>" + value + "</return></ns1:response>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized List<String> answer(String service, Map<String, String> call) {
        Map<String, String> user = users.get(call.get("username"));
        if (service.equals("serviceLogin.php")) {
            boolean right = user != null && user.get("clave") != null && user.get("clave").equals(call.get("password"));
            return List.of(right ? "correcto" : "incorrecto");
        }
        if (service.equals("registro.php") || service.equals("registroSocial.php")) {
            if (user != null || (service.equals("registro.php") && withEmail(call.get("correo")) != null)) {
                return List.of("Existente");
            }
            users.put(call.get("username"), call);
            return List.of("ok");
        }
        if (service.equals("iforgot.php")) {
            Map<String, String> owner = withEmail(call.get("correo"));
            if (owner == null) {
                return List.of("no");
            }
            System.out.println("mail to " + owner.get("correo") + ": user " + owner.get("username") + ", password " + owner.get("clave"));
            return List.of("si");
        }
        if (service.equals("buscarIphoneFree3.php")) {
            String bloodType = call.get("bloodType");
            if (user == null) {
                return List.of("error1");
            }
            if (!BLOOD_TYPES.contains(bloodType)) {
                return List.of("error3");
            }
            List<String> donors = new ArrayList<String>();
            for (Map<String, String> donor : users.values()) {
                if (donor != user && bloodType.equals(donor.get("sangre"))) {
                    donors.addAll(List.of(donor.get("username"), donor.get("correo"), donor.getOrDefault("locality", ""),
                            donor.getOrDefault("latitude", "0"), donor.getOrDefault("longitude", "0")));
                }
            }
            return donors.isEmpty() ? List.of("error2") : donors;
        }
        if (service.equals("serviceActualizarLocalizacion.php")) {
            if (user == null) {
                return List.of("error1");
            }
            user.putAll(call);
            return List.of("ok");
        }
        if (service.equals("solicitarDonacionAndroid.php")) {
            Map<String, String> donor = withEmail(call.get("donor1"));
            if (user == null || donor == null) {
                return List.of(user == null ? "error1" : "error2");
            }
            System.out.println("mail to " + donor.get("correo") + ": " + user.get("username") + " asks you for a blood donation");
            return List.of("correcto");
        }
        return null;
    }

    private Map<String, String> withEmail(String email) {
        for (Map<String, String> user : users.values()) {
            if (email != null && email.equals(user.get("correo"))) {
                return user;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
