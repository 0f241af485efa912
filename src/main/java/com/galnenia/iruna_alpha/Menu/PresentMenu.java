package com.galnenia.iruna_alpha.Menu;

/** The present menu (menu 48): the player who gets the mail or present. */
public final class PresentMenu {
    public static int targetId;

    private PresentMenu() {
    }
}
