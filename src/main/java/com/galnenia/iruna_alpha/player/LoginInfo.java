package com.galnenia.iruna_alpha.player;

/** Where the player's island stands: the island being visited and the one others log in to (1-based). */
public class LoginInfo {
    private static final LoginInfo instance = new LoginInfo();

    private int islandIndex;
    private short loginIsland = 1;

    public static LoginInfo getInstance() {
        return instance;
    }

    public int getIslandIndex() {
        return islandIndex;
    }

    public void setIslandIndex(int islandIndex) {
        this.islandIndex = islandIndex;
    }

    public short getLoginIsland() {
        return loginIsland;
    }

    public void setLoginIsland(short loginIsland) {
        this.loginIsland = loginIsland;
    }
}
