package com.minelor.engine.utils.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that answers set and sends the matching ones back on later requests.
 */
public class CookieHelper {
	private final CookieManager cookieManager = new CookieManager();

	/** Adds the stored cookies that match the connection's URL; call before connecting. */
	public void applyCookies(HttpURLConnection connection) throws IOException {
		Map<String, List<String>> headers = cookieManager.get(uriOf(connection), Collections.<String, List<String>>emptyMap());
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			for (String value : header.getValue()) {
				connection.addRequestProperty(header.getKey(), value);
			}
		}
	}

	/** Keeps the cookies of the answer's Set-Cookie headers. */
	public void saveCookies(HttpURLConnection connection) throws IOException {
		cookieManager.put(uriOf(connection), connection.getHeaderFields());
	}

	private static URI uriOf(HttpURLConnection connection) throws IOException {
		try {
			return connection.getURL().toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
