package com.galnenia.iruna_alpha.avatar;

/** The avatar's motions; the ordinals are the motion numbers. */
public enum AnimationState {
    STOP, ATTACK, CASTING, CRITICAL0, CRITICAL1, USE_SKILL
}
