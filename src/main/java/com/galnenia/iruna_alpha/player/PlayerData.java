package com.galnenia.iruna_alpha.player;

/** The character the player plays: its name and the stall it keeps. */
public class PlayerData {
    private String name;
    private final int stallIndex;

    public PlayerData(String name, int stallIndex) {
        this.name = name;
        this.stallIndex = stallIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStallIndex() {
        return stallIndex;
    }
}
