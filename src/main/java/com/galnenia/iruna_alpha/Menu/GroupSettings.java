package com.galnenia.iruna_alpha.Menu;

/** A group's settings as the group menu edits them: name, category, member limit and password. */
final class GroupSettings {
    short category;
    String name = "";
    String password = "";
    short maxMembers;

    GroupSettings(GroupMenuScene owner) {
        reset();
    }

    GroupSettings copy() {
        GroupSettings copy = new GroupSettings(null);
        copy.category = category;
        copy.name = name;
        copy.password = password;
        copy.maxMembers = maxMembers;
        return copy;
    }

    /** A new group's settings: no name or password, the first category, four members. */
    void reset() {
        category = 1;
        name = "";
        password = "";
        maxMembers = 4;
    }
}
