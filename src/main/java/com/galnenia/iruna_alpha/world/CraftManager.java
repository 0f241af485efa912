package com.galnenia.iruna_alpha.world;

import com.galnenia.iruna_alpha.avatar.OtherPlayer;

import java.util.HashMap;

/** The other players near the player, by id, and whether every player's damage shows. */
public class CraftManager {
    private static final CraftManager instance = new CraftManager();

    private final HashMap<Integer, OtherPlayer> characters = new HashMap<Integer, OtherPlayer>();
    private boolean displayAll;
    private int[] lastAttack;

    public static CraftManager getInstance() {
        return instance;
    }

    public HashMap<Integer, OtherPlayer> getCharacters() {
        return characters;
    }

    public OtherPlayer findPlayer(int id) {
        return characters.get(id);
    }

    public boolean isDisplayAll() {
        return displayAll;
    }

    public void setDisplayAll(boolean displayAll) {
        this.displayAll = displayAll;
    }

    /** A nearby player where the server says; one not seen before joins the map. */
    public void addVicinagePosition(int id, short craftId, float x, float z, int direction, int action, int hp,
            short point) {
        OtherPlayer player = characters.get(id);
        if (player == null) {
            player = new OtherPlayer();
            player.setId(id);
            characters.put(id, player);
        }
        player.position.x = x;
        player.position.z = z;
        player.getTransform().angle = direction * 360f / 256f;
        player.hp = hp;
    }

    /** The last attack between players: attacker, target, damage, proc flags, skill. */
    public void recordAttack(int attackerId, int targetId, int damage, int proc, int skillId) {
        lastAttack = new int[]{attackerId, targetId, damage, proc, skillId};
    }
}
