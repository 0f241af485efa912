package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.manager.MapManager;

/**
 * Stand-in for the engine's island field, which draws and runs the island entered: starting it
 * marks the map as running; the start menu that scene 0 opens stands for the field here.
 */
public final class IslandField {
    private IslandField() {
    }

    public static void start() {
        MapManager.getInstance().setState(1);
    }
}
