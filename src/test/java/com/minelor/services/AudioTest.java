/*
 * Drives AudioEngine's static music and effect calls against Robolectric's shadow MediaPlayer and
 * SoundPool, and checks player states, volumes and the engine notices. Music uses one MediaPlayer
 * at a time. Effects are spread over six SoundPool-backed players, read by reflection. Each path
 * is pinned to the player that loaded it, and players are handed out in turn. A played effect's
 * stream id encodes which player owns it.
 */
package com.minelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.minelor.GameHarness;
import com.minelor.engine.utils.audio.AudioEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Jobs 9 and 10: background music and sound effects, as the engine drives AudioEngine. */
public class AudioTest extends GameHarness {
    /**
     * Filled by the create listener in creation order, so index 0 is the first player the game
     * made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Lets the shadow MediaPlayer open the paths, and collects the players the game makes. */
    private void music(String... paths) {
        for (String path : paths) {
            // The shadow MediaPlayer fails on unknown data sources; each path gets 60 s of media
            // and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** One of the six effect players; stream ids and pools are only seen inside them. */
    private static Object effectPlayer(int index) {
        // The static effectPlayer manager holds the players array, and each player owns its own
        // SoundPool and streamsByPath map.
        Object manager = ReflectionHelpers.getStaticField(AudioEngine.class, "effectPlayer");
        return ((Object[]) ReflectionHelpers.getField(manager, "players"))[index];
    }

    private static ShadowSoundPool pool(int index) {
        return shadowOf((SoundPool) ReflectionHelpers.getField(effectPlayer(index), "soundPool"));
    }

    private static List<Integer> streams(int index, String path) {
        // Null means the path has no entry at all; an empty list means the entry stays but holds
        // no live streams.
        return ReflectionHelpers.<Map<String, List<Integer>>>getField(effectPlayer(index), "streamsByPath").get(path);
    }

    @Test
    public void musicPreloadsPlaysPausesResumesRewindsAndStops() throws Exception {
        music("/music/theme.mp3", "/music/battle.mp3");
        AudioEngine.preloadBackgroundMusic("/music/theme.mp3");
        AudioEngine.playBackgroundMusic("/music/theme.mp3", true);
        // Preloading creates the player, and playing the same path must reuse it rather than
        // create a second one.
        assertEquals("the preloaded player is reused", 1, players.size());
        ShadowMediaPlayer theme = players.get(0);
        assertEquals(State.STARTED, theme.getState());
        AudioEngine.pauseBackgroundMusic();
        assertEquals(State.PAUSED, theme.getState());
        AudioEngine.resumeBackgroundMusic();
        assertEquals(State.STARTED, theme.getState());
        // Advancing the looper 5 s moves the playback position forward, so the rewind has a
        // nonzero position to reset.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AudioEngine.rewindBackgroundMusic();
        ShadowLooper.idleMainLooper();
        assertEquals(State.STARTED, theme.getState());
        // Rewinding seeks back to the start and keeps playing.
        assertEquals(0, theme.getCurrentPositionRaw());
        AudioEngine.stopBackgroundMusic();
        assertFalse(AudioEngine.isBackgroundMusicPlaying());

        AudioEngine.playBackgroundMusic("/music/battle.mp3", false);
        // Starting another track ends the old player and creates a new one, which becomes
        // players.get(1).
        assertEquals(State.END, theme.getState());
        assertEquals(State.STARTED, players.get(1).getState());
    }

    @Test
    public void effectsPreloadWithEngineNoticePlayStopAndUnload() throws Exception {
        AudioEngine.preloadEffect("/sfx/hit.ogg");
        pool(0).notifyPathLoaded("/sfx/hit.ogg", true);
        awaitEngine("AudioEngine.notifyPreloadFinish(\"/sfx/hit.ogg\", true)");
        int stream = AudioEngine.playEffect("/sfx/hit.ogg", true);
        // Looping is passed to SoundPool as -1, meaning repeat forever.
        assertEquals("loops forever", -1, pool(0).getPathPlaybacks("/sfx/hit.ogg").get(0).loop);
        AudioEngine.stopEffect(stream);
        assertTrue(streams(0, "/sfx/hit.ogg").isEmpty());

        // Played before it is loaded, an effect starts once its load completes.
        assertEquals(-1, AudioEngine.playEffect("/sfx/boom.ogg", false));
        pool(1).notifyPathLoaded("/sfx/boom.ogg", true);
        awaitEngine("AudioEngine.notifyPreloadFinish(\"/sfx/boom.ogg\", true)");
        assertTrue(pool(1).wasPathPlayed("/sfx/boom.ogg"));
        AudioEngine.stopEffectByPath("/sfx/boom.ogg");
        assertTrue(streams(1, "/sfx/boom.ogg").isEmpty());
        AudioEngine.playEffect("/sfx/boom.ogg", false);
        AudioEngine.stopAllEffects();
        // stopAllEffects removes the path's entry entirely, while stopEffectByPath above only
        // empties its list.
        assertNull(streams(1, "/sfx/boom.ogg"));

        // Unloading drops the pin: the next use loads it on the next player in turn.
        AudioEngine.unloadEffect("/sfx/hit.ogg");
        // After unloading, the path is no longer pinned to player 0, so the reload goes to player
        // 2, continuing the rotation rather than restarting it.
        AudioEngine.preloadEffect("/sfx/hit.ogg");
        pool(2).notifyPathLoaded("/sfx/hit.ogg", true);
    }

    @Test
    public void effectPlayedWhileLoadingStartsOnceLoadedAtTheReportedVolume() throws Exception {
        AudioEngine.preloadEffect("/sfx/coin.ogg");
        // Played while still loading, the call returns -1 and the play is deferred until the load
        // notice.
        assertEquals(-1, AudioEngine.playEffect("/sfx/coin.ogg", true));
        assertFalse("not before it is loaded", pool(0).wasPathPlayed("/sfx/coin.ogg"));
        pool(0).notifyPathLoaded("/sfx/coin.ogg", true);
        awaitEngine("AudioEngine.notifyPreloadFinish(\"/sfx/coin.ogg\", true)");
        ShadowSoundPool.Playback played = pool(0).getPathPlaybacks("/sfx/coin.ogg").get(0);
        assertEquals(-1, played.loop);
        // The deferred play uses the effects volume at the time it starts.
        assertEquals(AudioEngine.getEffectsVolume(), played.leftVolume, 0);
    }

    @Test
    public void effectStreamIdsCarryThePlayerAndEachPathStaysOnItsPlayer() throws Exception {
        for (int i = 0; i < 7; i++) {
            AudioEngine.preloadEffect("/sfx/" + i + ".ogg");
            // Throws unless loaded on that pool: round robin over six, then wrapping.
            pool(i % 6).notifyPathLoaded("/sfx/" + i + ".ogg", true);
        }
        drainGlThread();
        // Stream ids are player index times 10000 plus the pool's own id: player 3 gives 30001,
        // player 5 gives 50001, and player 0 gives just 1.
        assertEquals(30001, AudioEngine.playEffect("/sfx/3.ogg", false));
        assertEquals(50001, AudioEngine.playEffect("/sfx/5.ogg", false));
        // Paths 0 and 6 both map to player 0, because the rotation wraps after six players.
        assertEquals("the seventh path shares player 0", 1, AudioEngine.playEffect("/sfx/6.ogg", false));
        assertEquals(30001, AudioEngine.playEffect("/sfx/3.ogg", false));
        AudioEngine.stopEffect(30001);
        // Both plays of path 3 were recorded under player 3; stopping id 30001 removed only one of
        // them.
        assertEquals("one stream of player 3 stopped", 1, streams(3, "/sfx/3.ogg").size());
        assertEquals(1, streams(5, "/sfx/5.ogg").size());
        assertEquals(1, streams(0, "/sfx/6.ogg").size());

        // A path that cannot be loaded is answered at once, and again from the cache.
        AudioEngine.preloadEffect("missing.ogg");
        AudioEngine.preloadEffect("missing.ogg");
        assertEquals(2, engineLog().stream()
                .filter(l -> l.equals("AudioEngine.notifyPreloadFinish(\"missing.ogg\", false)")).count());
    }

    @Test
    public void musicVolumeIsClampedToZeroToOne() throws Exception {
        music("/music/theme.mp3");
        // The volume is stored even when no music player exists yet.
        AudioEngine.setBackgroundMusicVolume(0.3f);
        assertEquals(0.3f, AudioEngine.getBackgroundMusicVolume(), 0);
        AudioEngine.playBackgroundMusic("/music/theme.mp3", true);
        // The stored volume is applied when the player is created.
        assertEquals("set before the player exists", 0.3f, players.get(0).getLeftVolume(), 1e-6);
        AudioEngine.setBackgroundMusicVolume(1.5f);
        // 1.5 is clamped down to 1, and the clamped value is what the getter returns.
        assertEquals(1f, players.get(0).getLeftVolume(), 0);
        assertEquals(1f, AudioEngine.getBackgroundMusicVolume(), 0);
        AudioEngine.setBackgroundMusicVolume(-0.2f);
        // A negative value is clamped to 0, and both channels get it, as the right channel shows.
        assertEquals(0f, players.get(0).getRightVolume(), 0);
    }
}
