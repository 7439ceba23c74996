/*
 * Links the native renderer to Android. It holds the framebuffer settings wanted for the GL config
 * and declares native entry points for setup, resizing, per-frame steps, input and active-state
 * changes. Static helpers pass storage paths to native code, attach a new GL surface view to the
 * game layout, and read bundled resources into byte arrays. Others forward accelerometer and
 * vibration requests to the activity.
 */
package com.minelor.engine.utils.gl;

import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
	/**
	 * 记录OpenGL帧缓存能属性的深度、模版等属性
	 */
	public static int depthBits = 16;
	public static int stencilBits = 16;
	/** Colour bits wanted (24, 32, else RGB 565), coverage samples, and 1 for a non-linear config. */
	public static int pixelSize = 32;
	public static int coverageSamples = 0;
	public static int nonlinearMode = 0;

	/**
	 * Flag
	 */
	public static int configFlag = 0;
	public static int contextFlag = 0;
	public static int surfaceFlag = 0;

	/**
	 * JNI 本机方法
	 */
	public static native void init();
	public static native void resize(int w, int h);
	public static native void setPaths(String appPath, String docPath, String cachePath, String homePath, String externalPath);
	public static native void step();
	public static native void touchEvent(int action, int id, int x, int y);
	public static native void accelerometerEvent(float x, float y, float z);
	public static native void stateChanged(boolean active);


	/**
	 * 帮助方法
	 */
    /**
     * 设置路径信息
     */
	public static void initPaths(){
		// The argument order must match the native setPaths: app, doc, cache, home, then external
		// path.
		setPaths(
				AnalyticsUtils.getAppPath(),
				AnalyticsUtils.getDocPath(),
				AnalyticsUtils.getCachePath(),
				AnalyticsUtils.getHomePath(),
				AnalyticsUtils.getExternalPath()
		);
	}
	
	public static void attachGLView(){
		// Every call creates and adds another view, so calling it twice leaves two views in the
		// layout.
		GameActivity.instance.glView = new TapGLSurfaceView(GameActivity.instance, false);
		GameActivity.instance.getGameLayout().addView(GameActivity.instance.glView);
	}

	public static byte[] getResource(String path) {
		try {
			// A leading dot is dropped, so "./a.png" becomes "/a.png", which getResourceAsStream
			// treats as a path from the classpath root.
			if (path.startsWith(".")) {
				path = path.substring(1);
			}
			InputStream is = GL2JNILib.class.getResourceAsStream(path);
			if (is != null) {
				DataInputStream dis = new DataInputStream(is);
				System.out.print("getResource " + path + ": " + dis.available()
						+ " bytes");
				// available() may be less than the whole resource, so it is read to its end.
				ByteArrayOutputStream whole = new ByteArrayOutputStream();
				byte chunk[] = new byte[4096];
				// Reads up to 4096 bytes at a time until read returns -1. A 10000-byte resource
				// may arrive as 4096, 4096 and 1808 bytes.
				for (int n; (n = dis.read(chunk)) != -1; ) {
					whole.write(chunk, 0, n);
				}
				byte[] bytes = whole.toByteArray();
				dis.close();
				return bytes;
			}
		} catch (IOException e) {
			DebugUtil.LogException("TFF-GL2JNILib", e);
		}
		// Returns null when the resource is not found or reading throws IOException.
		return null;
	}

	public static boolean setCurrentContext(int texContext){
		// Only logs a message and reports false.
		Log.d("TFF-GL2JNILib", "should not call setCurrentContext");
		return false;
	}
	
	public static void enableAccelerometer(boolean enable, int updateInterval, int latency) {
		GameActivity.instance.enableAccelerometer(enable, updateInterval, latency);
	}


	public static void shakeMobile() {
		GameActivity.instance.vibrate();
	}
}
