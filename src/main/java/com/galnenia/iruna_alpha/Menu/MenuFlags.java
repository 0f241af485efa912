package com.galnenia.iruna_alpha.Menu;

/** Menu settings of this build. */
public final class MenuFlags {
    /** When set, the guild is fixed by the class code. */
    private static boolean presetGuild;

    private MenuFlags() {
    }

    public static boolean isPresetGuild() {
        return presetGuild;
    }
}
