package com.zenmeria.walking.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "p" parameter of the login, register and bind requests, and decrypts it on the
 * server side. AES/ECB/PKCS5Padding with a 128-bit key that is the MD5 of the key text (so a key
 * of any length works); the cipher text is Base64.DEFAULT text, broken into lines of 76
 * characters with "\n", which callers strip before sending.
 */
public class EncryptionUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] cipherBytes = cipher.doFinal(text.getBytes(UTF8));
			return Base64.encodeToString(cipherBytes, Base64.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * Reverses encrypt; line breaks in the Base64 text are ignored. Returns null when the text
	 * was not made with this key.
	 */
	public static String decrypt(String cipherText, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(plain, UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		return new SecretKeySpec(digest, "AES");
	}
}
