package com.galnenia.iruna_alpha.graphics;

public class EffectLoader {
    private static final EffectLoader instance = new EffectLoader();

    public static EffectLoader getInstance() {
        return instance;
    }
}
