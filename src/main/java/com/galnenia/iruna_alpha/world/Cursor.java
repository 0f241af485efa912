package com.galnenia.iruna_alpha.world;

public class Cursor {
    private static final Cursor instance = new Cursor();

    public static Cursor getInstance() {
        return instance;
    }
}
