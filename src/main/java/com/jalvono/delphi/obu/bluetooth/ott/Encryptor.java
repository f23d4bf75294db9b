package com.jalvono.delphi.obu.bluetooth.ott;

/**
 * Interface to define encryption methods used by the OTT SDK
 *
 */
public interface Encryptor {
	
    /** 
     * Method to decrypt a specific payload using a specific Cipher and InitializationVector in order to return a decrypted payload.
     * @param encryptedPayload specified payload to decrypt.
     * @param cipher specified cipher in order to decrypt the payload.
     * @param initializationVector specified initialization vector in order to decrypt the payload.
     * @return decrypted version of the specified payload.
     */
	public byte[] decrypt(byte[] encryptedPayload, byte[] cipher, byte[] initializationVector);
	
    /** 
     * Method to encrypt a specific payload using a specific Cipher and InitializationVector in order to return an encrypted payload.
     * @param payload specified payload to encrypt.
     * @param cipher specified cipher in order to encrypt the payload.
     * @param initializationVector specified initialization vector in order to encrypt the payload.
     * @return encrypted version of the specified payload.
     */
	public byte[] encrypt(byte[] payload, byte[] cipher, byte[] initializationVector);



}
