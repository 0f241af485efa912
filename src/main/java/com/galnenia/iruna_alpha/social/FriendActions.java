package com.galnenia.iruna_alpha.social;

public class FriendActions {
    private static final FriendActions instance = new FriendActions();

    public static FriendActions getInstance() {
        return instance;
    }
}
