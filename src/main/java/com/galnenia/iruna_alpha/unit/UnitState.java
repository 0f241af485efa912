package com.galnenia.iruna_alpha.unit;

/** What a unit on the field is doing. */
public enum UnitState {
    STOP, MOVE, ATTACK, DEAD
}
