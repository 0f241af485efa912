package com.galnenia.iruna_alpha;

import android.os.SystemClock;

/** The time step of the frame loop. */
public final class FrameTimer {
    private static long last = -1;
    private static float delta;

    private FrameTimer() {
    }

    /** Called once at the start of each frame. */
    static void tick() {
        long now = SystemClock.uptimeMillis();
        delta = last < 0 ? 0 : now - last;
        last = now;
    }

    /** Milliseconds since the last frame. */
    public static float getDelta() {
        return delta;
    }
}
