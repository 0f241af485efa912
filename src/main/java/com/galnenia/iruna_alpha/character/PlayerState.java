package com.galnenia.iruna_alpha.character;

import java.util.ArrayList;

/** The player's own state on the field: screen effects of status changes, and the turn counter. */
public class PlayerState {
    /** A screen effect: its kind, strength and length. */
    public static final class Effect {
        public final byte kind;
        public final int strength;
        public final byte length;

        Effect(byte kind, int strength, byte length) {
            this.kind = kind;
            this.strength = strength;
            this.length = length;
        }
    }

    private final ArrayList<Effect> effects = new ArrayList<Effect>();
    private int effectMask;
    private int turnCount;

    public void addEffect(byte kind, int strength, byte length) {
        effects.add(new Effect(kind, strength, length));
    }

    public ArrayList<Effect> getEffects() {
        return effects;
    }

    /** Which effects show; 0 clears them. */
    public void setEffectMask(int effectMask) {
        this.effectMask = effectMask;
        if (effectMask == 0) {
            effects.clear();
        }
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }
}
