package com.galnenia.iruna_alpha.Menu;

/** The menu mode now and the one to go back to. */
public final class MenuMode {
    public static int currentMode;
    public static int defaultMode;

    private MenuMode() {
    }
}
