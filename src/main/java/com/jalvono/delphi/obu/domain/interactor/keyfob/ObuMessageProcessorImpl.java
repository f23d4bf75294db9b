/*
 * Turns raw OBU broadcast bytes into keyless ride responses for a listener. The pass-through
 * processor first unwraps each message, its payload is then decoded, and the count from the
 * unwrapped result is passed along with the response. A failure in either step is kept in a shared
 * exception field, which skips any later step, is reported once through onMessageProcessedFailed
 * and is cleared before the next message. Both entry points are synchronized, so one message's
 * failure can't be picked up while another message is being processed.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.exception.OttException;
import com.jalvono.delphi.obu.bluetooth.ott.Result;
import com.jalvono.delphi.obu.data.bluetooth.KeylessRideMessageDecoder;
import com.jalvono.delphi.obu.data.bluetooth.OnObuMessageReceivedListener;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideException;
import com.jalvono.delphi.obu.domain.model.keyfob.KeylessRideResponse;
import com.jalvono.delphi.obu.domain.model.keyfob.ObuMessageException;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.OttPassThroughMessageProcessor;

/**
 * Responsible for handling broadcast messages from the Delphi OBU. Upon receipt of a message, the provided OBU messages
 * are decrypted and decoded, and the result is passed to the provided {@link OnObuMessageProcessedListener}.
 */
public class ObuMessageProcessorImpl implements OnObuMessageReceivedListener, ObuMessageProcessor {

    private static final String TAG = ObuMessageProcessorImpl.class.getSimpleName();

    private OnObuMessageProcessedListener listener;
    /**
     * Failure of the message currently being processed; set by the decrypt or decode step and
     * cleared at the end of onObuMessageReceived.
     */
    private ObuMessageException exception;

    private KeylessRideMessageDecoder keylessRideMessageDecoder;
    private OttPassThroughMessageProcessor ottPassThroughMessageProcessor;

    @Inject
    public ObuMessageProcessorImpl(KeylessRideMessageDecoder decoder,
                                   @Assisted("OttPassThroughMessageProcessor") OttPassThroughMessageProcessor ottPassThroughMessageProcessor) {
        this.ottPassThroughMessageProcessor = ottPassThroughMessageProcessor;
        this.keylessRideMessageDecoder = decoder;
    }

    /**
     * Sets the listener to be used when an OBU message is processed.
     *
     * @param listener The listener to be used.
     */
    @Override
    public synchronized void setListener(OnObuMessageProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void onObuMessageReceived(byte[] message) {

        // Without a listener, the message is dropped without being unwrapped or decoded.
        if (listener != null) {

            Result result = this.decryptAnydataMessage(message);
            KeylessRideResponse decodedMessage;
            if (!this.isExceptionSet()) {
                byte[] msg = result.getPayload();
                decodedMessage = this.decodeKeylessRideMessage(msg);
                Log.d(TAG, "Decrypted broadcasted raw data to anydataMessage with success: " + result.toString());
                if (!this.isExceptionSet()) {
                    Count count = result.getCount();
                    Log.d(TAG, "Decoded keylessride message with success: " + decodedMessage.toString());
                    listener.onMessageProcessed(decodedMessage, count);
                } else {
                    Log.d(TAG, "Decoded keylessride message with exception: " + this.exception.toString());
                }
            } else {
                Log.d(TAG, "Decrypted broadcasted raw data to andydata message with exception: " + this.exception.toString());
            }

            // Runs after both branches, so a failure from either step reaches the listener exactly
            // once, and the clear keeps that failure from carrying over to the next message.
            this.notifyListenerOfExceptionIfSet();
            this.unSetLastException();
        }
    }

    /**
     * Returns null and records an ObuMessageException when the pass-through processor throws
     * OttException; any other exception propagates to the caller.
     */
    protected Result decryptAnydataMessage(byte[] msg) {
        Result result = null;
        try {
            result = ottPassThroughMessageProcessor.processIncomingMessage(msg);
        } catch (OttException e) {
            this.exception = new ObuMessageException("Failed to process incoming pass through message", e);
        }
        return result;
    }

    /**
     * Same pattern as decryptAnydataMessage: a KeylessRideException becomes the recorded failure,
     * and null is returned.
     */
    protected KeylessRideResponse decodeKeylessRideMessage(byte[] msg) {
        KeylessRideResponse keylessRideResponse = null;
        try {
            keylessRideResponse = keylessRideMessageDecoder.decode(msg);
        } catch (KeylessRideException e) {
            this.exception = new ObuMessageException("Unable to decode KeylessRide message", e);
        }
        return keylessRideResponse;
    }

    private boolean isExceptionSet() {
        return (this.exception != null);
    }

    private void unSetLastException() {
        this.exception = null;
    }

    private void notifyListenerOfExceptionIfSet() {
        if (this.exception != null && listener != null) {
            listener.onMessageProcessedFailed(this.exception);
        }
    }
}
