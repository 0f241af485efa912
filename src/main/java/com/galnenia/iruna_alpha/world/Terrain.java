package com.galnenia.iruna_alpha.world;

import com.galnenia.iruna_alpha.geometry.EffectType;

/** The ground of the current map; the map data comes from the engine, which lays it out flat here. */
public class Terrain {
    public float getHeight(float x, float z) {
        return 0f;
    }

    public int getFloorCount(float x, float z) {
        return 1;
    }

    /** The walkable point nearest to x, z. */
    public EffectType getNearestPoint(float x, float z) {
        return new EffectType(x, getHeight(x, z), z);
    }
}
