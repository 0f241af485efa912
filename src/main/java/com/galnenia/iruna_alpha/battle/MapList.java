package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** A list of players: the party, the friends or the guild members. */
public class MapList {
    private final Vector<ListEntry> entries = new Vector<ListEntry>();

    public Vector<ListEntry> getEntries() {
        return entries;
    }

    public void clear() {
        entries.clear();
    }

    /** A party member or friend: the second short is the private count or partner, mapCode where they are. */
    public void add(int id, String name, short level, short rank, char online, int mapCode) {
        ListEntry entry = new ListEntry(id, name);
        entry.level = level;
        entry.rank = rank;
        entry.online = online;
        entry.mapCode = mapCode;
        entries.add(entry);
    }

    /** A guild member. */
    public void addMember(int id, String name, short job, short rank, int level, byte online) {
        ListEntry entry = new ListEntry(id, name);
        entry.job = job;
        entry.rank = rank;
        entry.level = (short) level;
        entry.online = online;
        entries.add(entry);
    }

    public ListEntry findMember(int id) {
        for (ListEntry entry : entries) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }
}
