/*
 * Stand-in for PubNub's network, the part the app's client (com.pubnub:pubnub 3.7.10) uses, with the messages kept
 * in memory: subscribe (a long poll, GET /v2/subscribe/{sub_key}/{channels}/0?tt={timetoken}), publish
 * (GET /publish/{pub_key}/{sub_key}/{signature}/{channel}/{callback}/{message}), time (GET /time/0) and leave
 * (GET /v2/presence/sub_key/{sub_key}/channel/{channels}/leave), over HTTP on 127.0.0.1.
 * The client always calls https://pubsub[-n].pubnub.com. A run routes the JVM's connections to pubnub.com to
 * port(), as to an HTTP proxy: this server answers the tunnel request (CONNECT) itself and ends the TLS inside the
 * tunnel with a certificate for *.pubnub.com made at the first start (keytool), which the run has the JVM trust.
 */
package pubnub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class PubNub {

    private static final char[] PASSWORD = "stand-in".toCharArray();
    /** How long a subscribe waits for a message before it answers with none. */
    private static final long LONG_POLL_MS = 60000;
    private static KeyStore keys;

    /** A published message: sub-key, channel, timetoken, the message as JSON text. */
    private final List<String[]> messages = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    /** Channels a client has polled for messages on. */
    private final Set<String> polled = new HashSet<>();
    private final ServerSocket server;
    private final SSLContext tls;
    private long lastTimetoken;
    private boolean stopped;

    private PubNub() throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    synchronized (this) {
                        connections.add(socket);
                    }
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static PubNub start() throws Exception {
        return new PubNub();
    }

    /** Where the backend publishes: http://127.0.0.1:port. */
    public String origin() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** The port on 127.0.0.1 to which the JVM's connections to pubnub.com go, as to an HTTP proxy. */
    public int port() {
        return server.getLocalPort();
    }

    /** The certificate for *.pubnub.com the server ends its TLS with, for the JVM's TLS to trust. */
    public Certificate certificate() throws Exception {
        return keys().getCertificate("pubnub");
    }

    /** True once a client waits for messages on the channel: what is published from then on reaches it. */
    public synchronized boolean isSubscribed(String channel) {
        return polled.contains(channel);
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
            for (Socket socket : connections) {
                close(socket);
            }
        }
        close(server);
    }

    /** Answers one connection: a tunnel request first ends in TLS, then requests follow until it closes. */
    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] request = readRequest(in);
            if (request != null && request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                tunnel.setUseClientMode(false);
                in = tunnel.getInputStream();
                out = tunnel.getOutputStream();
                request = readRequest(in);
            }
            while (request != null) {
                String body = answer(request[1]);
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: application/json; charset=UTF-8"
                        + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
                request = readRequest(in);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away, or stop()
        } finally {
            close(socket);
        }
    }

    /** The answer to a GET of the path (with its query), or null for an unknown path. */
    private String answer(String target) throws InterruptedException {
        int q = target.indexOf('?');
        String[] path = target.substring(1, q < 0 ? target.length() : q).split("/");
        Map<String, String> query = new TreeMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        if (path.length == 2 && path[0].equals("time")) {
            return "[" + timetoken(false) + "]";
        }
        if (path.length >= 7 && path[0].equals("publish")) {
            String message = decode(String.join("/", Arrays.copyOfRange(path, 6, path.length)));
            synchronized (this) {
                String timetoken = timetoken(true);
                messages.add(new String[]{path[2], decode(path[4]), timetoken, message});
                notifyAll();
                return "[1,\"Sent\",\"" + timetoken + "\"]";
            }
        }
        if (path.length == 5 && path[0].equals("v2") && path[1].equals("subscribe")) {
            return subscribe(path[2], Arrays.asList(decode(path[3]).split(",")), query.getOrDefault("tt", "0"));
        }
        if (path.length >= 7 && path[1].equals("presence") && path[path.length - 1].equals("leave")) {
            return "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\",\"action\":\"leave\"}";
        }
        return null;
    }

    /**
     * Timetoken 0 (a new subscription) gets the current timetoken at once; a later one waits for messages
     * published on the channels after it and gets them with the timetoken of the last.
     */
    private synchronized String subscribe(String subscribeKey, List<String> channels, String since) throws InterruptedException {
        long until = System.nanoTime() / 1000000 + LONG_POLL_MS;
        StringBuilder found = new StringBuilder();
        String last = since.equals("0") ? timetoken(false) : since;
        if (!since.equals("0")) {
            polled.addAll(channels);
        }
        while (!since.equals("0") && found.length() == 0 && !stopped && System.nanoTime() / 1000000 < until) {
            for (String[] m : messages) {
                if (m[0].equals(subscribeKey) && channels.contains(m[1]) && Long.parseLong(m[2]) > Long.parseLong(since)) {
                    found.append(found.length() == 0 ? "" : ",").append("{\"c\":\"").append(m[1]).append("\",\"d\":").append(m[3])
                            .append(",\"p\":{\"t\":\"").append(m[2]).append("\",\"r\":1}}");
                    last = m[2];
                }
            }
            if (found.length() == 0) {
                wait(Math.max(1, until - System.nanoTime() / 1000000));
            }
        }
        return "{\"t\":{\"t\":\"" + last + "\",\"r\":1},\"m\":[" + found + "]}";
    }

    /** PubNub timetokens count tenths of microseconds; a new one is later than any before. */
    private synchronized String timetoken(boolean next) {
        long now = System.currentTimeMillis() * 10000;
        if (next || lastTimetoken == 0) {
            lastTimetoken = Math.max(lastTimetoken + 1, now);
        }
        return String.valueOf(lastTimetoken);
    }

    /** The request line's method and target, after reading the headers; null at the end of the stream. */
    private static String[] readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        String header;
        do {
            header = readLine(in);
        } while (header != null && !header.isEmpty());
        return line.split(" ");
    }

    /** One line, read a byte at a time so that nothing after it is taken from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A certificate for pubnub.com and its subdomains, made once per run with the JDK's keytool. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            Path file = Files.createTempDirectory("pubnub").resolve("keys.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "pubnub", "-keyalg", "EC", "-validity", "2", "-dname", "CN=pubsub.pubnub.com",
                    "-ext", "SAN=dns:pubnub.com,dns:*.pubnub.com", "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, PASSWORD);
            }
            Files.delete(file);
            Files.delete(file.getParent());
            keys = store;
        }
        return keys;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "pubnub-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
