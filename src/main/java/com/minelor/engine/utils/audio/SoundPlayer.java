/*
 * Plays short effects through one SoundPool limited to four simultaneous streams and keeps three
 * maps in step: soundIdsByPath caches the pool's sound id for each path, or -1 for a failed load;
 * streamsByPath lists the stream ids started for each path; and pendingEffects holds loads the
 * pool has not yet reported. Loading is asynchronous. A play or preload of a new path records a
 * PendingEffect, and the pool's load-complete callback is posted to the GL thread. There
 * onEffectLoaded plays the effect if asked and reports the result through
 * AudioEngine.notifyPreloadFinish.
 */
package com.minelor.engine.utils.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoundPlayer {
    /**
     * Maps each path to its sound id from SoundPool.load; a path whose load failed maps to -1, so
     * it is not loaded again.
     */
    private HashMap<String, Integer> soundIdsByPath;

    /**
     * Stream ids returned by play, grouped by path; the stop methods and setVolume work from these
     * lists.
     */
    private HashMap<String, ArrayList<Integer>> streamsByPath;

    /**
     * Loads that have started but that the pool has not yet reported, keyed by sound id.
     */
    private HashMap<Integer, PendingEffect> pendingEffects;

    private Context context;

    private SoundPool soundPool;

    /**
     * This player's position in SoundPlayerManager, which packs it into the ids it hands out.
     */
    private int playerIndex;
    
    public int getPlayerIndex() {
    	return this.playerIndex;
    }
    
    public void setPlayerIndex(int idx) {
    	this.playerIndex = idx; 
    }

    private float volumeLeft;

    private float volumeRight;

    public SoundPlayer(Context context) {
        this.context = context;
        initSoundPool();
    }

    public int preloadEffect(String path) {
        DebugUtil.LogInfo("TFF-SoundPlayer", "preloadEffect java " + path);
        Integer soundId = soundIdsByPath.get(path);

        // A new path is loaded now. If loadSound fails at once, failure is reported right away.
        // Otherwise a PendingEffect with playOnLoad false waits, so the load callback reports the
        // result.
        if (soundId == null) {
            soundId = getOrLoadSoundId(path);

            if (soundId == -1) {
                AudioEngine.notifyPreloadFinish(path, false);
            } else {
                PendingEffect pendingEffect = new PendingEffect();
                pendingEffect.loop = false;
                pendingEffect.path = path;
                pendingEffect.playOnLoad = false;
                pendingEffect.soundId = soundId;
                pendingEffects.put(soundId, pendingEffect);
            }
        } else {
            DebugUtil.LogInfo("TFF-SoundPlayer", "preloadEffect java notifyPreloadFinish");
            // A path already known reports at once: false for a cached -1, true otherwise.
            if (soundId == -1) {
                AudioEngine.notifyPreloadFinish(path, false);
            } else {
                AudioEngine.notifyPreloadFinish(path, true);
            }
        }

        // Returns the pool's sound id, or -1 if loading failed.
        return soundId;
    }

    private int getOrLoadSoundId(String path) {
        Integer soundId = soundIdsByPath.get(path);

        if (soundId == null) {
            soundId = loadSound(path);

            DebugUtil.LogInfo("TFF-SoundPlayer", "preloadEffect " + path + "soundID = " + soundId);
            // Caches -1 as well, so a path whose load failed at once is never passed to loadSound
            // again.
            soundIdsByPath.put(path, soundId);
        }

        return soundId;
    }

    public void unloadEffect(String path) {
        // Every stream of the path is stopped before its sound is unloaded, and both map entries
        // are dropped, so a later play loads the sound anew.
        ArrayList<Integer> streamIds = streamsByPath.get(path);
        if (streamIds != null) {
            for (Integer streamId : streamIds) {
                soundPool.stop(streamId);
            }
        }
        streamsByPath.remove(path);

        Integer soundId = soundIdsByPath.get(path);
        if (soundId != null) {
            soundPool.unload(soundId);
        }
        soundIdsByPath.remove(path);
    }

    public int playEffect(String path, boolean isLoop) {
        // Stays -1 unless the sound plays at once; a play that is queued until the load ends gives
        // the caller no stream id.
        int streamId = -1;
        Integer soundId = soundIdsByPath.get(path);
        PendingEffect loading = soundId == null ? null : pendingEffects.get(soundId);

        // A known path whose load has not completed plays once it has. Other known paths are
        // played directly, and unknown paths go through PendingEffect.
        if (loading != null) {
            loading.playOnLoad = true;
            loading.loop = isLoop;
        } else if (soundId != null) {
            DebugUtil.LogInfo("TFF-SoundPlayer", "soundId != null playEffect " + path);
            // A loop count of -1 repeats forever
            streamId = soundPool.play(soundId, volumeLeft, volumeRight, 1,
                    isLoop ? -1 : 0, 1.0f);

            ArrayList<Integer> streamIds = streamsByPath.get(path);
            if (streamIds == null) {
                streamIds = new ArrayList<Integer>();
                streamsByPath.put(path, streamIds);
            }

            // Recorded so that stopEffect, stopEffectsByPath, stopAllEffects and setVolume can
            // reach this stream.
            streamIds.add(streamId);

        } else {
            DebugUtil.LogInfo("TFF-SoundPlayer", "soundId == null playEffect " + path);
            soundId = getOrLoadSoundId(path);

            if (soundId == -1) {
                DebugUtil.LogInfo("TFF-SoundPlayer", "preloadEffectInner  can not preload effect" + path);
            } else {
                PendingEffect pendingEffect = new PendingEffect();
                pendingEffect.loop = isLoop;
                pendingEffect.path = path;
                pendingEffect.playOnLoad = true;
                pendingEffect.soundId = soundId;
                pendingEffects.put(soundId, pendingEffect);
            }
        }

        return streamId;
    }

    public void stopEffect(int streamId) {
        soundPool.stop(streamId);

        Set<String> pathKeySet = streamsByPath.keySet();
        for (String pathKey : pathKeySet) {
            if (streamsByPath.get(pathKey).contains(streamId)) {
                // The position is found first and removed with remove(int), because passing
                // streamId, an int, straight to remove would be read as a position, not a value.
                // Only the first list holding the id is changed.
                int index = streamsByPath.get(pathKey).indexOf(streamId);
                streamsByPath.get(pathKey).remove(index);
                break;
            }
        }
    }

    public void stopEffectsByPath(String path) {
        ArrayList<Integer> streamIds = streamsByPath.get(path);
        if (streamIds != null) {
            for (int i = 0; i < streamIds.size(); i++) {
                Integer streamId = streamIds.get(i);
                soundPool.stop(streamId);
            }
            // The list is emptied but stays in the map for later plays of this path.
            streamIds.clear();
        }
    }

    public void pauseEffect(int streamId) {
        soundPool.pause(streamId);
    }

    public void resumeEffect(int streamId) {
        soundPool.resume(streamId);
    }

    public void pauseAll() {
        // autoPause pauses every active stream of this pool, and resumeAll's autoResume restarts
        // the streams it paused.
        soundPool.autoPause();
    }

    public void resumeAll() {
        soundPool.autoResume();
    }

    public void stopAllEffects() {
        try {
            // Stop failures are logged, and the map is cleared in every case, so all stream ids
            // are dropped even if a stop threw.
            if (!streamsByPath.isEmpty()) {
                Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = streamsByPath.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
                    ArrayList<Integer> streamIds = entry.getValue();
                    for (int streamId : streamIds) {
                        soundPool.stop(streamId);
                    }
                }
            }

        } catch (Exception e) {
            DebugUtil.LogException("TFF-SoundPlayer", e);
        }

        streamsByPath.clear();
    }

    public int loadSound(String path) {
        // Stays -1 if opening or loading throws. The second argument, 1, is the priority passed to
        // SoundPool.load.
        int id = -1;

        try {
            // As in MusicPlayer, a leading '/' means a file-system path and anything else is an
            // asset name.
            if (path.startsWith("/")) {
                id = soundPool.load(path, 1);
            } else {
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(path);
                id = soundPool.load(assetFileDescriptor, 1);
                assetFileDescriptor.close();
            }
        } catch (Exception e) {
            DebugUtil.LogException("TFF-SoundPlayer", e);
        }

        return id;
    }

    /**
     * Runs on the GL thread. The entry is removed before playEffect, which then finds the soundId
     * in soundIdsByPath and plays directly instead of queuing again. A failed load is cached as -1,
     * like one that fails at once.
     */
    private void onEffectLoaded(Integer soundId, boolean loaded) {
        PendingEffect pendingEffect = pendingEffects.get(soundId);
        if (pendingEffect != null) {
            DebugUtil.LogInfo("TFF-SoundPlayer", "find soundId:" + soundId + " path:" + pendingEffect.path);
            pendingEffects.remove(soundId);

            if (!loaded) {
                soundIdsByPath.put(pendingEffect.path, -1);
            } else if (pendingEffect.playOnLoad) {
                playEffect(pendingEffect.path, pendingEffect.loop);
            }
            
            DebugUtil.LogInfo("TFF-SoundPlayer", "onSoundEffectLoaded java notifyPreloadFinish");
            AudioEngine.notifyPreloadFinish(pendingEffect.path, loaded);  
        }
    }

    private void initSoundPool() {
        streamsByPath = new HashMap<String, ArrayList<Integer>>();
        soundIdsByPath = new HashMap<String, Integer>();
        pendingEffects = new HashMap<Integer, PendingEffect>();

        // At most four streams play at once in this pool, which uses the music stream type.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 5);
        volumeLeft = volumeRight = 0.5f;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, final int sampleId, final int status) {
                // Status 0 is a completed load; any other status is handed on as a failure.
                DebugUtil.LogInfo("TFF-SoundPlayer", "sampleId = " + sampleId + "  onLoadComplete " + status);
                // The result is handed to the GL thread, where onEffectLoaded updates the maps.
                CommonUtils.queueOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        onEffectLoaded(sampleId, status == 0);
                    }
                });
            }

        });
    }

    public void setVolume(float volume) {
        // Clamped to the range 0 to 1, then applied to every recorded stream and kept for streams
        // started later.
        volume = volume < 0 ? 0 : volume;
        volume = volume > 1 ? 1 : volume;

        volumeLeft = volumeRight = volume;

        if (!streamsByPath.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = streamsByPath.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
                ArrayList<Integer> streamIds = entry.getValue();
                for (int streamId : streamIds) {
                    soundPool.setVolume(streamId, volumeLeft, volumeRight);
                }
            }
        }
    }

    public void release() {
        // The pool is released first, then the maps and the context are cleared; the player cannot
        // be used afterwards.
        soundPool.release();

        streamsByPath.clear();
        soundIdsByPath.clear();
        pendingEffects.clear();

        soundPool = null;
        streamsByPath = null;
        soundIdsByPath = null;

        context = null;
    }
}
