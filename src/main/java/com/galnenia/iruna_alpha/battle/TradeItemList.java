/*
 * Collects the partner's offer as it arrives; setters and addItem only store values, keeping items
 * in arrival order.
 */
package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** What the trade partner offers: their items and money. */
public class TradeItemList {
    public int partnerId;
    public int money;
    /**
     * The reference is final but its contents are not; addItem takes duplicates and null alike.
     */
    public final Vector<StallItem> items = new Vector<StallItem>();

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void addItem(StallItem item) {
        items.add(item);
    }
}
