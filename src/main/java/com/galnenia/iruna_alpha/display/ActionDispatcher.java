package com.galnenia.iruna_alpha.display;

public class ActionDispatcher {
    private static final ActionDispatcher instance = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return instance;
    }
}
