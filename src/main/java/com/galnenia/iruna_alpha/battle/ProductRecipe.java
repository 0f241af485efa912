package com.galnenia.iruna_alpha.battle;

/** A recipe that can be made. */
public class ProductRecipe {
    public int id;
    public String name;

    public ProductRecipe(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
