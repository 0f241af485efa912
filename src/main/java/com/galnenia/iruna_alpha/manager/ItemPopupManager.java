package com.galnenia.iruna_alpha.manager;

/** The popup that shows an item the player got. */
public class ItemPopupManager {
    private static final ItemPopupManager instance = new ItemPopupManager();

    private boolean visible = true;

    public static ItemPopupManager getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
