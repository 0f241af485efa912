package com.galnenia.iruna_alpha.input;

/** What a pointer did in this frame. */
public enum TouchAction {
    NONE, DOWN, MOVE, UP
}
