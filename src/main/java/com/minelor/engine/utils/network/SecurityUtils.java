/*
 * Encrypts and decrypts payloads with AES, wraps them in Base64 and URL encoding, and hashes
 * strings with MD5. decryptString and decryptBytes undo Base64 and then call aesDecrypt with the
 * key from NetUtils.fuck(). encryptString runs the reverse path: aesEncrypt, then Base64, then
 * urlEncode, using that same key when none is given. Both AES helpers use CBC when an IV is given
 * and ECB when it is null. They log every failure and return null, which the string wrappers turn
 * into an empty string.
 */
package com.minelor.engine.utils.network;

import android.util.Base64;

import com.minelor.engine.utils.system.DebugUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

	private static final String TAG = "TFF-SecurityUtils";

	/**
	 * Any failure ends in an empty string, including a null from aesDecrypt reaching new String.
	 * Decrypted text equal to "null" is also returned as empty.
	 */
	public static String decryptString(byte[] byteData) {
		String value = "";
		try {
			byte[] decodeB64 = Base64.decode(byteData, Base64.NO_WRAP);
			// The new 16-byte array passes aesDecrypt's IV length check, so the CBC branch is
			// taken.
			byte[] resData = aesDecrypt(decodeB64, NetUtils.fuck().getBytes(),
					new byte[16]);
			value = new String(resData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugUtil.LogException(TAG, e);
			value = "";
		} catch (NullPointerException e) {
			DebugUtil.LogException(TAG, e);
			value = "";
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			value = "";
		}
		return value.equals("null") ? "" : value;
	}

	/**
	 * Unlike decryptString, a failure here yields null, so callers must check for it.
	 */
	public static byte[] decryptBytes(byte[] byteData) {
		byte[] resData = null;
		try {
			byte[] decodeB64 = Base64.decode(byteData, Base64.NO_WRAP);
			resData = aesDecrypt(decodeB64, NetUtils.fuck().getBytes(),
					new byte[16]);
		} catch (NullPointerException e) {
			DebugUtil.LogException(TAG, e);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return resData;
	}

	/**
	 * The key must be 16, 24 or 32 bytes, and a non-null IV must be exactly 16 bytes. On any other
	 * length, or if the cipher throws (for example on a wrong key or bad padding), the result is
	 * null.
	 */
	public static byte[] aesDecrypt(byte[] encrypted, byte[] key, byte[] iv) {
		if (key == null || (key.length != 16 && key.length != 24
				&& key.length != 32)) {
			DebugUtil.LogErr(TAG, "key's bit length is not 128/192/256");
			return null;
		}
		if (iv != null && iv.length != 16) {
			DebugUtil.LogErr(TAG, "iv's bit length is not 16");
			return null;
		}
		try {
			Cipher cipher;
			if (iv != null) {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				IvParameterSpec ivSpec = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			} else {
				SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			}
			return cipher.doFinal(encrypted);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return null;
	}

	/**
	 * A null or empty key falls back to NetUtils.fuck(). The Base64 output is then URL-encoded, so
	 * "ab+/=" becomes "ab%2B%2F%3D". A null data or any exception leaves the result empty.
	 */
	public static String encryptString(String data, String key) {
		String value = "";
		String aesKey = (key == null || key.length() == 0) ? NetUtils.fuck() : key;
		try {
			byte[] resData = aesEncrypt(data.getBytes(), aesKey.getBytes(), new byte[16]);
			String encodeB64 = Base64.encodeToString(resData, Base64.NO_WRAP);
			value = urlEncode(encodeB64);
		} catch (NullPointerException e) {
			DebugUtil.LogException(TAG, e);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return value.equals("null") ? "" : value;
	}

	/**
	 * Same key and IV rules as aesDecrypt: a bad length or any cipher exception leaves the result
	 * null.
	 */
	public static byte[] aesEncrypt(byte[] srcData, byte[] key, byte[] iv) {
		byte[] encrypted = null;
		if (key != null
				&& (key.length == 16 || key.length == 24 || key.length == 32)) {
			if (iv == null || iv.length == 16) {
				try {
					Cipher cipher;
					if (iv != null) {
						SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
						cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
						IvParameterSpec ivSpec = new IvParameterSpec(iv);
						cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
					} else {
						SecretKeySpec keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
						cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
						cipher.init(Cipher.ENCRYPT_MODE, keySpec);
					}
					encrypted = cipher.doFinal(srcData);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		return encrypted;
	}

	/**
	 * The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
	 * '+'. On any exception the input comes back unchanged.
	 */
	public static String urlEncode(String str) {
		String encodeStr = str;
		try {
			encodeStr = URLEncoder.encode(str);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return encodeStr;
	}

	public static String urlDecode(String str) {
		String decodeStr = str;
		try {
			decodeStr = URLDecoder.decode(str);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return decodeStr;
	}

	public static String base64Encode(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Each char is cast to a byte, keeping its low 8 bits, so for ASCII text the digest covers the
	 * text's usual bytes. Each digest byte is masked to 0..255 (-1 becomes 255, "ff") and padded
	 * to two hex digits (10 becomes "0a"), giving 32 uppercase characters. If MD5 is unavailable,
	 * "" is returned.
	 */
	public static String md5(String string) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return "";
		}
		char[] cArray = string.toCharArray();
		byte[] byteArray = new byte[cArray.length];
		for (int i = 0; i < cArray.length; i++) {
			byteArray[i] = (byte) cArray[i];
		}
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int j = 0; j < md5Bytes.length; j++) {
			int val = md5Bytes[j] & 255;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString().toUpperCase();
	}
}
