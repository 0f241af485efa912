package com.galnenia.iruna_alpha.avatar;

public class ItemSender {
    private static final ItemSender instance = new ItemSender();

    public static ItemSender getInstance() {
        return instance;
    }
}
