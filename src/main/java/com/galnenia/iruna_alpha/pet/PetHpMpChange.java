package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.schedule.ScheduleManager;

/** A change of a pet's HP and MP. */
public class PetHpMpChange {
    public int petId;
    public int hpChange;
    public int mpChange;

    public PetHpMpChange(ScheduleManager schedule) {
    }
}
