package com.jalvono.delphi.obu.bluetooth.ott;

import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.bluetooth.InitializationVector;

/**
 * The shown implementation frames output as a 2-byte little-endian length followed by ciphertext.
 * The plaintext is a 2-byte count followed by the message. decrypt returns null whenever a frame
 * is rejected.
 */
public interface MessageEncryptor
{
    /**
     * Method to decrypt a given message along with its used Cipher and InitialzationVector return a Result.
     * @param encryptedMessage message to decrypted.
     * @param cipher Cipher used in order to encrypt the given message.
     * @param iv InitializationVector used in order to encrypt the given message.
     * @return Result specifying the decrypted payload and the incoming message Count.
     */
	public Result decrypt(byte[] encryptedMessage, Cipher cipher,
			InitializationVector iv);
	
    /**
     * Method to encrypt a given message along with its used Cipher and InitialzationVector.
     * @param outgoingMessage message to be encrypted.
     * @param count outgoing message Count.
     * @param cipher Cipher used in order to encrypt the given message.
     * @param iv InitializationVector used in order to encrypt the given message.
     * @return an encrypted payload that complies with the OTT Protocol structure.
     */
	public byte[] encrypt(byte[] outgoingMessage, Count count,
			Cipher cipher, InitializationVector iv);

}
