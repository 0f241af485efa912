package com.galnenia.iruna_alpha.animation;

import com.galnenia.iruna_alpha.battle.ItemStats;

import java.util.ArrayList;

/** The player's motions: the motion of a skill, or one by id, each after its delay. */
public class AnimationManager {
    private static final AnimationManager instance = new AnimationManager();

    private final ArrayList<int[]> queue = new ArrayList<int[]>();

    public static AnimationManager getInstance() {
        return instance;
    }

    /** The motion of the skill, which its record's speed names. */
    public void play(ItemStats skill, int delayMs) {
        playById(skill.getSpeed(), delayMs);
    }

    public void playById(int motionId, int delayMs) {
        queue.add(new int[]{motionId, delayMs});
    }

    /** The motions waiting or playing: {motion id, delay}. */
    public ArrayList<int[]> getQueue() {
        return queue;
    }
}
