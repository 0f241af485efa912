package com.galnenia.iruna_alpha.Menu;

/** The skill menu reads the skills again when it is next shown. */
public final class SkillMenu {
    private static boolean stale;

    private SkillMenu() {
    }

    public static void refresh() {
        stale = true;
    }
}
