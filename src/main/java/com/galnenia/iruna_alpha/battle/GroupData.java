package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.avatar.ItemSender;

import java.util.Vector;

/** The chat group the player is in: its settings, master and members. */
public class GroupData {
    public int id;
    public String name = "";
    public short category;
    public short maxMembers;
    public short memberCount;
    private int masterId;
    private final Vector<GroupMember> members = new Vector<GroupMember>();

    public void addMember(int id, String name, short level) {
        members.add(new GroupMember(id, name, level));
    }

    /** Takes a member out; when it is the player, the player has left and is in no group. */
    public void removeMember(int id) {
        members.remove(findMember(id));
        if (id == ItemSender.getInstance().getId()) {
            this.id = 0;
            masterId = 0;
            members.clear();
        }
    }

    public Vector<GroupMember> getMembers() {
        return members;
    }

    public GroupMember findMember(int id) {
        for (GroupMember member : members) {
            if (member.id == id) {
                return member;
            }
        }
        return null;
    }

    public boolean hasMember(int id) {
        return findMember(id) != null;
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }
}
