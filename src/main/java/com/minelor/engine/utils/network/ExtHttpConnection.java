/*
 * Runs one HTTP request on a background thread and hands its result to Lua through native
 * callbacks queued on the GL thread. Callers construct it with a URL, then set mode, method,
 * headers, body, format and timeout, and finally call start. start spawns the worker and arms a
 * timer; the finished and timedOut flags decide whether the worker or the timer reports first. The
 * worker either buffers the body and dispatches it as text, JSON or binary, or streams it into
 * localPath. Cookies are shared through a static CookieHelper, which init must create before any
 * constructor runs.
 */
package com.minelor.engine.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.minelor.engine.AppResources;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class ExtHttpConnection {
	private String connectionName = "";
	/**
	 * Set by cancle; notifyError only uses it to decide whether to log the failure.
	 */
	private volatile boolean canceled = false;
	/**
	 * Written by the worker thread and read by the timer thread, hence volatile.
	 */
	private volatile boolean finished = false;
	private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
	private ResponseFormat responseFormat = ResponseFormat.EXT_HTTP_UNKNOWN;

	private int responseCode = 0;
	private boolean hasAuthCallBack = false;
	private boolean hasProgressCallBack = false;
	private boolean hasCommonCallBack = false;
	private String requestBody = "";
	/**
	 * Milliseconds; zero means scheduleTimeout arms no timer.
	 */
	private int timeOut = 0;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	/**
	 * Once the timer sets this, the read loops stop and the worker suppresses its own success and
	 * error callbacks, so the timer's error is the only report.
	 */
	private volatile boolean timedOut = false;

	private HttpURLConnection connection;
	private String localPath;

	private static CookieHelper cookieHelper;

	// JNI handlers
	private static native void initJNI();

	public native void jniCallLuaJsonCallback(int responseCode, String resStr);

	public native void jniCallLuaTextCallback(int responseCode, String resStr);

	public native void jniCallLuaBinaryCallback(int responseCode, byte[] resBytes);

	
	public native void jniCallLuaDownloadCallback(int responseCode, String filename);

	public native void jniCallLuaErrorCallback(int responseCode, String errorMsg);

	public native void jniCallLuaProgressCallback(float percent, byte[] resBytes);

	public native void jniLuaLError(String errorMsg);

	public static void init() {
		cookieHelper = new CookieHelper();		
		initJNI();
	}

	public static String normalizeUrl(String url){
		boolean hasScheme = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://") || url.startsWith("onemobile://");
		return hasScheme ? url : String.format("http://%s", url);
	}

	/**
	 * If the URL is malformed or cannot be opened, the error goes to Lua and connection stays
	 * null, yet every later method dereferences it.
	 */
	public ExtHttpConnection(String url, String name) {
		url = normalizeUrl(url);
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setUseCaches(false);
			cookieHelper.applyCookies(connection);
			this.connectionName = name;
		} catch (MalformedURLException e) {
			DebugUtil.LogException("TFF-ExtHttpConnection", e);
			jniLuaLError(e.getMessage());
		} catch (IOException e) {
			DebugUtil.LogException("TFF-ExtHttpConnection", e);
			jniLuaLError(e.getMessage());
		}
	}

	public void setRequestMode(int mode) {
		requestMode = RequestMode.fromValue(mode);
	}

	/**
	 * Reads requestMode, so setRequestMode must be called first. For example, 2.5 seconds becomes
	 * 2500 ms, while download mode always gets 0 and so never times out.
	 */
	public void setTimeOut(double timeOut) {
		switch (requestMode) {
			case EXT_HTTP_MODE_NORMAL:
			case EXT_HTTP_MODE_NOT_ENCRYPT:
				this.timeOut = (int) (timeOut * 1000);
				break;
			case EXT_HTTP_MODE_DOWNLOAD:
				this.timeOut = 0;
				break;
		}
	}

	public void setHeaderValue(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	public void setRequestMethod(String method) {
		try {
			// Upper-cased because HttpURLConnection rejects method names outside its upper-case
			// list with ProtocolException.
			connection.setRequestMethod(method.toUpperCase());
		} catch (ProtocolException e) {
			e.printStackTrace();
			jniLuaLError(e.getMessage());
		}
	}

	public void setRequsetFormat(int format) {
		responseFormat = ResponseFormat.fromValue(format);
	}

	public void setLocalPath(String path) {
		localPath = path;
	}

	/**
	 * Only POST bodies are kept, so setRequestMethod must come first; for any other method the
	 * body is silently dropped.
	 */
	public void setRequestBody(String body) {
		if (connection.getRequestMethod().equals("POST")) {
			connection.setDoOutput(true);
			// Fixed-length streaming needs the byte count before connecting, which is why it is
			// set here and not at write time.
			connection.setFixedLengthStreamingMode(body.getBytes().length);
			requestBody = body;
		}
	}

	/**
	 * canceled is set after disconnecting and only silences the failure log in notifyError; the
	 * worker may still send an error callback.
	 */
	public void cancle() {
		try {
			connection.disconnect();
		} catch (Exception e) {
			// just try to cancel or close connection
		}
		DebugUtil.LogWarn("TFF-ExtHttpConnection", String
				.format("Canceling connection: Method: %s, URL: %s", connection.getRequestMethod(),
				connection.getURL().toExternalForm()));
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setHasAuthCallBack(boolean hasAuthCB) {
		hasAuthCallBack = hasAuthCB;
	}

	public void setHasProgressCallBack(boolean hasProgressCB) {
		hasProgressCallBack = hasProgressCB;
	}

	public void setHasCommonCallBack(boolean hasCommonCB) {
		hasCommonCallBack = hasCommonCB;
	}

	/**
	 * The worker thread takes the connection's name; the timeout timer is armed only after the
	 * thread starts, and finish cancels it.
	 */
	public void start() {
		new Thread(connectionName) {
			@Override
			public void run() {
				try {
					connection.connect();
					// The body is written only when setRequestBody turned on output for a POST.
					if (connection.getDoOutput() && requestBody.length() > 0) {
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
						writer.write(requestBody);
						writer.close();
					}
					int contentLength = connection.getContentLength();
					responseCode = connection.getResponseCode();
					// Received cookies go to the shared helper, so later constructors send them
					// back.
					if (connection.getHeaderField("Set-Cookie") != null){
						cookieHelper.saveCookies(connection);
					}
					 
					InputStream in = null;
					// Statuses of 400 and above are read from the error stream, so a failed
					// request's body still reaches Lua along with its code.
					if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
						in = connection.getErrorStream();
					} else {
						in = connection.getInputStream();
					}
					
					// Gzip content encoding is undone here on the stream; the separate Zip header
					// checked in dispatchResponse is a body-level scheme.
					String encoding = connection.getContentEncoding();
					if (encoding != null && encoding.toLowerCase().contains("gzip")) {
						in = new GZIPInputStream(in);
					}
					BufferedInputStream buffIn = new BufferedInputStream(in);
					switch (requestMode) {
						case EXT_HTTP_MODE_NORMAL:
						case EXT_HTTP_MODE_NOT_ENCRYPT:
							readResponse(contentLength, buffIn);
							break;
						case EXT_HTTP_MODE_DOWNLOAD:
							downloadToFile(contentLength, buffIn, responseCode);
							break;
					}
				} catch (Exception e) {
					// Any failure in connect, write or read ends here. If the timer already fired,
					// it has sent the error itself, so this path only logs.
					connection.disconnect();
					if (!timedOut) {
						finish();
						if (hasCommonCallBack)
							notifyError(e.getMessage());
					}
					DebugUtil.LogException("TFF-ExtHttpConnection", e);
				}
			}
		}.start();
		scheduleTimeout();
	}

	/**
	 * Buffers the whole body in memory, 1 KB per read, and stops early if the timer fires.
	 */
	private void readResponse(int contentLength, InputStream buffIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int bytesRead = 0;
		while ((bytesRead = buffIn.read(temp)) != -1 && !timedOut) {
			out.write(temp, 0, bytesRead);
			if (hasProgressCallBack) {
				// Each progress call copies every byte received so far, not just the new chunk.
				notifyProgress(out.toByteArray(), contentLength);
			}
		}
		if (!timedOut) {
			finish();
			if (hasCommonCallBack) {
				// A format set through setRequsetFormat takes priority; only UNKNOWN falls back to
				// the Content-Type header.
				if (responseFormat.equals(ResponseFormat.EXT_HTTP_UNKNOWN)) {
					detectResponseFormat(connection.getHeaderField("Content-Type"));
				}
				dispatchResponse(out.toByteArray());
			}
		}
		out.close();
		buffIn.close();
	}

	private void downloadToFile(int contentLength, InputStream buffIn, int responseCode) throws IOException {
		// Only a 200 response is written to disk. Any other code skips the file but still reports
		// completion with that code, so the Lua callback must check it.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			File file = new File(localPath);
			File fileDir = file.getParentFile();
			// getParentFile returns null for a bare file name, so localPath needs a directory
			// part.
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so a repeated download overwrites the
			// earlier one.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] temp = new byte[1024 * 10];
			int bytesRead = 0;
			int totalRead = 0;
			try {
				while ((bytesRead = buffIn.read(temp)) != -1 && !timedOut) {
					totalRead += bytesRead;
					out.write(temp, 0, bytesRead);
					if (hasProgressCallBack) {
						notifyDownloadProgress(totalRead, contentLength);
					}
				}
			} finally {
				out.close();
			}
		}
		buffIn.close();
		if (!timedOut) {
			finish();
			if (hasCommonCallBack) {
				if (!timedOut) {
					notifyDownloadComplete();
				}
			}
		}
	}

	private void scheduleTimeout() {
		if (timeOut > 0) {
			// The timer thread is a daemon, so a pending timeout never keeps the process alive.
			timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					// finished keeps the timer from reporting a timeout for a request the worker
					// has already completed.
					if (!finished) {
						timedOut = true;
						DebugUtil.LogErr("TFF-ExtHttpConnection", String
								.format("Connection Timout for milliseconds: %d, disconnect connection", timeOut));
						try {
							connection.disconnect();
						} catch (Exception e) {
							DebugUtil.LogException("TFF-ExtHttpConnection", e);
						}
						if (hasCommonCallBack)
							notifyError("Connection Timout");
					}
				}
			};
			timeoutTimer.schedule(timeoutTask, timeOut);
		}
	}

	/**
	 * Called by the worker on success or failure. Setting finished first makes a timer task that
	 * has not yet checked it skip its report.
	 */
	private void finish() {
		finished = true;
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	private void detectResponseFormat(String contentType) {
		// Matching is by prefix, so parameters are allowed: "application/json; charset=utf-8"
		// gives JSON. A missing header, XML or any unlisted type gives text.
		if (contentType == null || contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
			responseFormat = ResponseFormat.EXT_HTTP_TEXT;
		} else if (contentType.startsWith("application/json") || contentType.startsWith("text/json")
				|| contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
			responseFormat = ResponseFormat.EXT_HTTP_JSON;
		} else if (contentType.startsWith("image/") || contentType.startsWith("audio/")
				|| contentType.startsWith("application/octet-stream")) {
			responseFormat = ResponseFormat.EXT_HTTP_BINARY;
		} else {
			responseFormat = ResponseFormat.EXT_HTTP_TEXT;
		}
	}

	private boolean isZipped() {

		// A Zip header whose value is exactly "zip" marks a gzip-compressed body, independent of
		// Content-Encoding.
		String zip = connection.getHeaderField("Zip");
		if (zip != null && zip.equals("zip")) {
			DebugUtil.LogDebug("TFF-ExtHttpConnection", "isZip"); 
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * Returns null on any decompression or decoding failure, and callers treat null as an error.
	 */
	private static String unzipToString(byte[] inputBytes) {
		String unzipped = null;
		try {

			// transform byte array to input stream
			InputStream inputStream = new ByteArrayInputStream(inputBytes);
			GZIPInputStream inflatorStream =  new GZIPInputStream(inputStream);

			byte[] temp = new byte[1024];
			int nReadCount = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((nReadCount = inflatorStream.read(temp, 0, 1024)) != -1) {
				baos.write(temp, 0, nReadCount);
			}
			inflatorStream.close();			
			baos.flush();
			byte[] output = baos.toByteArray();			
			baos.close();
			unzipped = new String(output, "UTF-8");
		} catch (Exception e) {
			DebugUtil.LogException("TFF-ExtHttpConnection", e);
		}
		return unzipped;
	}

	private void dispatchResponse(byte[] resBytes) {
		switch (responseFormat) {
			case EXT_HTTP_TEXT: {
				String text = "";
				try {
					if (isZipped()) {						
						text = unzipToString(resBytes);
						if (text == null) {
							// This break leaves the whole switch, so dispatchText is skipped.
							notifyError("Connection get null text, maybe unzip Error");
							break;
						}
					} else {
						text = new String(resBytes, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					DebugUtil.LogWarn("TFF-ExtHttpConnection", "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
					// Falls back to the platform default charset.
					text = new String(resBytes);
				} catch (Exception e) {
					e.printStackTrace();
					text = new String(resBytes);
				}
				dispatchText(text);
			}
			break;
			case EXT_HTTP_JSON: {
				String json = "";
				try {
					if (isZipped()) {
						byte[] bytes;
						
						// Plain mode skips decryption; otherwise the bytes are decrypted before
						// being un-gzipped, so the body was compressed first and then encrypted.
						if (requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT) {							
							bytes = resBytes;
						} else {							
							bytes = NetUtils.decryptBytes(resBytes);
						}
						json = unzipToString(bytes);
						if (json == null)
							json = "";
					} else {
						// Unzipped bodies are decrypted straight to a string, except in plain
						// mode.
						if (requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT)
							json = new String(resBytes, "UTF-8");
						else
							json = NetUtils.aesDefaultDecrypt(resBytes);
					}
				} catch (Exception e) {
					DebugUtil.LogException("TFF-ExtHttpConnection", e);
				}
				// An empty string covers decryption failure, unzip failure and a truly empty body
				// alike, and all of them become the same error callback.
				if (json.length() == 0) {
					notifyError("Connection get null json, maybe AES Decryption Error");
					break;
				}
				dispatchJson(json);
				break;
			}
			case EXT_HTTP_BINARY:
				dispatchBinary(resBytes);
				break;
			default:
				notifyError("Error format");
				break;
		}
	}

	private void notifyProgress(final byte[] resBytes, final int length) {
		// Long arithmetic avoids int overflow on large bodies, and the division truncates: 1536 of
		// 4096 bytes gives 37.0. An unknown length of -1 gives 0.
		final float percent = length > 0 ? (resBytes.length * 100L / length) : 0;
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				jniCallLuaProgressCallback(percent, resBytes);
			}
		});
	}

	private void notifyDownloadProgress(final int current, final int length) {
		// Uses the same truncating percent as notifyProgress but sends an empty byte array,
		// because the data goes to the file.
		final float percent = length > 0 ? (current * 100L / length) : 0;
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				jniCallLuaProgressCallback(percent, new byte[]{});
			}
		});
	}

	private void dispatchJson(final String json) {
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				// responseCode is read when the GL runnable runs, after the worker has set it.
				jniCallLuaJsonCallback(responseCode, json);
			}
		});
	}

	private void dispatchText(final String text) {
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				jniCallLuaTextCallback(responseCode, text);
			}
		});
	}

	private void dispatchBinary(final byte[] resBytes) {
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				jniCallLuaBinaryCallback(responseCode, resBytes);
			}
		});
	}

	private void notifyDownloadComplete() {
		CommonUtils.queueOnGlThread(new Runnable() {
			public void run() {
				jniCallLuaDownloadCallback(responseCode, localPath);
			}
		});
	}

	private void notifyError(final String errorMsg) {
		if (!canceled) {
			DebugUtil.LogErr("TFF-ExtHttpConnection", "Connection failed without initiative cancellation, errorMsg: "
					+ errorMsg);
		}
		// The error callback is dropped when there is no activity or notifications are suspended,
		// although the log above still runs.
		if (GameActivity.instance != null && !GameActivity.instance.notificationsSuspended)
		{
			CommonUtils.queueOnGlThread(new Runnable() {
				public void run() {
					jniCallLuaErrorCallback(responseCode, errorMsg);
				}
			});
		}
	}

	/**
	 * Posts to GameActivity's message handler and opens the URL with a view intent: market and
	 * onemobile links launch directly, and anything else goes through a chooser.
	 */
	public static void openURL(final String url){
		final String normalized = normalizeUrl(url);
		GameActivity.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(normalized));
					if(normalized.indexOf("market://") != -1){
						GameActivity.instance.startActivity(i);
					} else if (normalized.indexOf("onemobile://") != -1) {
						GameActivity.instance.startActivity(i);
					} else {
						GameActivity.instance.startActivity(Intent.createChooser(i, GameActivity.instance.getString(AppResources.StringIds.open_url_tip)));
					}
				} catch(Exception e){
					if(normalized.indexOf("market://") != -1){
						String httpUrl = "http://play.google.com/store/apps/details?" + normalized.substring("market://details?".length());
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
						GameActivity.instance.startActivity(Intent.createChooser(i, GameActivity.instance.getString(AppResources.StringIds.open_url_tip)));
					} else {
						DebugUtil.LogException("TFF-ExtHttpConnection", e);											
					}
				}
			}
		});
	}
}
