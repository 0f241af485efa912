package com.galnenia.iruna_alpha;

/** Switches the server and the settings give the game. */
public final class GameFlags {
    /** 1 turns party, friend and guild invites away while a menu is open. */
    public static int deferInvites;
    public static int drawPartySettingsEnabled;
    /** 1 lets setThreshold change which effects the HUD shows. */
    public static int effectLimitEnabled;
    /** Nonzero shows the effect list over the field. */
    public static int showEffectList = 1;
    /** 1 shows the bonus ticket in use at the head of the effect list. */
    public static int showItemEntry;
    public static int eventMode;
    /** 1 when pets follow the player to an island. */
    public static int petEnabled = 1;
    /** 1 when the island sale is open. */
    public static int saleEnabled;
    public static int playMode;
    public static int skillExerciseMode;
    /** 0 where stalls cannot be used. */
    public static int stallAvailable = 1;
    public static int trackingEnabled;

    private GameFlags() {
    }
}
