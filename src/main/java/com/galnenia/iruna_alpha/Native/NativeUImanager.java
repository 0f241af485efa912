package com.galnenia.iruna_alpha.Native;

import android.content.Context;

/**
 * The bridge to the native SSA layout engine: it loads .dat layouts (frames of named parts in a
 * 480x320 layout space), draws them and hit-tests the touches on them.
 */
public final class NativeUImanager {
    /** Filled by getTouchCount: for hit k, [2k] the part's name and [2k+1] "DOWN", "MOVE" or "UP". */
    public static String[] touchEvents = new String[0];
    /** Filled by getTouchCount: for hit k, [2k] x and [2k+1] y in screen pixels. */
    public static int[] touchPositions = new int[0];

    private NativeUImanager() {
    }

    public static native void loadSsaFileB(Context context, String layoutDat, String partsDat, float scale);

    public static native void AddBmpFile(Context context, String layoutDat, String bitmapDat);

    public static native void deleteSsaFile(String layoutDat);

    public static native void gotoFrame(String layoutDat, int frame);

    public static native void drawSsaOne(String layoutDat);

    public static native void addAnimTime(String layoutDat, int ms);

    /** The part's rectangle at the current frame, {left, top, right, bottom} in screen pixels. */
    public static native int[] getPartsPosition(String layoutDat, String partName);

    /** Places the layout at x, y of the 480x320 layout space. */
    public static native void setPosition(String layoutDat, int x, int y);

    public static native void changeScale(String layoutDat, String partName, float scaleX, float scaleY);

    public static native void changePosition(String layoutDat, String partName, int x, int y);

    /** Fills touchEvents and touchPositions with this frame's touches on the layout; returns the slots filled, two a touch. */
    public static native int getTouchCount(String layoutDat);

    /** A touch of the screen: action 0 down, 1 up, 2 move (MotionEvent's), at x, y in screen pixels. */
    public static native void addTouch(int action, int x, int y);

    /** Ends the frame: the touches given since the last frame become this frame's. */
    public static native void nextFrame();

    /** Marks the touch behind the pair at pairIndex of the last getTouchCount as used. */
    public static native void releaseTouch(int pairIndex);

    /** Marks the touch at x, y as used. */
    public static native void releaseTouchAt(int x, int y);
}
