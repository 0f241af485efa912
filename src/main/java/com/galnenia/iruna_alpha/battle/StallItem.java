package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.graphics.DrawHelper;

/**
 * An item the player holds, stores, trades or sells: which item (itemId), which copy (listId,
 * the serial of this copy), its slot type and count, and what the database and the server say of
 * it. Slot type bit 64 marks a stackable item; 1, 2 and 3 are weapon, armour and additional gear.
 */
public class StallItem {
    private static final int STACKABLE = 64;

    private final int itemId;
    private final int listId;
    private final byte slotType;
    private int count;
    private short index = -1;
    private int[] abilities;
    private short attack;
    private byte cardFlag;
    private int category;
    private short cramLevel;
    private int[] crams;
    private String description = "";
    private short durability;
    private int[] elements;
    private int equipSlot;
    private int flags;
    private int grade;
    private int icon;
    private int iconId;
    private int kind;
    private short locked;
    private short maxHp;
    private short maxSp;
    private int maxStack;
    private String name = "";
    private byte obtained;
    private short optionCard;
    private int[] options;
    private int price;
    private short quality;
    private short quantity;
    private byte rarity;
    private short refine;
    private short refineValue;
    private byte slotCount;
    private int stackType;
    private int subCategory;
    private int subType;
    private int itemType;
    private int sortOrder;

    public StallItem(int itemId, int listId, byte slotType, short count) {
        this.itemId = itemId;
        this.listId = listId;
        this.slotType = slotType;
        this.count = count;
    }

    /** One of the item as the database describes it. */
    public StallItem(ItemInfo info) {
        this(info.itemId, 0, (byte) (info.stackType != 0 ? STACKABLE : info.equipSlot), (short) 1);
        name = info.name;
        description = info.description;
        category = info.type;
        price = info.price;
        itemType = info.type;
    }

    public StallItem copy() {
        StallItem copy = new StallItem(itemId, listId, slotType, (short) count);
        copy.abilities = abilities;
        copy.attack = attack;
        copy.cardFlag = cardFlag;
        copy.category = category;
        copy.cramLevel = cramLevel;
        copy.crams = crams;
        copy.description = description;
        copy.durability = durability;
        copy.elements = elements;
        copy.equipSlot = equipSlot;
        copy.flags = flags;
        copy.grade = grade;
        copy.icon = icon;
        copy.iconId = iconId;
        copy.kind = kind;
        copy.locked = locked;
        copy.maxHp = maxHp;
        copy.maxSp = maxSp;
        copy.maxStack = maxStack;
        copy.name = name;
        copy.obtained = obtained;
        copy.optionCard = optionCard;
        copy.options = options;
        copy.price = price;
        copy.quality = quality;
        copy.quantity = quantity;
        copy.rarity = rarity;
        copy.refine = refine;
        copy.refineValue = refineValue;
        copy.slotCount = slotCount;
        copy.stackType = stackType;
        copy.subCategory = subCategory;
        copy.subType = subType;
        copy.itemType = itemType;
        copy.sortOrder = sortOrder;
        return copy;
    }

    public int getItemId() {
        return itemId;
    }

    public int getListId() {
        return listId;
    }

    /**
     * The item as a request to the server names it: the copies of a stackable item are one pile,
     * told by how many of it are meant; any other item by its copy's id.
     */
    public int getSerialNo() {
        return isStackable() ? count : listId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isStackable() {
        return (slotType & STACKABLE) != 0;
    }

    public boolean isSlotTypeA() {
        return slotType == 1;
    }

    public boolean isSlotTypeB() {
        return slotType == 2;
    }

    public boolean isSlotTypeC() {
        return slotType == 3;
    }

    public boolean isLocked() {
        return locked != 0;
    }

    public boolean hasRefine() {
        return refine != 0;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return itemType;
    }

    public int getRank() {
        return grade;
    }

    /** The element and attribute bits of the item's first ability. */
    public int getAttribute() {
        return abilities == null ? 0 : abilities[0];
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getCategory() {
        return category;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public int getPrice() {
        return price;
    }

    /** The description's lines. */
    public String[] getDescription() {
        return description.isEmpty() ? new String[0] : description.split("\n");
    }

    /** A second description, which no item of the database has. */
    public String[] getSubDescription() {
        return new String[0];
    }

    public boolean isRare() {
        return rarity != 0;
    }

    /** Its status values: the two abilities, durability and refinement. */
    public int[] getStatus() {
        int[] values = abilities == null ? new int[2] : abilities;
        return new int[]{values[0], values[1], durability, refine};
    }

    /** Draws the item's icon with its top left at x, y, and its name beside it in the current colour. */
    public void drawAt(int x, int y) {
        android.graphics.Bitmap icon = UiResourceCache.getInstance().getIcon(iconId).getBitmap();
        int size = DrawHelper.getScreenHeight() * 16 / 320;
        if (icon != null) {
            DrawHelper.getCanvas().drawBitmap(icon, null, new android.graphics.Rect(x, y, x + size, y + size), null);
        }
        DrawHelper.drawText(name, x + size + size / 4, y);
    }

    /** True until an order gives the item its place. */
    public boolean needsIndex() {
        return index < 0;
    }

    public void setIndex(short index) {
        this.index = index;
    }

    /** How many units the entry holds: a stall entry's price is for one, so the total is price times this. */
    public int getUnitPrice() {
        return count;
    }

    public void setAbilities(int[] abilities) {
        this.abilities = abilities;
    }

    public void setAttack(short attack) {
        this.attack = attack;
    }

    public void setCardFlag(byte cardFlag) {
        this.cardFlag = cardFlag;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCramLevel(short cramLevel) {
        this.cramLevel = cramLevel;
    }

    public void setCrams(int[] crams) {
        this.crams = crams;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public void setElements(int[] elements) {
        this.elements = elements;
    }

    public void setEquipSlot(int equipSlot) {
        this.equipSlot = equipSlot;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLocked(short locked) {
        this.locked = locked;
    }

    public void setMaxHp(short maxHp) {
        this.maxHp = maxHp;
    }

    public void setMaxSp(short maxSp) {
        this.maxSp = maxSp;
    }

    public void setMaxStack(int maxStack) {
        this.maxStack = maxStack;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObtained(byte obtained) {
        this.obtained = obtained;
    }

    public void setOptionCard(short optionCard) {
        this.optionCard = optionCard;
    }

    public void setOptions(int[] options) {
        this.options = options;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public void setQuantity(short quantity) {
        this.quantity = quantity;
    }

    public void setRarity(byte rarity) {
        this.rarity = rarity;
    }

    public void setRefine(short refine) {
        this.refine = refine;
    }

    public void setRefineValue(short refineValue) {
        this.refineValue = refineValue;
    }

    public void setSlotCount(byte slotCount) {
        this.slotCount = slotCount;
    }

    public void setStackType(int stackType) {
        this.stackType = stackType;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int itemType) {
        this.itemType = itemType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
