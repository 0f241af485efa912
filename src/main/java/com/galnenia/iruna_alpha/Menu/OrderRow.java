/*
 * A row of ten empty slots, each created with the same owner form; sumPrice reads exactly these
 * ten columns.
 */
package com.galnenia.iruna_alpha.Menu;

public final class OrderRow {
    final OrderForm owner;
    public OrderSlot[] cells = null;

    OrderRow(OrderForm owner) {
        this.owner = owner;
        this.cells = new OrderSlot[10];

        for(int index = 0; index < this.cells.length; ++index) {
            this.cells[index] = new OrderSlot(owner);
        }

    }
}
