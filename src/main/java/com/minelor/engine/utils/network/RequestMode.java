/*
 * Request modes sent from Lua as ints: 0 is normal, 1 downloads to a file, and 2 reads JSON
 * without decryption.
 */
package com.minelor.engine.utils.network;

public enum RequestMode {

	EXT_HTTP_MODE_NORMAL(0), EXT_HTTP_MODE_DOWNLOAD(1), EXT_HTTP_MODE_NOT_ENCRYPT(2);

	private int value = 0;

	private RequestMode(int value) {
		this.value = value;
	}

	/**
	 * Unknown values fall back to normal mode.
	 */
	public static RequestMode fromValue(int value) {
		switch (value) {
			case 0:
				return EXT_HTTP_MODE_NORMAL;
			case 1:
				return EXT_HTTP_MODE_DOWNLOAD;
			case 2:
				return EXT_HTTP_MODE_NOT_ENCRYPT;
			default:
				return EXT_HTTP_MODE_NORMAL;
		}
	}
}
