/*
 * Static front end that owns one MoviePlayer and forwards calls to it. initPlayer must run before
 * any other method, and release leaves the player null. Playback is posted to the UI thread, while
 * native setup and teardown go through JNI.
 */
package com.minelor.engine.utils.video;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.File;

public class VideoEngine {
	public static boolean playing = false;

	private static MoviePlayer player = null;
	
	public static void initPlayer() {
		player = new MoviePlayer(GameActivity.instance);
		initJNI();
	}

	public static void playMovie(final String path, final boolean showSkip) {
		playing = true;
		// A missing file is only logged. playing stays true until the next isMovieFinished call
		// finds no video and clears it.
		boolean exist = new File(path).exists();
		if (exist) {
			GameActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					player.play(path, showSkip);
				}
			});
		} else {
			DebugUtil.LogErr("TFF-VideoEngine", path + " does not exists!");
		}
	}
	
	public static boolean isMovieFinished() {
		boolean finished = player.isFinished();
		if (finished) {
			playing = false;
		}
		return finished;
	}
	
	public static void pause() {
		player.pause();
	}
	
	public static void resume() {
		player.resume();
	}
	
	public static void release() {
		// The native release is queued to run on the GL thread, while the player is destroyed on
		// the calling thread.
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
		
		player.destroy();
		player = null;
	}
	
	private native static void initJNI();
	private native static void releaseJNI();
}
