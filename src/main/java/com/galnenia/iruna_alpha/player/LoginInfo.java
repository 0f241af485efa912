package com.galnenia.iruna_alpha.player;

import com.galnenia.iruna_alpha.manager.IslandSlotManager;

/** Where the player's island stands, as the island slots hold it: the island being visited and the one others log in to (1-based). */
public class LoginInfo {
    private static final LoginInfo instance = new LoginInfo();

    public static LoginInfo getInstance() {
        return instance;
    }

    public int getIslandIndex() {
        return IslandSlotManager.getInstance().getActiveSlot();
    }

    public short getLoginIsland() {
        return (short) IslandSlotManager.getInstance().getSecondSelection();
    }
}
