package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

/** A layout part that can be dragged: getDrag gives how far, {dx, dy} in pixels, since the last update. */
public class ScrollArea {
    private String layout;
    private String part;
    private final int[] drag = new int[2];
    private int lastX = -1;
    private int lastY;

    public void attach(String layoutDat, String partName) {
        layout = layoutDat;
        part = partName;
    }

    /** Reads this frame's moves on the part. */
    public void update() {
        drag[0] = 0;
        drag[1] = 0;
        int touches = NativeUImanager.getTouchCount(layout);
        for (int i = 0; i < touches; i += 2) {
            if (!NativeUImanager.touchEvents[i].equals(part)) {
                continue;
            }
            String action = NativeUImanager.touchEvents[i + 1];
            int x = NativeUImanager.touchPositions[i];
            int y = NativeUImanager.touchPositions[i + 1];
            if (action.equals("MOVE") && lastX >= 0) {
                drag[0] += x - lastX;
                drag[1] += y - lastY;
            }
            lastX = action.equals("UP") ? -1 : x;
            lastY = y;
        }
    }

    public int[] getDrag() {
        return drag;
    }
}
