package com.galnenia.iruna_alpha.Menu;

/** 1 while the status menu shows the server's values. */
public final class MenuOptions {
    public static int mode;

    private MenuOptions() {
    }
}
