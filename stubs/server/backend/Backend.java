/*
 * Stand-in for the app's cloud backend: a plain HTTP server on 127.0.0.1 that answers the app's
 * AuthService.svc and mobile.svc calls from in-memory state, seeded from stubs/server/seed.json.
 * This file holds the server, the router, the WRAP token check and the test-facing API; the
 * answers themselves are in Account, Vehicles and Services, and the keyless-ride setup page in KeylessRide.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Backend {

    static final String WRAP = "WRAP access_token = ";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The one date form of the seed and of the state: ISO-8601 UTC, e.g. 2025-06-01T08:30:00Z. */
    static final Pattern ISO = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?Z");

    /** One call the app made, as received. Header names compare ignoring case. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Call(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** A request as the handlers see it: path values, query values, parsed body, caller. */
    static final class Req {
        final Backend backend;
        final Matcher path;
        final Map<String, String> query;
        final JsonElement body;
        final Map<String, String> headers;
        final String token;

        Req(Backend backend, Matcher path, Map<String, String> query, JsonElement body, Map<String, String> headers, String token) {
            this.backend = backend;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.token = token;
        }

        String p(String name) {
            return URLDecoder.decode(path.group(name), StandardCharsets.UTF_8);
        }

        JsonObject obj() {
            if (body == null || !body.isJsonObject()) {
                throw new Fail(400, null);
            }
            return body.getAsJsonObject();
        }
    }

    /** An answer: status, body text (may be empty), its content type and extra headers. */
    static final class Reply {
        final int status;
        final String body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by handlers to answer with a status and, optionally, an Error-Code. */
    static final class Fail extends RuntimeException {
        final int status;
        final String errorCodes;

        Fail(int status, String errorCodes) {
            super(status + " " + errorCodes, null, false, false);
            this.status = status;
            this.errorCodes = errorCodes;
        }
    }

    interface Handler {
        Reply handle(Req q);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean signed;
        final Handler handler;

        Route(String method, Pattern pattern, boolean signed, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.signed = signed;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final JsonObject state;
    private final Set<String> tokens = new HashSet<>();
    /** Polled vehicle requests by their Request-Token. */
    final Map<String, JsonObject> requests = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Object[]> failures = new ArrayList<>();
    int pollsInProgress;
    String nextRequestFailure;
    private boolean rotateTokens;
    private String pushOrigin;
    private long clockOffset;

    private Backend(int port) throws IOException {
        state = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        Account.routes(this);
        Vehicles.routes(this);
        Services.routes(this);
        KeylessRide.routes(this);
    }

    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------------------------------
    // Test-facing API
    // ------------------------------------------------------------------------------------------

    /** The live state (user, profile, vehicles, obus, dealers, ...). Lock on the Backend to read it while the app runs. */
    public JsonObject state() {
        return state;
    }

    public synchronized JsonObject vehicle(String vehicleId) {
        for (JsonElement v : state.getAsJsonArray("vehicles")) {
            if (vehicleId.equals(str(v.getAsJsonObject().getAsJsonObject("identification"), "vehicleID"))) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The last call whose method matches and whose path (with query) matches the regex, or null. */
    public synchronized Call lastCall(String method, String pathRegex) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            if (c.method.equals(method) && c.path.matches(pathRegex)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The next call matching method and path regex is answered with this status and Error-Code
     * value (null for none) instead of its normal answer, e.g. ("POST", ".*keyfobCommand.*", 500,
     * "E-00004") or (any method, any path, 403, null) for a session the server has dropped.
     */
    public synchronized void failNext(String method, String pathRegex, int status, String errorCodes) {
        failures.add(new Object[]{method, pathRegex, status, errorCodes});
    }

    /** Drops every token: the next signed call gets 403. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    public synchronized Set<String> tokens() {
        return new HashSet<>(tokens);
    }

    /** Polls answered INPROGRESS before a polled request ends (default 0). */
    public synchronized void setPollsInProgress(int polls) {
        pollsInProgress = polls;
    }

    /** The next polled request (snapshot, DTC scan, keyfob command, ...) ends FAIL with this error code. */
    public synchronized void failNextRequest(String errorCode) {
        nextRequestFailure = errorCode;
    }

    /** When on, every signed answer carries a new token in its Authorization header. */
    public synchronized void setRotateTokens(boolean rotate) {
        rotateTokens = rotate;
    }

    /** Moves the backend's clock on, for what falls due later (e.g. a user message put off till tomorrow). */
    public synchronized void advanceClock(Duration by) {
        clockOffset += by.toMillis();
    }

    /** Where publish sends push messages: the origin of the stand-in PubNub network. */
    public synchronized void pushTo(String origin) {
        pushOrigin = origin;
    }

    /** Publishes a push message on the channel (e.g. "v-5001", "u-" + userApiID), as the service does (see Push). */
    public void publish(String channel, JsonObject message) throws Exception {
        Push.publish(this, pushOrigin, channel, message);
    }

    // ------------------------------------------------------------------------------------------
    // Routing
    // ------------------------------------------------------------------------------------------

    /** A signed route; a path without a leading '/' is under /mobile.svc/. {name} is one path segment. */
    void on(String method, String path, Handler handler) {
        route(method, path, true, handler);
    }

    /** A route taken without a token. */
    void open(String method, String path, Handler handler) {
        route(method, path, false, handler);
    }

    private void route(String method, String path, boolean signed, Handler handler) {
        String full = path.startsWith("/") ? path : "/mobile.svc/" + path;
        String regex = full.replace(".", "\\.").replaceAll("\\{(\\w+)\\}", "(?<$1>[^/]+)") + "/?";
        routes.add(new Route(method, Pattern.compile(regex), signed, handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        synchronized (this) {
            try {
                reply = dispatch(ex);
            } catch (Fail f) {
                // send() gives the error answer its body
                reply = new Reply(f.status, "", null);
                if (f.errorCodes != null) {
                    reply.header("Error-Code", f.errorCodes);
                }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException | DateTimeException e) {
                reply = new Reply(400, "", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "", null).header("Error-Code", "E-99999");
            }
        }
        send(ex, reply);
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        calls.add(new Call(method, rawQuery == null ? path : path + "?" + rawQuery, headers, text));

        for (Iterator<Object[]> it = failures.iterator(); it.hasNext(); ) {
            Object[] f = it.next();
            if (method.equals(f[0]) && calls.get(calls.size() - 1).path.matches((String) f[1])) {
                it.remove();
                throw new Fail((Integer) f[2], (String) f[3]);
            }
        }

        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(method)) {
                continue;
            }
            String token = null;
            if (r.signed) {
                String auth = headers.get("Authorization");
                token = auth != null && auth.startsWith(WRAP) ? auth.substring(WRAP.length()) : null;
                if (!tokens.contains(token)) {
                    throw new Fail(403, null);
                }
            }
            JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
            Reply reply = r.handler.handle(new Req(this, m, query(rawQuery), body, headers, token));
            if (r.signed && tokens.contains(token)) {
                if (rotateTokens) {
                    reply.header("Authorization", WRAP + newToken());
                }
                String measurementSystem = str(state.getAsJsonObject("profile"), "measurementSystem");
                if (measurementSystem != null) {
                    reply.header("Measurement-System", measurementSystem);
                }
            }
            return reply;
        }
        throw new Fail(pathKnown ? 405 : 404, null);
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        // An error answer has a body (JSON null): for an error without one, HttpURLConnection gives no error
        // stream, and the app would see a failed connection instead of the status and Error-Code.
        boolean bare = reply.status >= 400 && reply.body.isEmpty();
        byte[] bytes = (bare ? "null" : reply.body).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        Map<String, List<String>> headers = new LinkedHashMap<>();
        if (bytes.length > 0) {
            headers.put("Content-Type", List.of(bare ? "application/json; charset=utf-8" : reply.contentType));
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(bytes);
                }
                bytes = zipped.toByteArray();
                headers.put("Content-Encoding", List.of("gzip"));
            }
        }
        reply.headers.forEach((k, v) -> headers.put(k, List.of(v)));
        // Headers.add and set would rewrite "Error-Code" as "Error-code"; the app looks up
        // Error-Code, ETag, Measurement-System and Content-Encoding by exact name, and on this JDK
        // putAll keeps the names as given.
        ex.getResponseHeaders().putAll(headers);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    // ------------------------------------------------------------------------------------------
    // Helpers shared by the handlers
    // ------------------------------------------------------------------------------------------

    /** The backend's clock, in epoch milliseconds. */
    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    /** 200 with the element as JSON, every ISO date turned into epoch milliseconds. */
    static Reply ok(JsonElement body) {
        return new Reply(200, GSON.toJson(walk(body, s -> ISO.matcher(s).matches()
                ? new JsonPrimitive(Instant.parse(s).toEpochMilli()) : new JsonPrimitive(s))), "application/json; charset=utf-8");
    }

    /** 200 with the element as JSON, dates left as ISO-8601 text. */
    static Reply iso(JsonElement body) {
        return new Reply(200, GSON.toJson(body == null ? JsonNull.INSTANCE : body), "application/json; charset=utf-8");
    }

    static Reply empty(int status) {
        return new Reply(status, "", null);
    }

    /** A copy of the element with every string replaced by what f makes of it. */
    static JsonElement walk(JsonElement e, Function<String, JsonElement> f) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> copy.add(en.getKey(), walk(en.getValue(), f)));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(x -> copy.add(walk(x, f)));
            return copy;
        }
        return e.getAsJsonPrimitive().isString() ? f.apply(e.getAsString()) : e;
    }

    /** Epoch milliseconds of a date held as a number or as ISO-8601 text. */
    static long millis(JsonElement date) {
        return date.getAsJsonPrimitive().isNumber() ? date.getAsLong() : Instant.parse(date.getAsString()).toEpochMilli();
    }

    static String isoNow() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    /** The array under the key, made empty first if the parent has none. */
    static JsonArray array(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }

    /** The members of the array under the key, as objects. */
    static List<JsonObject> list(JsonObject parent, String key) {
        List<JsonObject> items = new ArrayList<>();
        array(parent, key).forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    /** One more than the largest value of the field over the items (or over their child objects). */
    static int nextId(List<JsonObject> items, String child, String field) {
        int max = 0;
        for (JsonObject o : items) {
            JsonObject holder = child == null ? o : o.getAsJsonObject(child);
            max = Math.max(max, holder.has(field) ? holder.get(field).getAsInt() : 0);
        }
        return max + 1;
    }

    /**
     * Reads the seed and moves all its dates by the whole days from its seedDate (a moment after
     * its latest record) to now: the data keeps its times of day, stays recent and none of it
     * lies in the future, except what the seed puts after seedDate on purpose.
     */
    private static JsonObject load() throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        long days = ChronoUnit.DAYS.between(Instant.parse(seed.get("seedDate").getAsString()), Instant.ofEpochMilli(System.currentTimeMillis()));
        return walk(seed, s -> new JsonPrimitive(ISO.matcher(s).matches() ? Instant.parse(s).plus(days, ChronoUnit.DAYS).toString() : s))
                .getAsJsonObject();
    }
}
