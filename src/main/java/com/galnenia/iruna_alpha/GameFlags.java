package com.galnenia.iruna_alpha;

/** Switches the server and the settings give the game. */
public final class GameFlags {
    /** 1 turns party, friend and guild invites away while a menu is open. */
    public static int deferInvites;
    public static int drawPartySettingsEnabled;
    public static int eventMode;
    public static int playMode;
    public static int skillExerciseMode;
    /** 0 where stalls cannot be used. */
    public static int stallAvailable = 1;
    public static int trackingEnabled;

    private GameFlags() {
    }
}
