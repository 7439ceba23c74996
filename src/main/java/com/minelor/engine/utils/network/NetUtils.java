/*
 * Static facade that forwards decryption, encryption, URL encoding, MD5 and Base64 calls to
 * SecurityUtils; init registers its native methods.
 */
package com.minelor.engine.utils.network;

public class NetUtils {
	// JNI handlers
	private static native void initJNI();

	public static native String fuck();

	public static void init() {
		initJNI();
	}

	/**
	 * ExtHttpConnection uses this for encrypted JSON bodies.
	 */
	public static String aesDefaultDecrypt(byte[] resBytes) {
		return SecurityUtils.decryptString(resBytes);
	}

	public static byte[] decryptBytes(byte[] resBytes) {
		return SecurityUtils.decryptBytes(resBytes);
	}

	/**
	 * SecurityUtils takes the data first and the password second, the reverse of this method's
	 * parameter order.
	 */
	public static String aesDefaultEncrypt(String password, String data) {
		return SecurityUtils.encryptString(data, password);
	}
	
	public static String urlEncode(String data) {	
		return SecurityUtils.urlEncode(data);
	}
	
	public static String urlDecode(String data) {
		return SecurityUtils.urlDecode(data);
	}
	
	public static String md5Encode(String data) {
		return SecurityUtils.md5(data);
	}
	
	public static String encodeBase64(String text) {
		return SecurityUtils.base64Encode(text);
	}

}
