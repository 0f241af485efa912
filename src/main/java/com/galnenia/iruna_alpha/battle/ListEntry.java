package com.galnenia.iruna_alpha.battle;

/** A player on a party, friend or guild list. */
public class ListEntry {
    private final int id;
    private final String name;
    public short level;
    public short job;
    public short rank;
    public int online;
    public int mapCode;

    public ListEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The rank in the guild; above 1 may invite. */
    public int getRank() {
        return rank;
    }
}
