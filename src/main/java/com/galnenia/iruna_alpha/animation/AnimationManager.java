package com.galnenia.iruna_alpha.animation;

public class AnimationManager {
    private static final AnimationManager instance = new AnimationManager();

    public static AnimationManager getInstance() {
        return instance;
    }
}
