package com.galnenia.iruna_alpha.pet;

/** The owner's pet slots: how many pets, how many may be kept, and the last upgrade's type and error. */
public class PetInfo {
    public final short current;
    public final short max;
    public final short upgradeType;
    public final short upgradeError;

    public PetInfo(PetList list, short current, short max, short upgradeType, short upgradeError) {
        this.current = current;
        this.max = max;
        this.upgradeType = upgradeType;
        this.upgradeError = upgradeError;
    }
}
