/*
 * Background service that turns one raw PubNub message into calls on per-key processors. dispatch
 * packs the channel name and the message text into an Intent and starts the service.
 * onHandleIntent runs each Intent on the service's worker thread inside a RoboGuice context scope.
 * It takes the id from a "v-" or "u-" channel name, parses the message as a JSON object, and
 * passes each top-level value with that id to the processor chosen for its key.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;
import roboguice.service.RoboIntentService;
import roboguice.util.Ln;

public class PubNubProcessorService extends RoboIntentService {

    private static final String CHANNEL_NAME = "CHANNEL_NAME";
    private static final String KEY_RAW_MESSAGE = "KEY_RAW_MESSAGE";

    public PubNubProcessorService() {
        super("PUBNUBProcessorService");
    }

    public static void dispatch(Context context, String channelName, Object message) {
        Ln.d("dispatch()");
        // A null context, channel or message is dropped without logging an error.
        if (context == null || channelName == null || message == null)
            return;
        Intent intent = new Intent(context, PubNubProcessorService.class);
        intent.putExtra(CHANNEL_NAME, channelName);
        // Only the message's toString text is sent, so it must be JSON object text for getMessages
        // to parse it.
        intent.putExtra(KEY_RAW_MESSAGE, message.toString());
        context.startService(intent);
    }

    @Inject
    private ContextScope scope;

    @Override
    protected void onHandleIntent(Intent intent) {
        Ln.d("onHandleIntent(), channel:%s, rawMessage:%s", intent.getStringExtra(CHANNEL_NAME), intent.getStringExtra(KEY_RAW_MESSAGE));
        // The scope is exited in a finally block, so it is left even if a processor throws.
        scope.enter(this);
        try {
            process(intent);
        } finally {
            scope.exit(this);
        }
    }

    private void process(Intent intent) {
        Ln.d("process(intent), channel:%s, rawMessage:%s", intent.getStringExtra(CHANNEL_NAME), intent.getStringExtra(KEY_RAW_MESSAGE));
        if (intent != null) {
            String channelName = intent.getStringExtra(CHANNEL_NAME);
            String channelId = getChannelID(channelName);
            // A channel without a supported prefix gives an empty id, and the whole message is
            // skipped.
            if (!channelId.isEmpty()) {
                ArrayList<PubNubMessage> messages = getMessages(intent);
                if (messages != null && !messages.isEmpty()) {
                    for (PubNubMessage message : messages)
                        message.process(channelId);
                }
            }
        }
    }

    /**
     * For example, "v-123" gives "123", "u-abc" gives "abc", and "x-1" or "vx1" gives "".
     */
    private static String getChannelID(String channelName) {
        String channelID = "";
        char c = channelName.charAt(0);

        if (c == 'v' || c == 'u') {     // we only currently support vehicle and user channel types
            char d = channelName.charAt(1);
            if (d == '-')
                channelID = channelName.substring(2);
        }

        return channelID;
    }

    /**
     * Holds one top-level key of the payload together with its value and the processor chosen for
     * that key.
     */
    private class PubNubMessage {
        String key;
        Object message;
        PubNubProcessor processor;

        private PubNubMessage(String key, Object message, PubNubProcessor processor) {
            this.key = key;
            this.message = message;
            this.processor = processor;
        }

        private void process(String id) {
            // Entries whose key has no processor are skipped here.
            if (message != null && processor != null)
                processor.process(id, message);
        }
    }

    private ArrayList<PubNubMessage> getMessages(Intent intent) {
        Ln.d("getRawMessage(intent)");
        ArrayList<PubNubMessage> messages = null;
        if (intent != null) {
            // The list is created before parsing, so on a parse error the caller gets the entries
            // added before the failure, often none.
            messages = new ArrayList<PubNubMessage>();
            try {
                String rawPayload = intent.getStringExtra(KEY_RAW_MESSAGE);
                JSONObject rawObject = new JSONObject(rawPayload);
                Iterator<?> keys = rawObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // get returns the nested value as stored in the JSON, such as a JSONObject, a
                    // JSONArray or a primitive.
                    messages.add(new PubNubMessage(key, rawObject.get(key), getProcessor(key)));
                }
            } catch (JSONException e) {
                Ln.e("JSONException");
                e.printStackTrace();
            } catch (Exception e) {
                Ln.e("Exception");
                e.printStackTrace();
            }
        }
        return messages;
    }

    private PubNubProcessor getProcessor(String msg_key) {
        PubNubProcessor processor = null;
        if (msg_key != null) {
            Ln.d("getProcessor(" + msg_key + ")");

            try {
                // valueOf throws IllegalArgumentException for a key with no constant; it is caught
                // below, and null is returned, so that value is ignored.
                PubNubMessageKey key = PubNubMessageKey.valueOf(msg_key);
                switch (key) {
                    case vehicleLocation:
                        // Each processor instance comes from the RoboGuice injector for this
                        // service's context.
                        processor = RoboGuice.getInjector(this).getInstance(VehicleLocationPubNubProcessor.class);
                        break;
                    case vehicleEngineStatus:
                        processor = RoboGuice.getInjector(this).getInstance(VehicleEngineStatusPubNubProcessor.class);
                        break;
                    case vehicleAlerts:
                        processor = RoboGuice.getInjector(this).getInstance(VehicleAlertsPubNubProcessor.class);
                        break;
                    case dtcs:
                        processor = RoboGuice.getInjector(this).getInstance(DTCPubNubProcessor.class);
                        break;
                    case request:
                        break;
                    case ignitionCycles:
                        processor = RoboGuice.getInjector(this).getInstance(RecentTripsPubNubProcessor.class);
                        break;
                    case wifiState:
                        processor = RoboGuice.getInjector(this).getInstance(WifiStatusPubNubProcessor.class);
                        break;
                    case ecoDrive:
                        processor = RoboGuice.getInjector(this).getInstance(EcoDrivePubNubProcessor.class);
                        break;
                    case userMessages:
                        processor = RoboGuice.getInjector(this).getInstance(UserAlertsPubNubProcessor.class);
                        break;
                }
            } catch (IllegalArgumentException e) {
                Ln.d("Unsupported PubNub message key '%s'", msg_key);
            } catch (NullPointerException e) {
                Ln.e("NullPointerException");
                Ln.d(e);
            }
        }
        return processor;
    }
}
