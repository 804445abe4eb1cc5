/*
 * Encrypts a string's UTF-8 bytes with AES in ECB mode with PKCS5 padding and returns the
 * ciphertext as hex, and decoding reverses those steps. Each call builds its own Cipher, so calls
 * share no cipher state, and any failure is wrapped in CipherEncodeException or
 * CipherDecodeException.
 */
package jp.co.renviza.kt.database;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.renviza.kt.util.Utils;

class CipherAes {

	private static final byte[] KEY = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	private static final String CHARSET = "utf-8";

	public String cipherAesEncode(String plainText) {
		byte[] bs;
		try {
			final SecretKeySpec sks = new SecretKeySpec(KEY, "AES");
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			final byte[] input = plainText.getBytes(CHARSET);
			// Padding rounds up to a whole 16-byte block, so a 5-byte text gives 16 bytes of
			// ciphertext and a 16-byte text gives 32.
			bs = cipher.doFinal(input);
		} catch (Exception e) {
			throw new CipherEncodeException("AES", e);
		}
		return Utils.hexDump(bs);
	}

	public String cipherAesDecode(String hexText) {
		try {
			final SecretKeySpec sks = new SecretKeySpec(KEY, "AES");
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			// Malformed hex, a wrong length or bad padding all end in the CipherDecodeException
			// below.
			final byte[] input = Utils.loadHex(hexText);
			final byte[] encrypted = cipher.doFinal(input);
			final String rv = new String(encrypted, CHARSET);
			return rv;
		} catch (Exception e) {
			throw new CipherDecodeException("AES", e);
		}
	}
}
