/*
 * Each instance holds one other player's state, filled field by field through setters or the
 * public fields; the list flags form a bit set, so one player can be in the party and a friend at
 * once.
 */
package com.galnenia.iruna_alpha.avatar;

/** Another player as this client shows them: name, stats, where they are, and their list flags. */
public class PartyMemberView extends RenderableBase {
    /** List flags: 1 party, 2 guild, 4 friend, 8 blacklisted. */
    private int flags;
    private final Pose pose = new Pose();
    private int id;
    public short job;
    public short level;
    public short mp;
    public int mapId;
    public int rank;
    public boolean online;
    public int hp;
    public int maxHp;
    public int strength;
    public int dexterity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The char works as a bit mask that is ORed in: adding party (1) then friend (4) leaves flags
     * at 5, and adding a flag already set changes nothing.
     */
    public void addFlag(char flag) {
        flags |= flag;
    }

    /**
     * Clears only the bits of the given mask; removing a flag that is not set leaves the others as
     * they were.
     */
    public void removeFlag(char flag) {
        flags &= ~flag;
    }

    /**
     * True when any bit of the mask is set, so a mask of 5 matches a party member or a friend.
     */
    public boolean hasFlag(char flag) {
        return (flags & flag) != 0;
    }

    public Pose getTransform() {
        return pose;
    }

    public void setJob(short job) {
        this.job = job;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void setMp(short mp) {
        this.mp = mp;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Places the player at a map point. */
    public void setPosition(short x, short y) {
        // The map's second coordinate goes into z; the position's y is left as it was.
        position.x = x;
        position.z = y;
    }

    public void setStats(int hp, int maxHp, int strength, int dexterity) {
        this.hp = hp;
        this.maxHp = maxHp;
        this.strength = strength;
        this.dexterity = dexterity;
    }
}
