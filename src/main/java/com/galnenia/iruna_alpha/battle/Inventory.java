package com.galnenia.iruna_alpha.battle;

public class Inventory {
    private static final Inventory instance = new Inventory();

    public static Inventory getInstance() {
        return instance;
    }
}
