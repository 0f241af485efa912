/*
 * One stall placement: id holds page*100 + slot as StallData reads it, count is how many of the
 * item are offered, and owner is the StallData that created it.
 */
package com.galnenia.iruna_alpha.island_stall;

import com.galnenia.iruna_alpha.battle.StallItem;

public final class StallEntry {
    final StallData owner;
    public short id;
    public StallItem item;
    public int count;

    public StallEntry(StallData parent, short id, StallItem item, int count) {
        this.owner = parent;
        this.id = id;
        this.item = item;
        this.count = count;
    }
}
