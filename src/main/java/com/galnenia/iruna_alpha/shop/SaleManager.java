package com.galnenia.iruna_alpha.shop;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/** The island sale: the paid items on offer, read from the server. */
public class SaleManager {
    private static final SaleManager instance = new SaleManager();

    public static SaleManager getInstance() {
        return instance;
    }

    public void refresh() {
        NativeConnection.loadChargeIslandItems();
    }
}
