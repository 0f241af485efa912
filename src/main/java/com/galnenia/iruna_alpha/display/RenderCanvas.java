package com.galnenia.iruna_alpha.display;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

/** A layer drawn from a layout at its current frame and position. */
public class RenderCanvas {
    private String layout;

    /** The layout to draw, with its tint (255 each is no tint). */
    public void setTarget(String layoutDat, int a, int r, int g, int b) {
        layout = layoutDat;
    }

    public void draw() {
        NativeUImanager.drawSsaOne(layout);
    }
}
