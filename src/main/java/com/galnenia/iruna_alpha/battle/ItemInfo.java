package com.galnenia.iruna_alpha.battle;

/** One item record of the game database; its type is also its category (the bag's tab, a weapon's class). */
public class ItemInfo {
    /** Flag bit 31: the item keeps its own model whatever its id. */
    private static final int SPECIAL = Integer.MIN_VALUE;

    public int itemId;
    public String name;
    public int type;
    public int price;
    public int weight;
    public int power;
    public int defense;
    public int speed;
    public int hp;
    public int mp;
    public int rank;
    public int unlockLevel;
    public int grade;
    public String description;
    public short attack;
    public short cramLevel;
    public int equipSlot;
    public int flags;
    public int textureId;
    public int modelId;
    public int icon;
    public int iconId;
    public int kind;
    public short maxCount;
    public int maxStack;
    public short optionCard;
    public byte rarity;
    public int sellPrice;
    public int stackType;
    public int subCategory;
    public int subType;

    public boolean isSpecial() {
        return (flags & SPECIAL) != 0;
    }
}
