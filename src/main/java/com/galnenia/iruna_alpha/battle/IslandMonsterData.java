package com.galnenia.iruna_alpha.battle;

/** The base stats of an island monster, and how much each stat grows by level. */
public class IslandMonsterData {
    public String name;
    public int level;
    public int hp;
    public int mp;
    public int attack;
    public int magicAttack;
    public int defense;
    public int magicDefense;
    public int accuracy;
    public int evasion;
    public int critical;
    public int attackSpeed;
    public int castSpeed;
    public int exp;
    public int drop;
    public int strRate;
    public int agiRate;
    public int vitRate;
    public int intRate;
    public int dexRate;
    public int lukRate;
    public int strength;
    public int vitality;
    public int intelligence;
    public int dexterity;
    public int luck;
    public int charm;
}
