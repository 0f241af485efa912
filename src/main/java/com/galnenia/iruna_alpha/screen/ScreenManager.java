package com.galnenia.iruna_alpha.screen;

import com.galnenia.iruna_alpha.graphics.DrawHelper;

/** A fade of the whole screen to a colour over a number of frames; mode 1 fades out, 0 in. */
public final class ScreenManager {
    private static int mode;
    private static int frames;
    private static int step;
    private static int color;

    private ScreenManager() {
    }

    public static void resetFade() {
        frames = 0;
        step = 0;
    }

    public static void setFadeMode(int fadeMode) {
        mode = fadeMode;
    }

    public static void startFade(int fadeFrames, int r, int g, int b) {
        frames = fadeFrames;
        step = 0;
        color = android.graphics.Color.rgb(r, g, b);
    }

    public static boolean isFadeFinished() {
        return step >= frames;
    }

    /** Draws the fade's frame and steps it on. */
    public static void drawFade() {
        if (frames == 0) {
            return;
        }
        int alpha = 255 * step / frames;
        if (mode != 1) {
            alpha = 255 - alpha;
        }
        DrawHelper.getCanvas().drawColor((alpha << 24) | (color & 0xFFFFFF));
        if (step < frames) {
            step++;
        }
    }
}
