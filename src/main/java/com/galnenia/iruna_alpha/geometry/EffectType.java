package com.galnenia.iruna_alpha.geometry;

/** A vector of three floats: a position, rotation, scale or colour. */
public class EffectType {
    /** Where an effect plays on its unit rather than at a place: it follows the unit. */
    public static final EffectType ATTACHED = new EffectType();

    public float x;
    public float y;
    public float z;

    public EffectType() {
    }

    public EffectType(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A copy of this vector. */
    public EffectType toVector() {
        return new EffectType(x, y, z);
    }
}
