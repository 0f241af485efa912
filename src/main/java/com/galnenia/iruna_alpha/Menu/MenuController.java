package com.galnenia.iruna_alpha.Menu;

public class MenuController {
    private static final MenuController instance = new MenuController();

    public static MenuController getInstance() {
        return instance;
    }
}
