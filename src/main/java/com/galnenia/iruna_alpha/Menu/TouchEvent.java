package com.galnenia.iruna_alpha.Menu;

/** When a list takes a tap: TOUCH_UP selects on release. */
public final class TouchEvent {
    public static final int TOUCH_UP = 1;

    private TouchEvent() {
    }
}
