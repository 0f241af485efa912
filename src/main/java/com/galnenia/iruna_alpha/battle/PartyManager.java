package com.galnenia.iruna_alpha.battle;

/**
 * The player's party, friends and guild, and the chat group: the member lists and the guild's
 * name, notice, level, experience and skill state.
 */
public class PartyManager {
    private static final PartyManager instance = new PartyManager();

    public boolean needsRefresh;

    private final MapList partyMembers = new MapList();
    private final MapList friends = new MapList();
    private final MapList guildMembers = new MapList();
    private GroupData group = new GroupData();
    private String name = "";
    private String message = "";
    private int level;
    private int exp;
    private double expRate;
    private int[] skillInfo = new int[4];
    private int[] portalInfo = new int[3];
    private int requestState;
    private boolean skillChanged;
    private boolean memberMenuDirty;

    public static PartyManager getInstance() {
        return instance;
    }

    public MapList getPartyMembers() {
        return partyMembers;
    }

    public MapList getFriends() {
        return friends;
    }

    /** The guild members. */
    public MapList getMemberList() {
        return guildMembers;
    }

    public GroupData getGroup() {
        return group;
    }

    /** The group as the server now lists it; its master stays the one the server last named. */
    public void setGroup(GroupData group) {
        group.setMasterId(this.group.getMasterId());
        this.group = group;
    }

    public int getGroupId() {
        return group.id;
    }

    public int getGroupMasterId() {
        return group.getMasterId();
    }

    /** The player left the guild. */
    public void clearGuild() {
        guildMembers.clear();
        name = "";
        message = "";
        level = 0;
        exp = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The guild's level, as its information or its change flags tell it. */
    public void setStatus(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public void setLevelAndExp(int level, int exp) {
        this.level = level;
        this.exp = exp;
    }

    /** How far the guild is to its next level, 0 to 1. */
    public void setExpRate(double expRate) {
        this.expRate = expRate;
    }

    public double getExpRate() {
        return expRate;
    }

    public void setSkillInfo(int skill, int effect, int limit, int showEffect) {
        skillInfo = new int[]{skill, effect, limit, showEffect};
    }

    public void setPortalInfo(int first, int second, int time) {
        portalInfo = new int[]{first, second, time};
    }

    public void setRequestState(int requestState) {
        this.requestState = requestState;
    }

    public void setSkillChanged(boolean skillChanged) {
        this.skillChanged = skillChanged;
    }

    /** The guild member list changed while its menu is open. */
    public void updateMemberMenu() {
        memberMenuDirty = true;
    }
}
