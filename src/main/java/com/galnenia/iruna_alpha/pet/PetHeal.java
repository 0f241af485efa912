package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.schedule.ScheduleManager;

/** A heal of the pet: how much and of what. */
public class PetHeal {
    public int healAmount;
    public byte healType;

    public PetHeal(ScheduleManager schedule) {
    }
}
