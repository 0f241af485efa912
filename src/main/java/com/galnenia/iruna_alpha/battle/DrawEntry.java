package com.galnenia.iruna_alpha.battle;

/** A pair of numbers of a product draw: an id and a level, count or rate. */
public class DrawEntry {
    public int first;
    public int second;

    public DrawEntry(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
