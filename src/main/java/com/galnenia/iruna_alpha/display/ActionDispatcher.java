package com.galnenia.iruna_alpha.display;

import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.geometry.EffectType;

import java.util.ArrayList;

/**
 * Hands battle effects to the renderer: each effect plays from a position towards a target after
 * its delay. The effects in play are kept until the frame loop has aged them past their time.
 */
public class ActionDispatcher {
    private static final ActionDispatcher instance = new ActionDispatcher();
    /** How long an effect plays, in ms. */
    private static final float EFFECT_MS = 1000f;

    /** An effect in play: its id (or the skill record's effect), where from and to, and when it starts. */
    public static final class Effect {
        public final int effectId;
        public final String file;
        public final EffectType from;
        public final EffectType to;
        float time;

        Effect(int effectId, String file, EffectType from, EffectType to, float delayMs) {
            this.effectId = effectId;
            this.file = file;
            this.from = from;
            this.to = to;
            this.time = -delayMs;
        }
    }

    private final ArrayList<Effect> effects = new ArrayList<Effect>();
    private final ArrayList<int[]> guards = new ArrayList<int[]>();
    private int casterId;
    private int casterDelay;

    public static ActionDispatcher getInstance() {
        return instance;
    }

    /** Stops every effect, as when the field changes. */
    public static void reset() {
        instance.effects.clear();
        instance.guards.clear();
    }

    public void play(int effectId, int kind, int repeat, EffectType from, EffectType to, float delayMs) {
        effects.add(new Effect(effectId, null, from, to, delayMs));
    }

    /** An effect that follows its unit, or stays at a place; returns how long it plays. */
    public float playAt(int effectId, int kind, EffectType position, EffectType place) {
        effects.add(new Effect(effectId, null, position, place, 0));
        return EFFECT_MS;
    }

    /** An effect turned by rotation, scaled and delayed. */
    public void playEffectAt(int effectId, int kind, int repeat, EffectType from, EffectType to, EffectType rotation,
            float delayMs, float speed) {
        effects.add(new Effect(effectId, null, from, to, delayMs));
    }

    /** An effect turned to an angle, delayed. */
    public void playEffectAt(int effectId, int kind, int repeat, EffectType from, EffectType to, float angle,
            float delayMs, float speed) {
        effects.add(new Effect(effectId, null, from, to, delayMs));
    }

    /** The effect of a skill record (its rank is the effect id), from the caster to the target. */
    public void playSkillEffect(ItemStats skill, EffectType from, EffectType to, int casterId, float delayMs) {
        effects.add(new Effect(skill.getRank(), null, from, to, delayMs));
    }

    public void playNamedEffect(ItemStats skill, String file, EffectType from, EffectType to, float delayMs) {
        effects.add(new Effect(skill.getRank(), file, from, to, delayMs));
    }

    /** An effect that starts after delayMs. */
    public void scheduleEffect(int effectId, EffectType position, int targetId, float delayMs) {
        effects.add(new Effect(effectId, null, position, position, delayMs));
    }

    /** The defender guarded the attacker's blow. */
    public void notifyGuard(int defenderId, int attackerId) {
        guards.add(new int[]{defenderId, attackerId});
    }

    /** The caster whose cast the next effects belong to, and how long it casts. */
    public void registerCaster(int casterId, int delayMs) {
        this.casterId = casterId;
        this.casterDelay = delayMs;
    }

    public ArrayList<Effect> getEffects() {
        return effects;
    }

    /** Ages the effects by ms and drops those that have played. */
    public void update(int ms) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            if ((effects.get(i).time += ms) > EFFECT_MS) {
                effects.remove(i);
            }
        }
    }
}
