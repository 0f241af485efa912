package com.galnenia.iruna_alpha.manager;

import java.util.ArrayList;

/** The effects that play over the island menu: {effect id, loops (-1 for ever)}. */
public class EffectManager {
    private static final EffectManager instance = new EffectManager();

    private final ArrayList<int[]> effects = new ArrayList<int[]>();

    public static EffectManager getInstance() {
        return instance;
    }

    public void clear() {
        effects.clear();
    }

    public void play(int effectId, int loops) {
        effects.add(new int[]{effectId, loops});
    }

    /** A frame of the effects: those that play a counted number of times count down. */
    public void update() {
        for (int k = effects.size() - 1; k >= 0; k--) {
            if (effects.get(k)[1] > 0 && --effects.get(k)[1] == 0) {
                effects.remove(k);
            }
        }
    }
}
