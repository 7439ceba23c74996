/*
 * Plays one background track at a time through a single Android MediaPlayer, which is rebuilt
 * whenever a different path is asked for. currentPath records which path the current player was
 * made for, so loadMusic and playMusic reuse the player for a repeated path and release it before
 * replacing it. The paused flag is set only by pauseMusic and cleared by play, stop, resume and
 * rewind, so resumeMusic restarts a paused track but not a stopped one. Volume is kept here and
 * applied to each new player.
 */
package com.minelor.engine.utils.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.minelor.engine.utils.system.DebugUtil;

public class MusicPlayer {
    private Context context;

    private MediaPlayer player;

    private String currentPath;

    private float leftVolume;

    private float rightVolume;

    private boolean paused;

    public MusicPlayer(Context context) {
        this.context = context;
        resetState();
    }

    public void loadMusic(String fileName) {
        // A repeated path keeps the existing player. If creating it failed, currentPath still
        // names that path and player stays null, so neither this method nor playMusic tries again
        // for it.
        if (currentPath == null || !currentPath.equals(fileName)) {
            if (player != null)
                player.release();
            player = createPlayer(fileName);
            currentPath = fileName;
        }
    }

    public void playMusic(String path, boolean isLoop) {
        if (currentPath == null) {
            player = createPlayer(path);
            currentPath = path;
        } else {
            if (!currentPath.equals(path)) {
                if (player != null)
                    player.release();
                player = createPlayer(path);
                currentPath = path;
            }
        }
        if (player == null) {
            Log.e("TFF-MusicPlayer", "playBackgroundMusic: background media player is null");
        } else {
            // The player is stopped and prepared again because a stopped MediaPlayer must be
            // prepared before start; this also restarts a track that is already playing.
            player.stop();
            player.setLooping(isLoop);
            try {
                player.prepare();
                player.seekTo(1);
                player.start();
                paused = false;
            } catch (Exception e) {
                DebugUtil.LogException("TFF-MusicPlayer", e);
            }
        }
    }

    public void stopMusic() {
        if (player != null) {
            player.stop();
            paused = false;
        }
    }

    public void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resumeMusic() {
        // Only a pause made by pauseMusic counts; after stopMusic the flag is false and nothing
        // starts.
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public void rewindMusic() {
        if (player != null) {
            player.stop();
            try {
                player.prepare();
                player.seekTo(0);
                player.start();
                paused = false;
            } catch (Exception e) {
                DebugUtil.LogException("TFF-MusicPlayer", e);
            }
        }
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
        }
        context = null;
    }

    public float getVolume() {
        // The stored level, which a player made later starts at.
        return (leftVolume + rightVolume) / 2;
    }

    public void setVolume(float volume) {
        // Clamps to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0, and both channels get
        // the same value.
        volume = volume < 0 ? 0 : volume;
        volume = volume > 1 ? 1 : volume;

        leftVolume = volume;
        rightVolume = volume;

        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    private void resetState() {
        // 0.5 is the level every new player gets until setVolume changes it.
        leftVolume = rightVolume = 0.5f;

        player = null;
        paused = false;
        currentPath = null;
    }

    private MediaPlayer createPlayer(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            // A path starting with '/' is opened from the file system; any other path is read from
            // the app's assets through a descriptor with the asset's offset and length.
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(path);
                player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
            player.prepare();
            player.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            // On any failure the half-built player is released and null is returned, which callers
            // check for.
            player.release();
            player = null;
            DebugUtil.LogException("TFF-MusicPlayer", e);
        }
        return player;
    }

}
