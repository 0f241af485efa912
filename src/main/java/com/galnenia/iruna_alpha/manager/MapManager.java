package com.galnenia.iruna_alpha.manager;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/** The island map: its objects, where they stand, and whether they are the owner's to edit. */
public class MapManager {
    private static final MapManager instance = new MapManager();

    private int state;
    private int[] objects = new int[0];
    private boolean placed;
    private boolean ownerData = true;

    public static MapManager getInstance() {
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Reads the island's objects from the server. */
    public void loadObjects() {
        int[] read = NativeConnection.getislandObj();
        objects = read == null ? new int[0] : read;
        placed = false;
    }

    public void placeObjects() {
        placed = true;
    }

    public int[] getObjects() {
        return objects;
    }

    /** A visitor: the owner's editing data is dropped. */
    public void clearOwnerData() {
        ownerData = false;
    }
}
