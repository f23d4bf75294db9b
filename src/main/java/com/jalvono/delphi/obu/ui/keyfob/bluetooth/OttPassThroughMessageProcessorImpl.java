/*
 * Handles both directions of pass-through OTT messages. Outgoing payloads are wrapped in a
 * pass-through command addressed to the RF transmitter, serialized, and encrypted at a counter the
 * caller supplies. Incoming messages are decrypted, parsed, checked for response type and result
 * code, and their inner payload is returned with the counter read from the decrypted message. Both
 * directions build the IV from the parameters' starting count, so every message under one
 * parameter set uses the same IV. A null message gives null in either direction.
 */
package com.jalvono.delphi.obu.ui.keyfob.bluetooth;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.InitializationVector;
import com.jalvono.delphi.obu.bluetooth.exception.OttException;
import com.jalvono.delphi.obu.bluetooth.message.AnyDataCommandMessage;
import com.jalvono.delphi.obu.bluetooth.message.AnyDataCommandResponse;
import com.jalvono.delphi.obu.bluetooth.message.AnyDataMessageParser;
import com.jalvono.delphi.obu.bluetooth.message.PPDataPassThroughCommand;
import com.jalvono.delphi.obu.bluetooth.message.PPDataPassThroughCommandResponse;
import com.jalvono.delphi.obu.bluetooth.ott.MessageEncryptor;
import com.jalvono.delphi.obu.bluetooth.ott.OttResult;
import com.jalvono.delphi.obu.bluetooth.ott.Result;
import com.jalvono.delphi.obu.domain.model.keyfob.OttEncryptionParams;

public class OttPassThroughMessageProcessorImpl implements OttPassThroughMessageProcessor {
    /**
     * Both fields are set once in the constructor; the parameters come from assisted injection,
     * one instance per parameter set.
     */
    private MessageEncryptor encryptor;
    private OttEncryptionParams encryptionParams;

    @Inject
    public OttPassThroughMessageProcessorImpl(MessageEncryptor encryptor,
            @Assisted("OttEncryptionParams") OttEncryptionParams encryptionParams) {
        this.encryptor = encryptor;
        this.encryptionParams = encryptionParams;
    }

	@Override
    public byte[] processOutgoingMessage(byte[] message, Count inCount) {
        // A null message returns null rather than throwing.
        byte[] result = null;
        if(message != null) {
            // first encapsulate message into a pass through command payload
            Cipher cipher = encryptionParams.getCipher();
            // The IV comes from the starting count, while the per-message counter inCount is
            // passed to the encryptor separately.
            InitializationVector initVector = createInitializationVector(encryptionParams.getStartingCount());
            // The length field is a short, so lengths up to 32767 fit; longer arrays wrap when
            // cast.
            AnyDataCommandMessage passThrough = new PPDataPassThroughCommand(PPDataPassThroughCommand.PeripheralDevice.RF_TRANSMITER, (short)message.length, message);
            byte[] anyDataPayload = AnyDataMessageParser.create(passThrough);

            // encrypt the message payload at the given counter
            result = encryptor.encrypt(anyDataPayload, inCount, cipher, initVector);
        }

		return result;
	}

	@Override
    public Result processIncomingMessage(byte[] message) throws OttException {
        OttResult result = null;
        if (message != null) {
            // first decrypt the result
            Cipher cipher = encryptionParams.getCipher();
            InitializationVector initVector = createInitializationVector(encryptionParams.getStartingCount());
            // A null result from decrypt is treated as a failed decryption.
            Result ottResult = encryptor.decrypt(message, cipher, initVector);

            if (ottResult == null) {
                throw new OttException("Unable to decrypt message");
            }

            // then parse the result payload into a form we can check
            Count outCount = ottResult.getCount();
            byte[] ottPayload = ottResult.getPayload();
            AnyDataCommandResponse anyDataResponse = AnyDataMessageParser.parse(ottPayload);
            if (anyDataResponse == null) {
                throw new OttException("Unable to parse decrypted result payload");
            } else if (!PPDataPassThroughCommandResponse.class.isInstance(anyDataResponse)) {
                throw new OttException("Unable to find pass through message in payload");
            }
            PPDataPassThroughCommandResponse passThroughResponse = (PPDataPassThroughCommandResponse)anyDataResponse;

            // check to make sure everything is ok with the decrypted result
            if (passThroughResponse.getResult() != 0) {
                throw new OttException("Pass through message result failed");
            }

            // Returns the inner pass-through payload, not the whole decrypted any-data payload.
            result = new OttResult(passThroughResponse.getPayload(), outCount);

        }

        return result;
    }

	private InitializationVector createInitializationVector(Count count) {
		return InitializationVectorHelper.createInitializationVector(count);
	}
}
