/*
 * Eager singleton collecting stamp arrays in arrival order; addStamp keeps the caller's array
 * itself, duplicates included, and nothing here clears them.
 */
package com.galnenia.iruna_alpha.chat;

import java.util.ArrayList;

/** The chat stamps the player received: {sequence, type}. */
public class StampManager {
    private static final StampManager instance = new StampManager();

    private final ArrayList<int[]> stamps = new ArrayList<int[]>();

    public static StampManager getInstance() {
        return instance;
    }

    public void addStamp(int[] stamp) {
        stamps.add(stamp);
    }
}
