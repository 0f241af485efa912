/*
 * One shared instance holds the charged items in a raw Vector; setItems keeps the caller's vector
 * itself, and clear swaps in a new empty one.
 */
package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** The paid (charged) items the player holds. */
public class ChargeItemManager {
    private static final ChargeItemManager instance = new ChargeItemManager();

    private Vector items = new Vector();

    public static ChargeItemManager getInstance() {
        return instance;
    }

    public void clear() {
        items = new Vector();
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public Vector getItems() {
        return items;
    }
}
