package com.minelor.engine.utils.network;

public class NetUtils {
	// JNI handlers
	private static native void initJNI();

	public static native String fuck();

	public static void init() {
		initJNI();
	}

	public static String aesDefaultDecrypt(byte[] resBytes) {
		String resStr = SecurityUtils.decryptString(resBytes);
		return resStr;
	}

	public static byte[] decryptBytes(byte[] resBytes) {
		byte[] bytes = SecurityUtils.decryptBytes(resBytes);
		return bytes;
	}

	public static String aesDefaultEncrypt(String password, String data) {
		String res = SecurityUtils.encryptString(data, password);
		return res;
	}
	
	public static String urlEncode(String data) {	
		String res = SecurityUtils.urlEncode(data);
		return res;
	}
	
	public static String urlDecode(String data) {
		String res = SecurityUtils.urlDecode(data);
		return res;
	}
	
	public static String md5Encode(String data) {
		return SecurityUtils.md5(data);
	}
	
	public static String encodeBase64(String text) {
		return SecurityUtils.base64Encode(text);
	}

}
