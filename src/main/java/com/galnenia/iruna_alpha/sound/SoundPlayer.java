package com.galnenia.iruna_alpha.sound;

/** Plays the game's sound effects by number; the device's sound is not to be had here, so it keeps the last. */
public class SoundPlayer {
    private static final SoundPlayer instance = new SoundPlayer();

    private int lastSound = -1;

    public static SoundPlayer getInstance() {
        return instance;
    }

    public void play(int soundId, int loop) {
        lastSound = soundId;
    }

    public int getLastSound() {
        return lastSound;
    }
}
