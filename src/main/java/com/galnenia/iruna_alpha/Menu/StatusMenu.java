package com.galnenia.iruna_alpha.Menu;

/** The status menu reads the status again when it is next shown. */
public final class StatusMenu {
    private static boolean stale;

    private StatusMenu() {
    }

    public static void refresh() {
        stale = true;
    }
}
