package com.galnenia.iruna_alpha.world;

import com.galnenia.iruna_alpha.geometry.EffectType;

/** The field the player is on: its map, its ground, and the camera over it. */
public class Cursor {
    private static final Cursor instance = new Cursor();

    private final Terrain terrain = new Terrain();
    private int mapId;
    private int fieldCode;
    private boolean active;
    private EffectType cameraPosition = new EffectType();
    private int targetX;
    private int targetY;

    public static Cursor getInstance() {
        return instance;
    }

    /** The id of the current map. */
    public int getId() {
        return mapId;
    }

    /** Moves to a map; its field code is the map id. */
    public void changeMap(int mapId, int floor) {
        this.mapId = mapId;
        this.fieldCode = mapId;
        active = true;
    }

    public int getFieldCode() {
        return fieldCode;
    }

    /** True while the player is on a field. */
    public boolean isActive() {
        return active;
    }

    public Terrain getTerrain() {
        return terrain;
    }

    public void setCameraPosition(int x, int y, int z, int angle) {
        cameraPosition = new EffectType(x, y, z);
    }

    public EffectType getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }
}
