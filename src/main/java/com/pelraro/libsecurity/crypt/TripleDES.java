/*
 * Runs DES three times in a row with the same key to encrypt, and three DES decrypt rounds with
 * that key to decrypt. Each round takes the previous round's output as its input.
 */
package com.pelraro.libsecurity.crypt;

public class TripleDES {
	
	public static String encrypt(String plaintext, String key) {
		String cipherText = plaintext;
		for (int i = 0; i < 3; i++) {
			cipherText = DES.encrypt(cipherText, key);
		}
		
		return cipherText;
	}

	public static byte[] encrypt(byte[] plaintext, byte[] key) {
		byte[] cipherText = plaintext;
		for (int i = 0; i < 3; i++) {
			cipherText = DES.encrypt(cipherText, key);
		}
		
		return cipherText;
	}

	public static String decrypt(String cipherText, String key) {
		String plaintext = cipherText;
		// Unlike the byte overload, this loop runs all three rounds whatever the previous round
		// returned.
		for (int i = 0; i < 3; i++) {
			plaintext = DES.decrypt(plaintext, key);
		}
		
		return plaintext;
	}
		
	public static byte[] decrypt(byte[] cipherText, byte[] key) {
		byte[] plaintext = cipherText;
		// stop once a round fails so a null result is not fed back in
		for (int i = 0; i < 3 && plaintext != null; i++) {
			plaintext = DES.decrypt(plaintext, key);
		}
		
		return plaintext;
	}
		
}
