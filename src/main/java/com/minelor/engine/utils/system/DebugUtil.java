package com.minelor.engine.utils.system;

import android.util.Log;

/**
 * The engine's logger: each level goes to android.util.Log under the caller's tag.
 */
public class DebugUtil {
	public static void LogVerbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LogDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LogInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void LogWarn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void LogErr(String tag, String message) {
		Log.e(tag, message);
	}

	public static void LogException(String tag, Throwable exception) {
		Log.e(tag, String.valueOf(exception), exception);
	}
}
