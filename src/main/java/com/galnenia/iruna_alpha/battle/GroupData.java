package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** The chat group the player is in: its settings, master and members. */
public class GroupData {
    public int id;
    public String name = "";
    public short level;
    public short maxMembers;
    public short memberCount;
    private int masterId;
    private final Vector<ListEntry> members = new Vector<ListEntry>();

    public void addMember(int id, String name, short level) {
        ListEntry member = new ListEntry(id, name);
        member.level = level;
        members.add(member);
    }

    public void removeMember(int id) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getId() == id) {
                members.remove(i);
                return;
            }
        }
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }
}
