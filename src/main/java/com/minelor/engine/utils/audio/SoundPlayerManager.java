/*
 * Spreads sound effects over six SoundPlayers, each with its own SoundPool, and gives callers ids
 * that name both the player and its stream. A path is bound to a player the first time it is
 * preloaded or played, with players taken in rotation, and keeps that player until unloadEffect
 * drops the binding. Calls by path go to the bound player. Calls by id split the id back into a
 * player index and a stream id. Calls that cover all effects or the volume go to every player.
 */
package com.minelor.engine.utils.audio;

import android.content.Context;

import com.minelor.engine.utils.system.DebugUtil;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayerManager {
    /**
     * Path to the player it was bound to; every path-based call looks here.
     */
    private HashMap<String, SoundPlayer> playerByPath;
    /**
     * Player index to player, filled once with the indexes 0 to 5.
     */
    private HashMap<Integer, SoundPlayer> playersById;
    private SoundPlayer[] players;
    private static final int maxPlayerNum = 6;
    private int nextPlayerIndex = 0;

    private Context context;

    /**
     * Starts at 0.5, the level each SoundPlayer starts at. It changes only through setVolume.
     */
    private float volume = 0.5f;

    public SoundPlayerManager(Context context) {
        this.context = context;
        initPlayers();
    }
    
    private SoundPlayer nextFreePlayer() {
    	SoundPlayer player = players[nextPlayerIndex];
    	// Wraps after the sixth player, so the seventh new path gets player 0 again and shares its
    	// pool with the first path. Players are handed out in this order whatever they already
    	// hold.
    	nextPlayerIndex = (nextPlayerIndex + 1) % maxPlayerNum;
    	return player;
    }

    public int preloadEffect(String path) {
        DebugUtil.LogInfo("TFF-SoundPlayerMgr", "preloadEffect " + path);
        int soundID = -1;
        SoundPlayer player = playerByPath.get(path);
        
        if (null != player) {
            DebugUtil.LogInfo("TFF-SoundPlayerMgr", "preloadEffect getplayer:" + player.getPlayerIndex());
            soundID = player.preloadEffect(path);
        } else {
        	// An unbound path is bound before preloading, so a later playEffect finds the same
        	// player.
        	player = nextFreePlayer();
        	DebugUtil.LogInfo("TFF-SoundPlayerMgr", "preloadEffect getfreeplayer:" + player.getPlayerIndex());
        	playerByPath.put(path, player);
        	soundID = player.preloadEffect(path);
        }    
        return soundID;
    }

    public void unloadEffect(String path) {
        SoundPlayer player = playerByPath.get(path);
        if (null != player) {
            player.unloadEffect(path);
            // The binding is dropped, so the next play of this path takes the next player in
            // rotation.
            playerByPath.remove(path);
        }
    }

    public int playEffect(String path, boolean isLoop) {
        DebugUtil.LogInfo("TFF-SoundPlayerMgr", "playEffect " + path + " isLoop:" + isLoop);
        int streamID = -1;        
        SoundPlayer player = playerByPath.get(path);
        
        // The returned id carries the player index in its upper decimal digits
        if (null != player) {
            DebugUtil.LogInfo("TFF-SoundPlayerMgr", "playEffect getplayer:" + player.getPlayerIndex());
            int id = player.playEffect(path, isLoop);
            
            if (id == -1) {
            	streamID = -1;
            } else {
            	// Example: stream 42 from player 3 becomes 30042. A -1 from the player, which also
            	// covers a play queued until its load ends, is passed on without packing.
            	streamID = player.getPlayerIndex() * 10000 + id;
            }           
        } else {
        	player = nextFreePlayer();
        	DebugUtil.LogInfo("TFF-SoundPlayerMgr", "playEffect getfreeplayer:" + player.getPlayerIndex());
        	playerByPath.put(path, player);
        	int id = player.playEffect(path, isLoop);
            
            if (id == -1) {
            	streamID = -1;
            } else {
            	streamID = player.getPlayerIndex() * 10000 + id;
            }         	
        }
        
        return streamID;
    }

    public void stopEffect(int streamID) {
    	// Unpacks the id: 30042 gives player 3 and stream 42. This is exact only while the pool's
    	// stream id is below 10000. An id of -1 gives index 0 and stream -1.
    	int playIndex = streamID / 10000;
    	int id = streamID % 10000;
        SoundPlayer player = playersById.get(playIndex);
        if (null != player) {
            player.stopEffect(id);
        }
    }

    public void stopEffectsByPath(String path) {
        SoundPlayer player = playerByPath.get(path);
        if (null != player) {
            player.stopEffectsByPath(path);
        }
    }

    public void pauseEffect(int streamID) {
    	int playIndex = streamID / 10000;
    	int id = streamID % 10000;
    	SoundPlayer player = playersById.get(playIndex);
        if (null != player) {
            player.pauseEffect(id);
        }    	
    }

    public void resumeEffect(int streamID) {
    	int playIndex = streamID / 10000;
    	int id = streamID % 10000;
    	SoundPlayer player = playersById.get(playIndex);
        if (null != player) {
            player.resumeEffect(id);
        }    	
    }

    public void pauseAll() {
    	// Every player is reached, including those that have never had a path bound.
    	for (Map.Entry<Integer, SoundPlayer> item : playersById.entrySet())   
    	{   
    		item.getValue().pauseAll();
    	} 
    }

    public void resumeAll() {
    	for (Map.Entry<Integer, SoundPlayer> item : playersById.entrySet())   
    	{   
    		item.getValue().resumeAll();
    	} 
    }

    public void stopAllEffects() {
    	for (Map.Entry<Integer, SoundPlayer> item : playersById.entrySet())   
    	{   
    		item.getValue().stopAllEffects();
    	}     	
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Stored as given and returned by getVolume; each SoundPlayer clamps its own copy, so
        // setVolume(2) reads back as 2 while effects play at 1.
        this.volume = volume;
        for (Map.Entry<Integer, SoundPlayer> item : playersById.entrySet())   
    	{   
    		item.getValue().setVolume(this.volume);
    	}  
    }

    public void release() {
    	for (Map.Entry<Integer, SoundPlayer> item : playersById.entrySet())   
    	{   
    		// Releases every player's pool; the maps here keep their entries.
    		item.getValue().release();
    	} 
    }

    private void initPlayers() {
        playerByPath = new HashMap<String, SoundPlayer>();
        playersById = new HashMap<Integer, SoundPlayer>();
        players = new SoundPlayer[maxPlayerNum];
        
        for (int i = 0; i < maxPlayerNum; i++) {
        	SoundPlayer player = new SoundPlayer(context);
        	player.setPlayerIndex(i);
        	players[i] = player;
        	playersById.put(i, player);
        }
    }

}
