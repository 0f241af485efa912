package com.galnenia.iruna_alpha.Native;

/** The bridge to the native avatar renderer. */
public final class NativeGraphics {
    private NativeGraphics() {
    }

    /**
     * Draws an avatar from its parts, weapon and accessory at a position, rotation and scale, in
     * an animation frame; returns an error code, 0 when drawn.
     */
    public static native int RenderIrunaAvatar(int partIdA, int partKindA, int partClassA, int layer, int accessoryId,
            int avatarCode, int weaponId, int partKindB, int partIdB, int partClassB, int partKindC, int partIdC,
            int partClassC, int weaponModelB, int weaponModelA, int weaponClass, float px, float py, float pz, float rx,
            float ry, float rz, float sx, float sy, float sz, int noAlpha, int animation, int frame, float frameTime,
            int color);
}
