/*
 * Thirteen named constants with no fields or methods; each carries only its name and ordinal.
 */
package com.galnenia.iruna_alpha.Menu;

enum MenuState {
    S_NONE,
    S_START,
    S_WAIT_LIST,
    S_SELECT_TOP,
    S_ITEM_MENU,
    S_ENTER_ITEM,
    S_ENTER_EDIT,
    S_ENTER_WAIT,
    S_ITEM_EDIT,
    S_EDIT_WAIT,
    S_CANCEL_ITEM,
    S_RENEW,
    S_GET_MONEY
}
