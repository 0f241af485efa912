package com.galnenia.iruna_alpha.battle;

/** A member of the chat group. */
public class GroupMember {
    public final int id;
    public final String name;
    public final short level;

    public GroupMember(int id, String name, short level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }
}
