package com.galnenia.iruna_alpha.character;

import android.util.SparseIntArray;

/** A table of the player's status values by index (4 the base stat, 38 and 39 defence and capacity ...). */
public class Stats {
    private final SparseIntArray values = new SparseIntArray();
    private int level;

    public int getValue(int index) {
        return values.get(index);
    }

    public void setValue(int index, int value) {
        values.put(index, value);
    }

    public void clear() {
        values.clear();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
