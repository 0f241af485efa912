package com.galnenia.iruna_alpha.player;

import com.galnenia.iruna_alpha.avatar.ItemSender;

/** The account's characters: the one being played. */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    private PlayerData current;

    public static PlayerManager getInstance() {
        return instance;
    }

    /** The character being played; its stall is stall 0 of its island. */
    public Object getCurrentPlayer() {
        if (current == null) {
            current = new PlayerData(ItemSender.getInstance().getName(), 0);
        }
        return current;
    }
}
