/*
 * Stand-in for the app's cloud backend: its push messages. It publishes them to the PubNub network (the stand-in
 * in stubs/server/pubnub) with the push keys of the configuration it gives the app: the message as JSON with its
 * dates in epoch milliseconds, encrypted with the push cipher key as the PubNub client decrypts it (AES-256-CBC,
 * key from the SHA-256 of the cipher key, fixed IV, Base64).
 */
package backend;

import static backend.Backend.GSON;
import static backend.Backend.list;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Push {

    private Push() {
    }

    static void publish(Backend b, String origin, String channel, JsonObject message) throws IOException, GeneralSecurityException {
        String text;
        String publishKey;
        String subscribeKey;
        String cipherKey;
        synchronized (b) {
            text = ok(message).body;
            publishKey = setting(b, "PushPublishKey");
            subscribeKey = setting(b, "PushSubscribeKey");
            cipherKey = setting(b, "PushCipherKey");
        }
        byte[] key = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cipherKey.getBytes(StandardCharsets.UTF_8)))
                .substring(0, 32).getBytes(StandardCharsets.UTF_8);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("0123456789012345".getBytes(StandardCharsets.UTF_8)));
        String sealed = GSON.toJson(Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        HttpURLConnection connection = (HttpURLConnection) new URL(origin + "/publish/" + publishKey + "/" + subscribeKey + "/0/"
                + encode(channel) + "/0/" + encode(sealed)).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("publish on " + channel + ": " + connection.getResponseCode());
        }
        connection.getInputStream().readAllBytes();
    }

    private static String setting(Backend b, String key) {
        for (JsonObject setting : list(b.state().getAsJsonObject("configuration"), "TenantSettings")) {
            if (key.equals(str(setting, "Key"))) {
                return str(setting, "Value");
            }
        }
        throw new IllegalStateException("no " + key + " in the configuration");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
