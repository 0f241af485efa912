package com.galnenia.iruna_alpha.Menu;

/**
 * The group menu's states. The states of a player in a group come last, from S_MEMBERLIST on:
 * the menu compares ordinals to tell them from the states before joining.
 */
enum GroupMenuState {
    S_INIT, S_NON_GROUP, S_SEARCH, S_SEARCH_LIST, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK,
    S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_CREATE_SUCCESS, S_CREATE_FAIL,
    S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP
}
