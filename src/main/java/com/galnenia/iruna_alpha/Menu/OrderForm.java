/*
 * Holds rows of item cells for an order and totals them: sumPrice multiplies each cell's quantity
 * by its item price, while getPrice and getSlot read single cells, and any row index above count
 * yields 0 or null.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.belrafen.irunaq.R;

import java.util.ArrayList;

public final class OrderForm {
    public ArrayList rows = null;
    public int count = 0;
    public String headerText = null;
    public String footerText = null;
    public int cursor = 0;
    public int mode = 0;

    /**
     * Header and footer text come from string resources; rows starts empty, so rows must be added
     * before any row lookup.
     */
    OrderForm() {
        this.headerText = ISFramework.getString(R.string.iruna);
        this.footerText = ISFramework.getString(R.string.unsupported);

        this.cursor = 0;
        this.count = 0;
        this.mode = 0;

        this.rows = new ArrayList();
        this.rows.clear();
    }

    /**
     * Sums the row's ten cells in a long so that large products do not wrap; empty cells add
     * nothing.
     */
    final int sumPrice(int row) {
        long total = 0;
        if(row <= this.count) {
            for(int col = 0; col < 10; ++col) {
                if(((OrderRow)this.rows.get(row)).cells[col].item != null) {
                    int price = ((OrderRow)this.rows.get(row)).cells[col].item.getPrice();
                    total += (long) ((OrderRow)this.rows.get(row)).cells[col].quantity * price;
                }
            }

            // totals that no longer fit are reported as -1
            if(total > 2000000000L) {
                total = -1L;
            }

            return (int)total;
        } else {
            return 0;
        }
    }

    /**
     * Returns the item price in the cell. An empty cell or a row index above
     * count gives 0.
     */
    final int getPrice(int row, int col) {
        return row > this.count?0:(((OrderRow)this.rows.get(row)).cells[col].item == null?0:((OrderRow)this.rows.get(row)).cells[col].item.getPrice());
    }

    /**
     * Returns the cell object itself, so changes to it show up in sumPrice and getPrice.
     */
    final OrderSlot getSlot(int row, int col) {
        return row > this.count?null:((OrderRow)this.rows.get(row)).cells[col];
    }
}
