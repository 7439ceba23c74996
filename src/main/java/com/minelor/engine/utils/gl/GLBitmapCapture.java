package com.minelor.engine.utils.gl;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the frame just drawn into a Bitmap.
 */
public class GLBitmapCapture {
	/**
	 * glReadPixels gives RGBA rows from the bottom up; the bitmap gets ARGB rows from the top down.
	 */
	public static Bitmap captureBitmap(int width, int height, GL10 gl) {
		int[] rgba = new int[width * height];
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = rgba[y * width + x];
				// In memory the bytes are R, G, B, A: read as a little-endian int that is ABGR.
				int red = pixel & 0xff;
				int blue = (pixel >> 16) & 0xff;
				argb[(height - 1 - y) * width + x] = (pixel & 0xff00ff00) | (red << 16) | blue;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}
}
