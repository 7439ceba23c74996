/*
 * Response formats requested from Lua as the ints 0 to 3.
 */
package com.minelor.engine.utils.network;

public enum ResponseFormat {

	EXT_HTTP_UNKNOWN(0), EXT_HTTP_TEXT(1), EXT_HTTP_BINARY(2), EXT_HTTP_JSON(3);

	private int value = 0;

	private ResponseFormat(int value) {
		this.value = value;
	}

	/**
	 * Any value other than 1, 2 or 3 gives UNKNOWN, which makes ExtHttpConnection detect the
	 * format from Content-Type.
	 */
	public static ResponseFormat fromValue(int value) {
		switch (value) {
			case 1:
				return EXT_HTTP_TEXT;
			case 2:
				return EXT_HTTP_BINARY;
			case 3:
				return EXT_HTTP_JSON;
		}
		return EXT_HTTP_UNKNOWN;
	}
}
