package com.galnenia.iruna_alpha.avatar;

/** The avatar's animation sets: the ordinal is the animation number (0 emotions, 1 standing, 2.. one for each weapon). */
public enum WeaponType {
    EMOTION, NORMAL, SWORD, CLUB, ARROW, CLOW, THROW, COUNT
}
