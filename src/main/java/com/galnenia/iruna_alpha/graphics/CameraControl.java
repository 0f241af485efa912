/*
 * Holds the field camera's state in static fields; setPosition keeps the given vector itself, not
 * a copy, so later changes to that object move the camera too.
 */
package com.galnenia.iruna_alpha.graphics;

import com.galnenia.iruna_alpha.geometry.EffectType;

/** Where the field camera stands and what it looks at. */
public final class CameraControl {
    private static EffectType position = new EffectType();
    private static float targetX;
    private static float targetY;

    private CameraControl() {
    }

    public static void setPosition(EffectType cameraPosition) {
        position = cameraPosition;
    }

    public static void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }
}
