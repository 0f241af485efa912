package com.galnenia.iruna_alpha.avatar;

/** Which way a unit faces, in degrees. */
public class Pose {
    public float angle;

    public float getAngle() {
        return angle;
    }
}
