/*
 * Scans the connection's blacklist for a BlacklistEntry whose uuid equals the given character id;
 * an empty list blocks no one.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/** The players the player blocked. */
public final class BlockList {
    private BlockList() {
    }

    public static boolean contains(int characterId) {
        for (Object entry : NativeConnection.getBlacklist()) {
            if (((BlacklistEntry) entry).uuid == characterId) {
                return true;
            }
        }
        return false;
    }
}
