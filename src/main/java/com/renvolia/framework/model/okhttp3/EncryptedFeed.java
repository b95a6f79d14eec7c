/*
 * Reads a whole response body into memory, decrypts it with AES in CBC mode with PKCS5 padding
 * using the class-wide key and IV arrays, and passes the plaintext to parseDecryptedData as a new
 * stream. Subclasses override parseDecryptedData to read that plaintext. Any failure in reading,
 * decrypting or parsing is printed and swallowed.
 */
package com.renvolia.framework.model.okhttp3;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFeed extends Feed {

	private static final String TAG = "EncryptedFeed";

	// placeholder: the first byte is skipped, the remaining 32 bytes form the AES key
	private static byte[] aesKey = new byte[33];

	// placeholder: the first byte is skipped, the remaining 16 bytes form the IV
	private static byte[] aesIv = new byte[17];

	//==============================================================================================
	// PARSE DATA
	//==============================================================================================

	@Override
	public void parseData(InputStream is) {
		try {
			final byte[] messageBytes = streamToByteArray(is);
			// decrypt returns null on failure; wrapping null in the stream then throws, the catch
			// below absorbs it, and parseDecryptedData is not called.
			final byte[] unencrypedContent = decrypt(messageBytes, aesKey, aesIv);
			final ByteArrayInputStream bis = new ByteArrayInputStream(unencrypedContent);
			parseDecryptedData(bis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers the case where reading threw before streamToByteArray reached its own close.
		try {
			is.close();
		} catch (IOException e) {}
	}

	public void parseDecryptedData(InputStream is) {
		Log.d(TAG, "parseDecryptedData()");
		// override in subclasses
	}

	private byte[] decrypt(byte[] value, byte[] keyArray, byte[] ivArray) {

		byte[] encrypted = null;
		try {
			Cipher cipher;
			String algorithm = "AES/CBC/PKCS5Padding";
			SecretKeySpec keySpec;
			IvParameterSpec iv;
			cipher = Cipher.getInstance(algorithm);
			// The key size is the array length minus one, so Cipher.init accepts only key arrays
			// of 17, 25 or 33 bytes and an IV array of 17.
			byte[] key = Arrays.copyOfRange(keyArray, 1, keyArray.length);
			keySpec = new SecretKeySpec(key, "AES");
			byte[] ivba = Arrays.copyOfRange(ivArray, 1, ivArray.length);
			iv = new IvParameterSpec(ivba);

			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

			// Input whose length is not a multiple of 16 bytes, or whose padding is invalid,
			// throws here and null is returned.
			encrypted = cipher.doFinal(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	private byte[] streamToByteArray(InputStream is) throws IOException {

		byte[] buffer = new byte[1024];

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		int line = 0;
		// Reads at most 1024 bytes at a time until end of stream; a 2500-byte body needs at least
		// three reads.
		while ((line = is.read(buffer)) != -1) {
			os.write(buffer, 0, line);
		}
		is.close();
		os.flush();
		os.close();
		return os.toByteArray();
	}

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	public String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// The mask maps negative bytes into 0..255 so both indexes stay within hexArray; 0xA7
			// gives 167, 167>>>4 is 10 for 'A' and 167&15 is 7, so "A7".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
