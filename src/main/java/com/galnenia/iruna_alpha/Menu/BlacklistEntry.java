/*
 * One blocked player: BlockList.contains matches its uuid against a character id.
 */
package com.galnenia.iruna_alpha.Menu;

/** A blocked player. */
public class BlacklistEntry {
    public int uuid;
    public String name;

    public void set(int uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }
}
