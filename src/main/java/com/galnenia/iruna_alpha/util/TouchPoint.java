package com.galnenia.iruna_alpha.util;

/** A pointer's position in screen pixels. */
public final class TouchPoint {
    public float x;
    public float y;
}
