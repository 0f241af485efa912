/*
 * Checks the order form's price arithmetic. The priced helper builds a stall item with a chosen
 * price. The test fills one row's cells with such items and reads back row totals and single-cell
 * prices, including a total that passes the int range.
 */
package com.galnenia.iruna_alpha.Menu;

import static org.junit.Assert.assertEquals;

import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.stub.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {
    private static StallItem priced(int price) {
        StallItem item = new StallItem(1001, 1, (byte) 64, (short) 1);
        item.setPrice(price);
        return item;
    }

    @Test
    public void rowTotalsAddPriceTimesQuantityAndOverflowToMinusOne() {
        new Device().start();
        OrderForm form = new OrderForm();
        OrderRow row = new OrderRow(form);
        // Row 0 total: 300 × 4 + 50 × 2 = 1300.
        row.cells[0] = new OrderSlot(form, priced(300), 4, 0);
        row.cells[3] = new OrderSlot(form, priced(50), 2, 3);
        form.rows.add(row);
        assertEquals(1300, form.sumPrice(0));
        // getPrice gives the cell's unit price, 50, not 50 × 2; row 1 was never added, so it reads
        // 0.
        assertEquals(50, form.getPrice(0, 3));
        assertEquals(0, form.getPrice(1, 0));
        // 1000000000 × 3 = 3000000000 exceeds Integer.MAX_VALUE (2147483647), so sumPrice gives -1
        // instead of a wrapped total.
        row.cells[5] = new OrderSlot(form, priced(1000000000), 3, 5);
        assertEquals(-1, form.sumPrice(0));
    }
}
