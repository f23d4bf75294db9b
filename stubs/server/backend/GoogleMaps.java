/*
 * Stand-in for the Google web services the app calls at maps.googleapis.com: the geocoding API
 * (maps/api/geocode/json, reverse by latlng and forward by address) and the static map images
 * (maps/api/staticmap). It is an HTTP proxy on 127.0.0.1: a run points the JVM's proxy settings
 * (http.proxyHost/https.proxyHost and their ports) at port(), and the stand-in answers plain proxy
 * requests itself and terminates CONNECT tunnels with TLS, with the certificate in
 * stubs/server/maps.p12 (maps.googleapis.com), which trustingSocketFactory() trusts. Answers come
 * from the request: addresses from the table in stubs/server/places.json (reverse: the entry
 * nearest the coordinates; forward: the entries holding every word asked for), and a PNG of the
 * requested size with a marker at its centre. Any other host is refused, so no run reaches an
 * outside address.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class GoogleMaps {

    private static final String HOST = "maps.googleapis.com";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Table field names for each address component: long name, short name, Google type. */
    private static final String[][] COMPONENTS = {{"number", "number", "street_number"}, {"street", "street", "route"},
            {"city", "city", "locality"}, {"state", "stateCode", "administrative_area_level_1"},
            {"country", "countryCode", "country"}, {"postalCode", "postalCode", "postal_code"}};

    private final KeyStore keys;
    private final SSLContext tls;
    private final ServerSocket server;
    private final JsonArray places;
    private final List<String> calls = new ArrayList<>();

    private GoogleMaps() throws IOException, GeneralSecurityException {
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/maps.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        places = JsonParser.parseString(Files.readString(Paths.get("stubs/server/places.json"))).getAsJsonArray();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "GoogleMaps");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static GoogleMaps start() throws IOException, GeneralSecurityException {
        return new GoogleMaps();
    }

    /** The proxy port on 127.0.0.1, for http.proxyPort and https.proxyPort. */
    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A client socket factory that trusts the stand-in's certificate. */
    public SSLSocketFactory trustingSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        return client.getSocketFactory();
    }

    /** Every request the app made, as "GET https://maps.googleapis.com/maps/api/...?..." (with query). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The last request whose "METHOD url" matches the regex, or null. */
    public synchronized String lastCall(String regex) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).matches(regex)) {
                return calls.get(i);
            }
        }
        return null;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "GoogleMaps-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            String[] request = head(plain.getInputStream());
            if (!"CONNECT".equals(request[0])) {
                answer(plain.getOutputStream(), request[0], request[1]);
            } else if (!(HOST + ":443").equals(request[1])) {
                reply(plain.getOutputStream(), 403, "text/plain", new byte[0]);
            } else {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, 443, false)) {
                    secure.setUseClientMode(false);
                    String[] inner = head(secure.getInputStream());
                    answer(secure.getOutputStream(), inner[0], "https://" + HOST + inner[1]);
                }
            }
        } catch (IOException e) {
            // the app gave up on the connection
        }
    }

    /** Reads a request head, one byte at a time so nothing past it is taken; returns method and target. */
    private static String[] head(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        while (!text.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            text.append((char) c);
        }
        return text.toString().split(" ", 3);
    }

    private void answer(OutputStream out, String method, String url) throws IOException {
        synchronized (this) {
            calls.add(method + " " + url);
        }
        URI uri = URI.create(url);
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        try {
            if (!HOST.equals(uri.getHost())) {
                reply(out, 502, "text/plain", new byte[0]);
            } else if ("/maps/api/geocode/json".equals(uri.getPath())) {
                JsonObject body = query.containsKey("latlng") ? reverse(query.get("latlng")) : forward(query.get("address"));
                reply(out, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("/maps/api/staticmap".equals(uri.getPath())) {
                reply(out, 200, "image/png", image(query.get("size")));
            } else {
                reply(out, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(out, 400, "text/plain", new byte[0]);
        }
    }

    private static void reply(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + " \r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The table entry nearest the coordinates "lat,lng". */
    private JsonObject reverse(String latLng) {
        String[] at = latLng.split(",");
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        return results(List.of(nearest));
    }

    /** The table entries whose address holds every word of the one asked for. */
    private JsonObject forward(String address) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            String text = formatted(e.getAsJsonObject()).toLowerCase();
            boolean all = true;
            for (String word : address.toLowerCase().split("[\\s,]+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(e.getAsJsonObject());
            }
        }
        return results(found);
    }

    private static JsonObject results(List<JsonObject> found) {
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            JsonArray components = new JsonArray();
            for (String[] c : COMPONENTS) {
                JsonArray types = new JsonArray();
                types.add(c[2]);
                components.add(obj("long_name", str(place, c[0]), "short_name", str(place, c[1]), "types", types));
            }
            results.add(obj("address_components", components, "formatted_address", formatted(place),
                    "geometry", obj("location", obj("lat", place.get("lat"), "lng", place.get("lng")))));
        }
        return obj("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static String formatted(JsonObject place) {
        return str(place, "number") + " " + str(place, "street") + ", " + str(place, "city") + ", " + str(place, "stateCode")
                + " " + str(place, "postalCode") + ", " + str(place, "country");
    }

    /** A map image of the size "WIDTHxHEIGHT": plain ground with a marker at the centre. */
    private static byte[] image(String size) throws IOException {
        String[] wh = size.split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE5E3DF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0xD93025));
        g.fillOval(image.getWidth() / 2 - 6, image.getHeight() / 2 - 6, 12, 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
