package com.galnenia.iruna_alpha.petfeed;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.pet.PetEntry;

/** One of the owner's pets: its stats from the pet list, and the skill it has learned. */
public class PetActor {
    private final PetEntry entry;
    /** 0 while the pet is with the owner. */
    private int status;
    private int skillId;
    private int skillLevel;

    public PetActor(PetEntry entry) {
        this.entry = entry;
    }

    public int getId() {
        return entry.uniqueId;
    }

    public String getName() {
        return entry.name;
    }

    public short getLevel() {
        return entry.level;
    }

    /** The island monster the pet is of. */
    public short getMonsterId() {
        return entry.templateId;
    }

    public short getGrowth() {
        return entry.up;
    }

    public int getStatus() {
        return status;
    }

    public short getPower() {
        return entry.strength;
    }

    public short getAgility() {
        return entry.agility;
    }

    /** The stat by index: 0 strength, 1 vitality, 2 intelligence, 3 dexterity, 4 luck, 5 charm (none). */
    public short getStatBonus(int index) {
        switch (index) {
            case 0:
                return entry.strength;
            case 1:
                return entry.vitality;
            case 2:
                return entry.intelligence;
            case 3:
                return entry.dexterity;
            case 4:
                return entry.luck;
            default:
                return 0;
        }
    }

    /** The pet learned a skill, at level 1. */
    public void setSkill(int skillId) {
        this.skillId = skillId;
        this.skillLevel = skillId > 0 ? 1 : 0;
    }

    public void clearSkill() {
        setSkill(0);
    }

    public int getSkillId() {
        return skillId;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    /** The learned skill's name, or "" without one. */
    public String getSkillName() {
        return skillId > 0 ? NativeConnection.getRecordById(skillId).getName() : "";
    }
}
