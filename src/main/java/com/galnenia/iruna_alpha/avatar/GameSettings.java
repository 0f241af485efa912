package com.galnenia.iruna_alpha.avatar;

/** Settings of this build. */
public class GameSettings {
    private static final GameSettings instance = new GameSettings();

    public static GameSettings getInstance() {
        return instance;
    }

    /** True in a debug build: extra messages show. */
    public boolean isDebugMode() {
        return false;
    }
}
