package com.galnenia.iruna_alpha.battle;

/** An item that a product uses up. */
public class ProductIngredient {
    public int itemId;
    public int count;

    public ProductIngredient(ProductResult result) {
    }
}
