/*
 * A plain record of public fields with no logic; every field but name is an int, and name stays
 * null until a caller sets it.
 */
package com.galnenia.iruna_alpha.battle;

/** A character or monster record as the database gives it. */
public class Formation {
    public int id;
    public int characterId;
    public String name;
    public int level;
    public int job;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int strength;
    public int intelligence;
    public int vitality;
    public int agility;
    public int dexterity;
    public int experience;
    public int posX;
    public int posY;
    public int mapId;
    public int status;
    public int modelId;
}
