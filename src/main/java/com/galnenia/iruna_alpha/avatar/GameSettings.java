package com.galnenia.iruna_alpha.avatar;

public class GameSettings {
    private static final GameSettings instance = new GameSettings();

    public static GameSettings getInstance() {
        return instance;
    }
}
