package com.pelraro.libsecurity.crypt;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) used to keep the login password in preferences. The key is the first
 * 8 bytes of the key text, padded with zeros when shorter. The String forms take and give hex
 * cipher text, so decrypt(encrypt(s, k), k) gives s back; every form returns null on failure.
 */
public class DES {

	public static String encrypt(String plaintext, String key) {
		if (plaintext == null || key == null) {
			return null;
		}
		try {
			byte[] cipherText = encrypt(plaintext.getBytes("UTF-8"), key.getBytes("UTF-8"));
			return cipherText == null ? null : byteArrayToHex(cipherText);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encrypt(byte[] plaintext, byte[] key) {
		return doFinal(Cipher.ENCRYPT_MODE, plaintext, key);
	}

	public static String decrypt(String cipherText, String key) {
		if (cipherText == null || key == null) {
			return null;
		}
		try {
			byte[] plaintext = decrypt(hexToByteArray(cipherText), key.getBytes("UTF-8"));
			return plaintext == null ? null : new String(plaintext, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] cipherText, byte[] key) {
		return doFinal(Cipher.DECRYPT_MODE, cipherText, key);
	}

	private static byte[] doFinal(int mode, byte[] input, byte[] key) {
		if (input == null || key == null) {
			return null;
		}
		try {
			SecretKey secretKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(Arrays.copyOf(key, 8)));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, secretKey);
			return cipher.doFinal(input);
		} catch (Exception e) {
			return null;
		}
	}

	private static String byteArrayToHex(byte[] byteArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			sb.append(Integer.toString((byteArray[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Throws on text that is not hex of even length (caught by the callers above).
	 */
	private static byte[] hexToByteArray(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
