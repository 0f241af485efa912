package com.galnenia.iruna_alpha.world;

public class CraftManager {
    private static final CraftManager instance = new CraftManager();

    public static CraftManager getInstance() {
        return instance;
    }
}
