package com.galnenia.iruna_alpha.battle;

public class PartyManager {
    private static final PartyManager instance = new PartyManager();

    public static PartyManager getInstance() {
        return instance;
    }
}
