/*
 * A single shared instance tracks the current map id, the targeted monster with its mode, and a
 * waiting flag; setTarget writes target and mode together, so they never drift apart.
 */
package com.galnenia.iruna_alpha.avatar;

/** The map the player is on and the monster targeted there: mode 1 is a fight in progress. */
public class MapInfo {
    private static final MapInfo instance = new MapInfo();

    private int mapId;
    private int targetId;
    private int mode;
    private boolean waiting;

    public static MapInfo getInstance() {
        return instance;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getMode() {
        return mode;
    }

    public void setTarget(int targetId, int mode) {
        this.targetId = targetId;
        this.mode = mode;
    }

    /**
     * Zeroes both target and mode, so getMode stops reporting a fight in progress.
     */
    public void clearTarget() {
        targetId = 0;
        mode = 0;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isWaiting() {
        return waiting;
    }
}
