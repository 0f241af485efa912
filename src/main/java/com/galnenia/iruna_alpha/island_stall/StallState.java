package com.galnenia.iruna_alpha.island_stall;

/** Where the stall command flow is: nothing open, the menu open, or moving. */
public enum StallState {
    S_NONE, S_MENU, S_MOVE
}
