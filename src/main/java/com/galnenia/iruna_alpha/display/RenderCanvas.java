package com.galnenia.iruna_alpha.display;

/**
 * Stand-in for the renderer's canvas layer: the layer that a screen's text and shapes over a
 * layout are drawn on, with its tint. Here they are drawn straight onto the overlay, which is that
 * layer, so drawing it adds nothing over them.
 */
public class RenderCanvas {
    /** The layout the layer lies over, with its tint (255 each is no tint). */
    public void setTarget(String layoutDat, int a, int r, int g, int b) {
    }

    public void draw() {
    }
}
