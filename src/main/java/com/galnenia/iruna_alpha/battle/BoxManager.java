package com.galnenia.iruna_alpha.battle;

public class BoxManager {
    private static final BoxManager instance = new BoxManager();

    public static BoxManager getInstance() {
        return instance;
    }
}
