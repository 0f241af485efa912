package com.galnenia.iruna_alpha.battle;

import android.util.SparseIntArray;

/** Values the server keeps per character, such as the count a skill draws on. */
public class DataTable {
    private static final DataTable instance = new DataTable();

    /** One character's value. */
    public static final class Entry {
        private final int value;

        Entry(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final SparseIntArray values = new SparseIntArray();

    public static DataTable getInstance() {
        return instance;
    }

    public Entry getEntry(int characterId) {
        return new Entry(values.get(characterId));
    }

    public void setValue(int characterId, int value) {
        values.put(characterId, value);
    }
}
