package com.galnenia.iruna_alpha.farm;

public class SeedController {
    private static final SeedController instance = new SeedController();

    public static SeedController getInstance() {
        return instance;
    }
}
