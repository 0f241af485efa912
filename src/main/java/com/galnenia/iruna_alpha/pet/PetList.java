package com.galnenia.iruna_alpha.pet;

import java.util.Vector;

/** The owner's pets and the slot information. */
public class PetList {
    public PetInfo info;
    public Vector<PetEntry> entries = new Vector<PetEntry>();
}
