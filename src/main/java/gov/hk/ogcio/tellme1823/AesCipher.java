/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using a key and IV held as hex
 * strings. The String methods wrap the byte methods: encrypt turns text into UTF-8 bytes, encrypts
 * them and Base64-encodes the result, while decrypt Base64-decodes, decrypts and rebuilds UTF-8
 * text. Each aesEncrypt or aesDecrypt call builds a fresh Cipher and decodes the key and IV again
 * through hexToBytes, so an instance keeps no cipher state between calls.
 */
package gov.hk.ogcio.tellme1823;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Both strings are read as hex, two digits per byte, so each needs an even length; the IV must
	 * decode to 16 bytes, the AES block size that CBC requires.
	 */
	String key = "4217A93B83E7ABE7B03B23383B516D32";
	String iv = "F423CB8B7D9384211649A6A7A3E00D3A";

	/**
	 * Reads pairs of hex digits into bytes, high digit first: "0aff" gives {0x0A, (byte) 0xFF}. An
	 * odd-length string makes charAt(i + 1) throw at the last digit.
	 */
	public static byte[] hexToBytes(final String s) {
		final int len = s.length();
		final byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public String encrypt(String input) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted = aesEncrypt(input.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public byte[] encrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException 
	{
		return aesEncrypt(input);
	}	

	public String decrypt(String encryptedInput)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String decryptedOutput = "";
		// Null or empty input returns "" without touching the cipher.
		if(encryptedInput!=null && !encryptedInput.isEmpty()){
		byte[] decoded = Base64.decode(encryptedInput, Base64.DEFAULT);
		decryptedOutput = new String(aesDecrypt(decoded), "UTF-8");
		}
		return decryptedOutput;
	}

	public byte[] aesEncrypt(byte[] plaintext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] hexKey = hexToBytes(this.key);
		SecretKeySpec skeySpec = new SecretKeySpec(hexKey, "AES");

		byte[] hexIV = hexToBytes(this.iv);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(hexIV));
		return cipher.doFinal(plaintext);
	}

	public byte[] decryptIfNotEmpty(byte[] array)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// Null or empty arrays pass through unchanged; anything else must be a whole AES
		// ciphertext, or doFinal throws.
		if (!(array == null || array.length == 0)) {
			array = aesDecrypt(array);
		}

		return array;
	}

	public byte[] aesDecrypt(byte[] ciphertext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		byte[] hexKey = hexToBytes(this.key);
		SecretKeySpec skeySpec = new SecretKeySpec(hexKey, "AES");

		byte[] hexIV = hexToBytes(this.iv);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(hexIV));
		return cipher.doFinal(ciphertext);
	}
}
