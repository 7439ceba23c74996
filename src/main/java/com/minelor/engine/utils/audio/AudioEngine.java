/*
 * Static entry point that sends background music calls to one MusicPlayer and sound effect calls
 * to one SoundPlayerManager, both built from GameActivity.instance in init. Every other method
 * uses these fields, so init must run first. After purge the fields are null until init runs
 * again. The native side is set up at the end of init and torn down from purge through the GL
 * view's event queue, and preload results reach it through notifyPreloadFinish.
 */
package com.minelor.engine.utils.audio;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

public class AudioEngine {
	private static native void releaseJNI();
	/**
	 * Runs the native release; purge calls it from a task queued on the GL view, not directly.
	 */
	static void releaseOnGlThread() {
		releaseJNI();
	}
	
	private static native void initJNI();
	
    private static MusicPlayer musicPlayer = null;

    private static SoundPlayerManager effectPlayer = null;

    public static void init() {
        musicPlayer = new MusicPlayer(GameActivity.instance);
        effectPlayer = new SoundPlayerManager(GameActivity.instance);
        
        initJNI();
    }
    
    public static void preloadBackgroundMusic(String fileName) {
        musicPlayer.loadMusic(fileName);
    }

    public static void playBackgroundMusic(String path, boolean isLoop) {
        musicPlayer.playMusic(path, isLoop);
    }

    public static void stopBackgroundMusic() {
        musicPlayer.stopMusic();
    }

    public static void pauseBackgroundMusic() {
        musicPlayer.pauseMusic();
    }

    public static void resumeBackgroundMusic() {
        musicPlayer.resumeMusic();
    }

    public static void rewindBackgroundMusic() {
        musicPlayer.rewindMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return musicPlayer.isPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return musicPlayer.getVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        musicPlayer.setVolume(volume);
    }

    /**
     * Implemented natively; SoundPlayer calls it with the effect path and whether its load
     * succeeded, either at once or after the pool reports the load.
     */
    public static native void notifyPreloadFinish(String path, boolean success);
    public static int playEffect(String path, boolean isLoop) {
    	int ret = -1;
    	// While the activity's notificationsSuspended flag is set, no effect starts and the caller
    	// gets -1, the same value as a failed or queued play.
    	if (GameActivity.instance.notificationsSuspended) {
    		return ret;
    	}
    	// The id is the manager's packed id, for example 20015 for stream 15 of player 2, and is
    	// the value stopEffect, pauseEffect and resumeEffect expect.
    	ret = effectPlayer.playEffect(path, isLoop);
        DebugUtil.LogInfo("TFF-AudioEngine", "playEffect soundId:" + ret);
        return ret;
    }

    public static void stopEffect(int soundId) {
        DebugUtil.LogInfo("TFF-AudioEngine", "stopEffect soundId:" + soundId);
        effectPlayer.stopEffect(soundId);
    }

    public static void stopEffectByPath(String path) {
        DebugUtil.LogInfo("TFF-AudioEngine", "stopEffectByPath path:" + path);
        effectPlayer.stopEffectsByPath(path);
    }

    public static void pauseEffect(int soundId) {
        effectPlayer.pauseEffect(soundId);
    }

    public static void resumeEffect(int soundId) {
        effectPlayer.resumeEffect(soundId);
    }

    public static float getEffectsVolume() {
        return effectPlayer.getVolume();
    }

    public static void setEffectsVolume(float volume) {
        effectPlayer.setVolume(volume);
    }

    public static void preloadEffect(String path) {
        effectPlayer.preloadEffect(path);
    }

    public static void unloadEffect(String path) {
        effectPlayer.unloadEffect(path);
    }

    public static void stopAllEffects() {
        effectPlayer.stopAllEffects();
    }

    public static void pauseAllEffects() {
        effectPlayer.pauseAll();
    }

    public static void resumeAllEffects() {
        effectPlayer.resumeAll();
    }

    public static void pause() {
        // Effects are stopped, not paused, so resume below restarts only the music; effects that
        // were playing at pause time do not come back.
        musicPlayer.pauseMusic();
        effectPlayer.stopAllEffects();
    }

    public static void resume() {
        musicPlayer.resumeMusic();
    }

    public static void purge() {
    	// The native release is queued to run later on the GL thread, while the Java players are
    	// released and cleared at once on the calling thread.
    	GameActivity.instance.glView.queueEvent(new Runnable() {
    		@Override
    		public void run() {
    	        AudioEngine.releaseOnGlThread();
    		}
    	});
    	musicPlayer.release();
    	effectPlayer.release();    

        musicPlayer = null;
        effectPlayer = null;
    }

}
