package com.galnenia.iruna_alpha.battle;

/** The item box: in its special mode a thrown item is destroyed; it hears of each item that leaves. */
public class BoxManager {
    private static final BoxManager instance = new BoxManager();

    private boolean specialMode;
    private int lastItem;

    public static BoxManager getInstance() {
        return instance;
    }

    public boolean isSpecialMode() {
        return specialMode;
    }

    public void setSpecialMode(boolean specialMode) {
        this.specialMode = specialMode;
    }

    public void notifyItem(int itemId) {
        lastItem = itemId;
    }
}
