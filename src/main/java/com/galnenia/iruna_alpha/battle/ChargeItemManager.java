package com.galnenia.iruna_alpha.battle;

public class ChargeItemManager {
    private static final ChargeItemManager instance = new ChargeItemManager();

    public static ChargeItemManager getInstance() {
        return instance;
    }
}
