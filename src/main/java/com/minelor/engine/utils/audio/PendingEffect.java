/*
 * A load SoundPlayer awaits, and whether to play, and loop, after it.
 */
package com.minelor.engine.utils.audio;

public class PendingEffect {
    public String path;

    public Integer soundId;

    public Boolean loop;

    public Boolean playOnLoad;
}
