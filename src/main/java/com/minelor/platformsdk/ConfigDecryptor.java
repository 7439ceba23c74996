/*
 * Decrypts a config blob that starts with a 20-byte header: its first eight bytes hold a magic
 * number and a version, both read little-endian, and the version picks a password from passwords.
 * The bytes after the header are decrypted with AES in CBC mode, using a key derived from that
 * password by PBKDF2-HMAC-SHA1. Field initializers run before the constructor body even though
 * they are written below it, so keySpec, salt and ivBytes are ready when the constructor builds
 * the key factory and ivSpec. decrypt throws on a bad header, but decryptAes catches crypto
 * failures, logs them and returns null.
 */
package com.minelor.platformsdk;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigDecryptor {

	public ConfigDecryptor(){
		try {
			// decryptAes reuses this factory, so decrypt depends on the constructor having
			// obtained it.
			keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			secretKey = keyFactory.generateSecret(keySpec);
		} catch (NoSuchAlgorithmException e) {
			// should never get here
			Log.e("AESdemo", "no key factory support for PBEWITHSHAANDTWOFISH-CBC");
		} catch (InvalidKeySpecException e) {
            // shouldn't get here
            Log.e("AESdemo", "invalid key spec for PBEWITHSHAANDTWOFISH-CBC");
        }

		byte[] rawKey = secretKey.getEncoded();
		aesKeySpec = new SecretKeySpec(rawKey, "AES");
		// The same fixed IV is used for every decrypt call.
		ivSpec = new IvParameterSpec(ivBytes);
	}
	
	public byte[] decrypt(byte[] content) throws Exception{
		//read the keys
		int magic = this.readIntLittleEndian(content, 0);
		if(magic != magicNumber)
			throw new Exception("Config file of keys has no magic number!");
		int version = this.readIntLittleEndian(content, 4);
		// Only versions that are valid indexes into passwords are accepted; with one entry, only
		// version 0 passes.
		if(version < 0||version >= passwords.length)
			throw new Exception("Update TGTS to support new config!");
		String passWord = passwords[version];
		// Everything after the 20-byte header is ciphertext. For example, a 52-byte blob yields a
		// 32-byte body, which is two AES blocks.
		byte[] body = new byte[content.length - headerSize];
		System.arraycopy(content, headerSize, body, 0, body.length);
	    return decryptAes(cipherTransformation,passWord, ivSpec, body);

	}
	
	/**
	 * Assembles four bytes least-significant first, and masking with 0xff stops sign extension. So
	 * the bytes {0x01, 0x02, 0x00, 0x00} give 1 + (2 << 8) = 513, and a byte of 0xFF adds 255
	 * rather than -1.
	 */
	public int readIntLittleEndian(byte[] bytes, int offset) {
		int i = 0;
		for (int shifter = 0; shifter < 4; shifter++) {
			i += (bytes[offset+shifter] & 0xff) << (shifter * 8);
		}
		return i;
	}

	private byte[] decryptAes(final   String  cipherTransformation, final  String password, final IvParameterSpec ivSpec, final  byte []  content)	{
        byte[] raw = null;
        byte[] decrypted = null;

        // derive the key
		try {
			// A fresh key is derived on every call from the chosen password, the salt field, 100
			// iterations and a 256-bit length, which gives an AES-256 key.
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 100, 256);
			raw = keyFactory.generateSecret(keySpec).getEncoded();
			SecretKeySpec aesKeySpec =  new SecretKeySpec(raw, "AES");
			Cipher cipher =  Cipher.getInstance(cipherTransformation);
			cipher.init(Cipher.DECRYPT_MODE, aesKeySpec, ivSpec);
			// doFinal removes the block padding, so a wrong password or a corrupt body typically
			// surfaces as the BadPaddingException caught below.
			decrypted = cipher.doFinal(content);
		} catch (NoSuchAlgorithmException e) {
			Log.e("AESdemo", "no cipher getinstance support for " + cipherTransformation);
		} catch (InvalidKeySpecException e) {
			Log.e("AESdemo", "invalid key spec for PBEWITHSHAANDTWOFISH-CBC");
		} catch (NoSuchPaddingException e) {
			Log.e("AESdemo", "no cipher getinstance support for padding " + cipherTransformation);
		} catch (InvalidKeyException e) {
			Log.e("AESdemo", "invalid key exception");
		} catch (InvalidAlgorithmParameterException e) {
			Log.e("AESdemo", "invalid algorithm parameter exception");
		} catch (IllegalBlockSizeException e) {
			Log.e("AESdemo", "illegal block size exception");
		} catch (BadPaddingException e) {
			Log.e("AESdemo", "bad padding exception");
			e.printStackTrace();
		}
        // Every caught failure leaves decrypted null, so callers of decrypt must check the result
        // for null as well as catch exceptions.
        return decrypted;
    }
	
	
	/**
	 * The header's first four bytes must equal these four characters in this order, packed the
	 * same way by readIntLittleEndian.
	 */
	private final int magicNumber = readIntLittleEndian(new byte[]{'S', 'T', 'G', 'T'}, 0);
	private final int reserved1 = 0;
	private final int reserved2 = 0;
	private final int reserved3 = 0;
	/**
	 * The magic number and version occupy bytes 0 to 7; the remaining twelve header bytes are
	 * skipped without being read.
	 */
	private final int headerSize = 20;
	private final int reserved4 = 0;
	
	private final String[] passwords = {"PASSWORD_PLACEHOLDER"};
	
	private final String keyAlgorithm = "PBKDF2WithHmacSHA1";
	private final int iterationCount = 100;
	private final int keyLength = 256;
	private char[] passwordChars = {'P', 'A', 'S', 'S', 'W', 'O', 'R', 
			                        'D', '_', 'P', 'L', 'A', 'C', 'E', 
			                        'H', 'O', 'L', 'D', 'E', 'R'};
	private byte[] salt = {0x00,0x00,0x00,0x00,0x00, 
							0x00,0x00,0x00,0x00,0x00, 
							0x00,0x00,0x00,0x00,0x00, 
							0x00};
	private PBEKeySpec keySpec = new PBEKeySpec(passwordChars, salt ,iterationCount,keyLength);
	private final String cipherTransformation 	= "AES/CBC/PKCS7Padding";
	private SecretKeyFactory keyFactory = null;
	private SecretKey secretKey = null;
	private SecretKeySpec aesKeySpec = null;
	private byte[] ivBytes = {0x0a,0x01,0x0b,0x05,0x04,
								0x0f,0x07,0x09,0x17,0x03,
								0x01,0x06,0x08,0x0c,0x0d,
								0x5b};

	private IvParameterSpec ivSpec;
}
