/*
 * Wraps an Encryptor to build and unwrap framed encrypted messages. encrypt puts a 2-byte
 * little-endian count before the message, encrypts that block, and puts the ciphertext's own
 * 2-byte little-endian length before it. decrypt reverses the steps: it checks the length header,
 * decrypts, splits off the count and returns the rest with it as an OttResult. Both methods return
 * null instead of throwing when a step yields null or a check fails.
 */
package com.jalvono.delphi.obu.bluetooth.ott;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.InitializationVector;
import com.jalvono.delphi.obu.bluetooth.message.PayloadLengthUtil;

import java.nio.ByteBuffer;

/**
 * This class provides a way to encrypt and decrypt messages by using a given Cipher and InitializationVector.
 * 
 *
 */
public class OttMessageEncryptor implements MessageEncryptor {
    /**
     * Does the raw cipher work, while this class only adds and removes the length and count
     * headers.
     */
    private Encryptor encryptor;

    @Inject
    public OttMessageEncryptor(Encryptor encryptor) {
    	super();
        this.encryptor = encryptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encrypt(byte[] outgoingMessage, Count count, Cipher cipher, InitializationVector iv) {
        byte[] messageToEncrypt = null;
        byte[] encryptedMessage = null;

        if (outgoingMessage != null) {
            messageToEncrypt = createPayload(outgoingMessage, count);
            encryptedMessage = encryptor.encrypt(messageToEncrypt, cipher.getBytes(), iv.getBytes());
            // A null result from the encryptor passes through createEncryptedMessage as null.
            encryptedMessage = createEncryptedMessage(encryptedMessage);
        }

        return encryptedMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result decrypt(byte[] encryptedMessage, Cipher cipher, InitializationVector iv) {
        OttResult result = null;

        if (encryptedMessage != null) {
            int payloadSize = getPayloadSize(encryptedMessage);

            // The header must match the remaining byte count exactly: for 05 00 plus five bytes, 5
            // + 2 = 7 matches, and any extra or missing byte rejects the message.
            if (isValidPayloadSize(payloadSize, encryptedMessage)) {
                byte[] payloadToDecrypt = getEncryptedPayload(payloadSize, encryptedMessage);
                byte[] decryptedPayload = encryptor.decrypt(payloadToDecrypt, cipher.getBytes(), iv.getBytes());
                if (decryptedPayload != null) {
                    int count = getCount(decryptedPayload);

                    // A count read from two bytes is 0 to 65535, so this fails only when the
                    // decrypted block is shorter than two bytes and getCount returns -1.
                    if (count >= 0) {
                        // Everything after the count is the payload; a 2-byte decrypted block
                        // gives an empty payload, not null.
                        int payloadToExtractSize = decryptedPayload.length - 2;
                        byte[] payload = getPayload((short) payloadToExtractSize, decryptedPayload);

                        if (payload != null) {
                            result = new OttResult(payload, new Count(count));
                        }
                    }
                }
            }
        }
        return result;
    }

    private byte[] createPayload(byte[] message, Count count) {
        byte[] result = null;

        if (message != null) {
            ByteBuffer dataBuffer = ByteBuffer.allocate(message.length + 2);
            // Only the low 16 bits of the count are kept; for example, count 1 with message AB
            // gives 01 00 AB.
            byte[] converted = PayloadLengthUtil.convertPayloadSize(count.getValue());
            dataBuffer.put(converted);
            dataBuffer.put(message);
            result = dataBuffer.array();
        }

        return result;
    }

    private byte[] createEncryptedMessage(byte[] payload) {
        byte[] result = null;

        if (payload != null) {

            int payloadSize = payload.length + 2;
            ByteBuffer dataBuffer = ByteBuffer.allocate(payloadSize);
            byte[] converted = PayloadLengthUtil.convertPayloadSize(payload.length);
            dataBuffer.put(converted);
            dataBuffer.put(payload);
            result = dataBuffer.array();

        }

        return result;
    }

    /**
     * Returns 0 for null or shorter-than-two-byte input, which isValidPayloadSize then rejects
     * because 0 + 2 differs from the length.
     */
    private int getPayloadSize(byte[] encryptedMessage) {
        int result = 0;
        if (encryptedMessage != null) {
            if (encryptedMessage.length >= 2) {
                byte[] payloadSizeBytes = new byte[2];
                ByteBuffer.wrap(encryptedMessage).get(payloadSizeBytes);
                result = PayloadLengthUtil.getPayloadSize(payloadSizeBytes, 0);
            }
        }
        return result;
    }

    private boolean isValidPayloadSize(int payloadSize, byte[] message) {
        boolean isValid = false;
        if ((message != null) && (payloadSize + 2 == message.length)) {
            isValid = true;
        }
        return isValid;
    }

    private byte[] getEncryptedPayload(int payloadSize, byte[] message) {
        byte[] result = null;
        if (message != null) {
            if (message.length >= 2) {
                result = new byte[payloadSize];
                // Skips the 2-byte header; isValidPayloadSize has already ensured that payloadSize
                // bytes follow it.
                ByteBuffer.wrap(message, 2, (payloadSize)).get(result);
            }
        }
        return result;
    }

    private int getCount(byte[] decryptedPayload) {
        int result = -1;
        if (decryptedPayload != null) {
            if (decryptedPayload.length >= 2) {
                result = PayloadLengthUtil.getCountFromPayload(decryptedPayload, 0);
            }
        }
        return result;
    }

    private byte[] getPayload(short size, byte[] decryptedPayload) {
        byte[] result = null;
        if (decryptedPayload != null) {
            if (decryptedPayload.length >= 2) {
                // The mask turns the short back into its unsigned value, so sizes up to 65535
                // survive the cast in decrypt.
                result = new byte[size & 0xFFFF];
                ByteBuffer.wrap(decryptedPayload, 2, (size & 0xFFFF)).get(result);
            }
        }
        return result;
    }
}
