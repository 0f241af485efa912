package com.galnenia.iruna_alpha.schedule;

/** Things that happen after an event of the field: counted when the party loads and on each defeat. */
public class ScheduleManager {
    private static final ScheduleManager instance = new ScheduleManager();

    private int partyLoads;
    private int updates;

    public static ScheduleManager getInstance() {
        return instance;
    }

    public void onPartyLoaded() {
        partyLoads++;
    }

    public void update() {
        updates++;
    }
}
