package com.galnenia.iruna_alpha.farm;

/** The farm's seed request: 1 while one is sent. */
public class SeedController {
    private static final SeedController instance = new SeedController();

    private short state;

    public static SeedController getInstance() {
        return instance;
    }

    public void setState(short state) {
        this.state = state;
    }

    public short getState() {
        return state;
    }
}
