/*
 * Generates AES keys and encrypts and decrypts raw bytes with AES. String variants turn the text
 * into bytes and carry the cipher text as lowercase hex. Each byte method builds a new Cipher per
 * call and returns null instead of throwing when the cipher cannot be set up or run. The string
 * methods catch every exception and also return null.
 */
package com.pelraro.libsecurity.crypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	/**
	 * Draws a 128-bit (16-byte) key from a SHA1PRNG generator seeded with the bytes of the given
	 * string.
	 */
	public static byte[] genAESKey(String randomString) throws NoSuchAlgorithmException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(randomString.getBytes());
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}
	
	/**
	 * The bytes of the key string are used directly as the AES key, so they must total 16, 24 or
	 * 32 bytes, or the call returns null.
	 */
	public static String encrypt(String plaintext, String key) {
		String result = null;
		try {
			result = byteArrayToHex(encrypt(plaintext.getBytes(), key.getBytes()));
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public static byte[] encrypt(byte[] plaintext, byte[] key) {
		byte[] cipherText = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			cipherText = cipher.doFinal(plaintext);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			cipherText = null;
		}

		return cipherText;
	}

	public static String decrypt(String cipherText, String key) {
		String result = null;
		try {
			result = new String(decrypt(hexToByteArray(cipherText), key.getBytes()));
		} catch (Exception e) {
		}
		
		return result;
	}
		
	public static byte[] decrypt(byte[] cipherText, byte[] key) {
		byte[] decryptedText = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decryptedText = cipher.doFinal(cipherText);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			decryptedText = null;
		}
		
		return decryptedText;
	}

	private static String byteArrayToHex(byte[] byteArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
			// keeping any zero. For example, byte 0x0a gives 266, then "10a", then "0a".
			sb.append(Integer.toString((byteArray[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	private static byte[] hexToByteArray(String hex) {
		// An odd trailing character is ignored. Each pair is parsed as 0 to 255 and then narrowed,
		// so "ff" becomes -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

}
