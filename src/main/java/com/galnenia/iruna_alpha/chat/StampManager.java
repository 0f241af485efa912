package com.galnenia.iruna_alpha.chat;

public class StampManager {
    private static final StampManager instance = new StampManager();

    public static StampManager getInstance() {
        return instance;
    }
}
