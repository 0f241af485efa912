/*
 * Holds one pet's identity and stats as final fields, each copied straight from the matching
 * constructor argument without checks.
 */
package com.galnenia.iruna_alpha.pet;

/** One pet of the owner, with its stats grown by level. */
public class PetEntry {
    /**
     * PetManager keys its pet map by this value and PetActor reports it as the pet's id, while
     * templateId gives the monster kind.
     */
    public final int uniqueId;
    public final short templateId;
    public final String name;
    public final short level;
    public final short up;
    public final short bonusPoints;
    public final short strength;
    public final short agility;
    public final short vitality;
    public final short intelligence;
    public final short dexterity;
    public final short luck;
    public final short hp;
    public final short mp;

    /**
     * The list argument is neither stored nor read, so building an entry does not add it to that
     * PetList's entries.
     */
    public PetEntry(PetList list, int uniqueId, short templateId, String name, short level, short up,
            short bonusPoints, short strength, short agility, short vitality, short intelligence,
            short dexterity, short luck, short hp, short mp) {
        this.uniqueId = uniqueId;
        this.templateId = templateId;
        this.name = name;
        this.level = level;
        this.up = up;
        this.bonusPoints = bonusPoints;
        this.strength = strength;
        this.agility = agility;
        this.vitality = vitality;
        this.intelligence = intelligence;
        this.dexterity = dexterity;
        this.luck = luck;
        this.hp = hp;
        this.mp = mp;
    }
}
