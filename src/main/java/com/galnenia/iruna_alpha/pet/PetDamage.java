package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.schedule.ScheduleManager;

/** Damage that a pet dealt or took. */
public class PetDamage {
    public int petId;
    public int damage;
    public int critDamage;
    public short element;

    public PetDamage(ScheduleManager schedule) {
    }
}
