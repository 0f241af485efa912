package com.galnenia.iruna_alpha.battle;

/** How a monster attack shows: its flags. */
public class AttackInfo {
    public int flags;
}
