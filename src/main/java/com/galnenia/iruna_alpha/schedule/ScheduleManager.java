package com.galnenia.iruna_alpha.schedule;

public class ScheduleManager {
    private static final ScheduleManager instance = new ScheduleManager();

    public static ScheduleManager getInstance() {
        return instance;
    }
}
