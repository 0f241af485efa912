package com.galnenia.iruna_alpha.storage;

/** An item of the island storage or of the charged (paid) item list, with its database values. */
public class StorageItem {
    private int itemId;
    private final int listId;
    private final byte slotType;
    private final short count;
    private String name = "";
    private int price;
    private int sellPrice;
    private int category;
    private int subCategory;
    private int rank;
    private int level;
    private short maxCount;
    private int iconId;
    private short optionCard;

    public StorageItem(int itemId, int listId, byte slotType, short count) {
        this.itemId = itemId;
        this.listId = listId;
        this.slotType = slotType;
        this.count = count;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public short getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSellPrice(int sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxCount(short maxCount) {
        this.maxCount = maxCount;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setOptionCard(short optionCard) {
        this.optionCard = optionCard;
    }

    /** True for an item the island cannot hold (its database count limit is 0): it is left out of the lists. */
    public boolean isFiltered() {
        return maxCount == 0;
    }
}
