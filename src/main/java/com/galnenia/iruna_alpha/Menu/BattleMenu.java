package com.galnenia.iruna_alpha.Menu;

/** The battle panel: the monster the player last defeated. */
public final class BattleMenu {
    private static int monster = -1;

    private BattleMenu() {
    }

    public static void reset() {
        monster = -1;
    }

    public static void setMonster(int monsterId) {
        monster = monsterId;
    }

    public static int getMonster() {
        return monster;
    }
}
