package com.galnenia.iruna_alpha.island_stall;

public class StallManager {
    private static final StallManager instance = new StallManager();

    public static StallManager getInstance() {
        return instance;
    }
}
