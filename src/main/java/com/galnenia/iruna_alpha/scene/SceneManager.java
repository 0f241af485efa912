package com.galnenia.iruna_alpha.scene;

/** The request that a menu being opened reads: which menu asked for it. */
public final class SceneManager {
    public static int nextMenu;

    private SceneManager() {
    }
}
