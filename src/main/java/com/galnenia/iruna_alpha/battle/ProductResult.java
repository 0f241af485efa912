/*
 * Holds one product outcome as public fields; the three lists start empty, never null, and callers
 * add entries to them directly.
 */
package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** What making a product took and gave. */
public class ProductResult {
    public int productId;
    public int productCount;
    public int productLevel;
    public Vector<ProductIngredient> ingredients = new Vector<ProductIngredient>();
    public Vector<DrawEntry> drawEntries = new Vector<DrawEntry>();
    public Vector<ProductOutput> outputs = new Vector<ProductOutput>();
}
