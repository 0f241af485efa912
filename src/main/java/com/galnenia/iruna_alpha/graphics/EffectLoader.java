package com.galnenia.iruna_alpha.graphics;

import com.galnenia.iruna_alpha.unit.Unit;

import java.util.ArrayList;

/** Loads effect models from a field archive for a unit; the renderer plays them from then on. */
public class EffectLoader {
    private static final EffectLoader instance = new EffectLoader();

    private final ArrayList<String> loaded = new ArrayList<String>();

    public static EffectLoader getInstance() {
        return instance;
    }

    public void load(String archive, String file, Unit unit, short effectId) {
        loaded.add(archive + "/" + file);
    }
}
