/*
 * A cell pairing an item with a quantity; the empty constructor leaves both unset, while the
 * filled one needs a non-null item and passes index to it, narrowed to short, only when needsIndex
 * is true.
 */
package com.galnenia.iruna_alpha.Menu;

public final class OrderSlot {
    public com.galnenia.iruna_alpha.battle.StallItem item = null;
    public int quantity = 0;
    final OrderForm owner;

    OrderSlot(OrderForm owner) {
        this.owner = owner;
        this.item = null;
        this.quantity = 0;
    }

    OrderSlot(OrderForm owner, com.galnenia.iruna_alpha.battle.StallItem item, int quantity, int index) {
        this.owner = owner;
        this.item = item;
        this.quantity = quantity;
        if(this.item.needsIndex()) {
            this.item.setIndex((short)index);
        }

    }
}
