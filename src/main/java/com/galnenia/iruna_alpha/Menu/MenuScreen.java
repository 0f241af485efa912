package com.galnenia.iruna_alpha.Menu;

/**
 * A screen that MenuManager runs: init when it opens, then each frame update, handleInput and
 * draw, and the teardown hooks when it closes. Each hook does nothing unless a screen overrides it.
 */
public class MenuScreen {
    /** The id of the open menu. */
    public static int getScreenId() {
        return MenuManager.currentMenu;
    }

    public void init() {
    }

    public void update() {
    }

    public void handleInput() {
    }

    public void draw() {
    }

    public void unload() {
    }

    public void release() {
    }

    public void onExit() {
    }

    public void onPause() {
    }
}
