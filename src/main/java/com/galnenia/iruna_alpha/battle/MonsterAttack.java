/*
 * Holds one monster attack as fifteen public int fields with no methods, so callers set and read
 * every value directly.
 */
package com.galnenia.iruna_alpha.battle;

/** One attack of a monster. */
public class MonsterAttack {
    public int attackId;
    public int monsterId;
    public int damage;
    public int hitRate;
    public int criticalRate;
    public int element;
    public int range;
    public int speed;
    public int delay;
    public int effect;
    public int duration;
    public int power;
    public int target;
    public int cost;
    public int extra;
}
