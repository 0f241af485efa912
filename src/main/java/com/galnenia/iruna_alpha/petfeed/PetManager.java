package com.galnenia.iruna_alpha.petfeed;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.pet.PetEntry;

import java.util.LinkedHashMap;

/** The owner's pets by id, the one the pet menu works on, and the union the owner asked for. */
public class PetManager {
    private static final PetManager instance = new PetManager();

    private final LinkedHashMap<Integer, PetActor> pets = new LinkedHashMap<Integer, PetActor>();
    private int selectedPetId;
    private int mode;
    /** The union asked for: {primary pet, material pet}, or null. */
    private int[] union;

    public static PetManager getInstance() {
        return instance;
    }

    /** Reads the pets from the server; a pet known before keeps its skill. */
    public void load() {
        LinkedHashMap<Integer, PetActor> before = new LinkedHashMap<Integer, PetActor>(pets);
        pets.clear();
        for (PetEntry entry : NativeConnection.getPetList().entries) {
            PetActor pet = new PetActor(entry);
            PetActor old = before.get(entry.uniqueId);
            if (old != null && old.getSkillLevel() > 0) {
                pet.setSkill(old.getSkillId());
            }
            pets.put(entry.uniqueId, pet);
        }
        if (!pets.containsKey(selectedPetId) && !pets.isEmpty()) {
            selectedPetId = pets.keySet().iterator().next();
        }
    }

    /** The pets come to the island entered: they are read again. */
    public void relocate() {
        load();
    }

    public LinkedHashMap<Integer, PetActor> getPets() {
        return pets;
    }

    public PetActor findPetById(int petId) {
        return pets.get(petId);
    }

    public PetActor getSelectedPet() {
        return pets.get(selectedPetId);
    }

    public void setSelectedPetId(int petId) {
        selectedPetId = petId;
    }

    /** What the pet menu is doing: 5 while a union is asked for. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The owner asks to unite the material pet into the primary one; the pet menu confirms it. */
    public void requestUnion(int primaryId, int materialId) {
        union = new int[]{primaryId, materialId};
    }

    /** The union asked for, {primary, material}, once; null when none is. */
    public int[] takeUnion() {
        int[] asked = union;
        union = null;
        return asked;
    }
}
