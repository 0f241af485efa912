package com.galnenia.iruna_alpha.Menu;

/** A group of the search results. */
final class GroupInfo {
    int id;
    String name = "";
    int leaderId;
    String leaderName;
    short category;
    short memberCount;
    short maxMembers;
    /** 0 for an open group; otherwise joining takes the password. */
    short passwordFlag;

    GroupInfo(GroupMenuScene owner) {
    }
}
