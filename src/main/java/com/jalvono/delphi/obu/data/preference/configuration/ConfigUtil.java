/*
 * Encrypts a string with DES and encodes the result as Base64, and reverses that, using a key
 * built from a pass key string. Both methods return null for null input, an empty string for empty
 * input, and null after logging any failure, so a caller cannot tell a failure from a null input.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import roboguice.util.Ln;

public class ConfigUtil {

	/**
	 * Obfuscate the given input string
	 * 
	 * @return the obfuscated <code>String</code> version of the given message
	 */
	public static String obfuscate(String passKey, String message) {
		String encryptedString = null;

		// A null string obfuscates to a null string.
		if (message == null) {
			Ln.e("Attempting to obfuscate a null string.  Returning null");
			return null;
		}
		// An empty string obfuscates to an empty string
		else if (TextUtils.isEmpty(message)) {
			Ln.w("Attempting to obfuscate an empty string.  Returning empty string");
			return "";
		}

		try {
			SecretKey key = getSecretKey(passKey);
			// Both directions request the same DES transformation with the provider's default mode
			// and padding, so the two must change together or stored values stop decrypting.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] plainTextBytes = message.getBytes("UTF8");
			byte[] buf = cipher.doFinal(plainTextBytes);
			// NO_WRAP keeps the output on one line, and the default charset is enough to build the
			// String because Base64 output is ASCII.
			byte[] base64Bytes = Base64.encode(buf, Base64.NO_WRAP);
			encryptedString = new String(base64Bytes);
		}
		catch (Exception e) {
			Ln.e(e.toString());
		}

		return encryptedString;
	}

	/**
	 * De-obfuscate the given input string
	 * 
	 * @return the de-obfuscated <code>String</code> version of the given encryptedString
	 */
	public static String deObfuscate(String passKey, String encryptedString) {
		String decryptedString = null;

		// A null string de-obfuscates to a null string.
		if (encryptedString == null) {
			Ln.e("Attempting to deobfuscate a null string.  Returning null");
			return null;
		}
		else if (TextUtils.isEmpty(encryptedString)) {
			Ln.d("Attempting to deobfuscate an empty string.  Returning empty string");
			return "";
		}

		try {
			SecretKey key = getSecretKey(passKey);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] encryptedWithoutB64 = Base64.decode(encryptedString, Base64.DEFAULT);
			byte[] plainTextBytes = cipher.doFinal(encryptedWithoutB64);
			decryptedString = new String(plainTextBytes, "UTF-8");
		}
		catch (Exception e) {
			Ln.e(e.toString());
		}

		return decryptedString;
	}

	private static SecretKey getSecretKey(String passKey) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKey key = null;
		// DESKeySpec uses only the first eight bytes of the UTF-8 pass key and throws if there are
		// fewer, so with a 36-character UUID string only its first eight characters shape the key.
		DESKeySpec desKeySpec = new DESKeySpec(passKey.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		key = keyFactory.generateSecret(desKeySpec);
		return key;
	}

}
