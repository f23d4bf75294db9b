package com.jalvono.delphi.obu.bluetooth.ott;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import roboguice.util.Ln;

/**
 * AES in CBC mode with PKCS#5 padding. The key is the paired device's cipher (16, 24 or 32 bytes)
 * and the vector the 16-byte InitializationVector. Any failure, such as a key of another size or a
 * payload that does not decrypt, is logged and gives null.
 */
public class OttEncryptor implements Encryptor {

    @Override
    public byte[] decrypt(byte[] encryptedPayload, byte[] cipher, byte[] initializationVector) {
        return run(Cipher.DECRYPT_MODE, encryptedPayload, cipher, initializationVector);
    }

    @Override
    public byte[] encrypt(byte[] payload, byte[] cipher, byte[] initializationVector) {
        return run(Cipher.ENCRYPT_MODE, payload, cipher, initializationVector);
    }

    private byte[] run(int mode, byte[] data, byte[] key, byte[] initializationVector) {
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(initializationVector));
            return aes.doFinal(data);
        }
        catch (Exception e) {
            Ln.e(e.toString());
            return null;
        }
    }
}
