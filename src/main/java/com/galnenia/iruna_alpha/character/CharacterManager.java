/*
 * Eagerly built singleton holding the player's field state, reached through getInstance and its
 * accessors. Most setters only store what they are given. The refresh methods bump counters, and
 * onServerEvent ORs flags into a set that nothing here clears. getShop and getPlayer hand back
 * state owned by the stall controller's and item sender's own singletons.
 */
package com.galnenia.iruna_alpha.character;

import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.island_stall.StallController;

import java.util.Vector;

/**
 * The local player's game state beside the character itself: the status tables, screen effects,
 * event flags, guild and GM state, and whether the field is loaded.
 */
public class CharacterManager {
    private static final CharacterManager instance = new CharacterManager();

    /**
     * These are two separate tables: setValues writes only into stats, never into debugStatus.
     */
    private final Stats stats = new Stats();
    private final Stats debugStatus = new Stats();
    private final PlayerState playerState = new PlayerState();
    private final EffectTable effectTable = new EffectTable();
    private final StatusDrawer statusDrawer = new StatusDrawer();
    /**
     * Both sparse arrays answer 0 for a key never put, so an unset flag or skill reads as 0.
     */
    private final android.util.SparseIntArray eventFlags = new android.util.SparseIntArray();
    private final android.util.SparseIntArray skillLevels = new android.util.SparseIntArray();
    private boolean loaded;
    /**
     * Starts true, and no method here changes it.
     */
    private boolean online = true;
    private int mode;
    private int serverEvents;
    private byte hyperModeState;
    private int alpha = 255;
    private int color = -1;
    /**
     * refresh and refreshGuild each add one to these counters, and nothing here resets them.
     */
    private int refreshCount;
    private int guildRefreshCount;
    private int[] gmCommand;
    private int appliedEffect;

    public static CharacterManager getInstance() {
        return instance;
    }

    public Stats getStats() {
        return stats;
    }

    public Stats getDebugStatus() {
        return debugStatus;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public EffectTable getEffectTable() {
        return effectTable;
    }

    public StatusDrawer getStatusDrawer() {
        return statusDrawer;
    }

    public ItemSender getPlayer() {
        return ItemSender.getInstance();
    }

    /** The items the player has in their own stall. */
    public Vector getShop() {
        // This is the stall data's own entries field, so changes made through it reach the stall.
        return StallController.getInstance().getStallData().entries;
    }

    /** True while the field is loading; battle timers wait. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isOnline() {
        return online;
    }

    public int getMode() {
        return mode;
    }

    public int getSkillLevel(int skillId) {
        return skillLevels.get(skillId);
    }

    public void setSkillLevel(int skillId, int level) {
        skillLevels.put(skillId, level);
    }

    public void setEventFlag(short type, short value) {
        // The short type and value widen to int; a later call with the same type replaces the
        // earlier value.
        eventFlags.put(type, value);
    }

    public int getEventFlag(int type) {
        return eventFlags.get(type);
    }

    public void onServerEvent(int flags) {
        // Flags accumulate: onServerEvent(2) then onServerEvent(4) leaves getServerEvents at 6,
        // and setting a bit twice changes nothing.
        serverEvents |= flags;
    }

    public int getServerEvents() {
        return serverEvents;
    }

    public void setHyperModeState(byte state) {
        hyperModeState = state;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValues(int first, int second) {
        // For example, setValues(38, 120) makes stats.getValue(38) return 120.
        stats.setValue(first, second);
    }

    public void applyEffect(int effectId) {
        appliedEffect = effectId;
    }

    /** The status values changed: screens that show them redraw. */
    public void refresh() {
        refreshCount++;
    }

    public void refreshGuild() {
        guildRefreshCount++;
    }

    public void executeGmCommand(int command, int first, int second) {
        // Each call replaces the previous command with a fresh three-element array.
        gmCommand = new int[]{command, first, second};
    }
}
