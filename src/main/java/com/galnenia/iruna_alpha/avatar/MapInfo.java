package com.galnenia.iruna_alpha.avatar;

public class MapInfo {
    private static final MapInfo instance = new MapInfo();

    public static MapInfo getInstance() {
        return instance;
    }
}
