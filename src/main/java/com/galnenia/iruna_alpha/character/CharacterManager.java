package com.galnenia.iruna_alpha.character;

public class CharacterManager {
    private static final CharacterManager instance = new CharacterManager();

    public static CharacterManager getInstance() {
        return instance;
    }
}
