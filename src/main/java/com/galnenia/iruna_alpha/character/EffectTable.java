package com.galnenia.iruna_alpha.character;

/** Where each effect's model lies. */
public class EffectTable {
    public String getFileName(int effectId) {
        return "effect_" + effectId + ".d4d";
    }
}
