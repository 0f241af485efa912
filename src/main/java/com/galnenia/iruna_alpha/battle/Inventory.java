package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

/** The player's bag: the items and the ones set aside for cramming. */
public class Inventory {
    private static final Inventory instance = new Inventory();

    private final Vector<StallItem> items = new Vector<StallItem>();
    private final Vector<StallItem> cramItems = new Vector<StallItem>();

    public static Inventory getInstance() {
        return instance;
    }

    public void add(StallItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public Vector<StallItem> getItems() {
        return items;
    }

    /** The items with this item id. */
    public Vector<StallItem> getItems(int itemId) {
        Vector<StallItem> found = new Vector<StallItem>();
        for (StallItem item : items) {
            if (item.getItemId() == itemId) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items of a category and sub-category. */
    public Vector<StallItem> getItems(int category, int subCategory) {
        Vector<StallItem> found = new Vector<StallItem>();
        for (StallItem item : items) {
            if (item.getCategory() == category && item.getSubCategory() == subCategory) {
                found.add(item);
            }
        }
        return found;
    }

    /** Skill eggs and other pet food: items 60000 to 60999. */
    public Vector<StallItem> getPetFoodList() {
        Vector<StallItem> food = new Vector<StallItem>();
        for (StallItem item : items) {
            if (item.getItemId() >= 60000 && item.getItemId() < 61000) {
                food.add(item);
            }
        }
        return food;
    }

    /** How many stacks the bag holds at most. */
    public static final int BAG_SLOTS = 50;

    /** The items of a tab (item category), leaving out the item type given. */
    public Vector<StallItem> getItemsByCategory(int category, int excludedType) {
        Vector<StallItem> found = new Vector<StallItem>();
        for (StallItem item : items) {
            if (categoryOf(item.getCategory()) == category && item.getType() != excludedType) {
                found.add(item);
            }
        }
        return found;
    }

    /** The tab an item category shows under: the weapon classes (club, bow, claw, throwing) under equipment (3). */
    public int categoryOf(int category) {
        return category == 83 || category == 99 || category == 115 || category == 131 ? 3 : category;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getFreeSlots() {
        return BAG_SLOTS - items.size();
    }

    /** How many of the item the bag holds, over the stacks of the copy's item. */
    public int getTotalCount(int listId) {
        for (StallItem item : items) {
            if (item.getListId() == listId) {
                return countItem(item.getItemId());
            }
        }
        return 0;
    }

    public StallItem findItem(int itemId) {
        for (StallItem item : items) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /** The count of this item in the bag. */
    public int countItem(int itemId) {
        int count = 0;
        for (StallItem item : getItems(itemId)) {
            count += item.getCount();
        }
        return count;
    }

    /** True when the bag holds the item under this list id. */
    public boolean contains(int itemId, int listId) {
        for (StallItem item : items) {
            if (item.getItemId() == itemId && item.getListId() == listId) {
                return true;
            }
        }
        return false;
    }

    public Vector<StallItem> getCramItems() {
        return cramItems;
    }

    /** Cramming ends: the engine runs it, and the caller empties the list it set aside. */
    public void stopCram() {
    }

    /** Sorts the bag by sort order after a change. */
    public void refresh() {
        items.sort((a, b) -> Integer.compare(a.getSortOrder(), b.getSortOrder()));
    }
}
