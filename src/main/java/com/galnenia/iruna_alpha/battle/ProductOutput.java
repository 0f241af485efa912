package com.galnenia.iruna_alpha.battle;

/** An item that a product can make, and its chance. */
public class ProductOutput {
    public int itemId;
    public int count;
    public int chance;

    public ProductOutput(ProductResult result) {
    }
}
