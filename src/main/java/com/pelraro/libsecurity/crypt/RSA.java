/*
 * Generates RSA key pairs, encrypts with a public key and decrypts with a private key, using the
 * provider's default RSA transformation. String variants carry the cipher text as lowercase hex.
 * The byte methods return null on cipher failures. The string methods return null when that null
 * reaches the hex conversion or the String constructor and raises a NullPointerException, which
 * they catch.
 */
package com.pelraro.libsecurity.crypt;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {
	public static KeyPair genRSAKey(int keyLength) throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// keyLength is the modulus size in bits.
		kpg.initialize(keyLength);
		return kpg.genKeyPair();
	}
	
	public static String encrypt(String plainText, PublicKey pubKey) {
		String result = null;
		try {
			result = byteArrayToHex(encrypt(plainText.getBytes(), pubKey));
		} catch (NullPointerException e) {
		}
		
		return result;
	}

	public static byte[] encrypt(byte[] plainText, PublicKey pubKey) {
		byte[] cipherText = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// doFinal handles a single block, so input longer than the key size allows fails with
			// IllegalBlockSizeException and yields null.
			cipherText = cipher.doFinal(plainText);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException	| InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			cipherText = null;
		}

		return cipherText;
	}

	public static String decrypt(String cipherText, PrivateKey priKey) {
		String result = null;
		try {
			// A non-hex digit raises NumberFormatException, which is caught here so the method
			// returns null. An odd final hex character is dropped.
			result = new String(decrypt(hexToByteArray(cipherText), priKey));
		} catch (NullPointerException | NumberFormatException e) {
		}
		
		return result;
	}

	public static byte[] decrypt(byte[] cipherText, PrivateKey priKey) {
		byte[] decryptedText = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			decryptedText = cipher.doFinal(cipherText);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
			decryptedText = null;
		}
		
		return decryptedText;
	}

	private static String byteArrayToHex(byte[] byteArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			sb.append(Integer.toString((byteArray[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	private static byte[] hexToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

}
