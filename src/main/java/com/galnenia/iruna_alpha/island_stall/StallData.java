/*
 * Holds one stall's contents: entries whose short id encodes the page as id/100 and the slot as
 * id%100, three sign texts with defaults, and per-slot values with a running total. addStallItem
 * and removeEntry update the entry list, tell the server through NativeConnection, and record
 * additions and withdrawals in pendingAdds and removed until those are cleared. rebalanceSlots
 * uses both methods to move entries whose slot number is at or past slotsPerPage into free slots
 * on the same page.
 */
package com.galnenia.iruna_alpha.island_stall;

import android.util.SparseArray;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.battle.StallItem;

import java.util.Vector;

public final class StallData implements Cloneable {
    public static int invalidIndex;
    public static int slotsPerRow;
    public static int slotsPerPage;
    /**
     * getTextOrEmpty treats a sign text equal to one of these defaults as empty.
     */
    private static final String DEFAULT_TITLE;
    private static final String DEFAULT_NOTICE;
    private static final String DEFAULT_FOOTER;
    /**
     * Every entry on the stall in the order added; lookups by id return the first match.
     */
    public Vector entries;
    /**
     * Entries added through addStallItem since the last clear; removeEntry drops a match here
     * instead of recording a withdrawal.
     */
    public Vector pendingAdds;
    /**
     * Items of removed entries that were not pending additions.
     */
    public Vector removed;
    public Vector stalls;
    public int version;
    private String titleText;
    private String noticeText;
    private String footerText;
    private SparseArray slotValues;
    /**
     * Set by addStallItem and removeEntry, cleared by clear.
     */
    public Boolean dirty;
    /** True while the owner withdraws a whole page in one go, as the page's total picks it. */
    public boolean bulkRemove;
    /**
     * Set when setText changes a sign; reset by setTexts.
     */
    public Boolean nameChanged;
    /**
     * Running sum kept by setSlotValue; setSlotValues restarts it at 0.
     */
    public int totalCost;
    public int pageIndex;
    /**
     * Used as a slot's old value when setSlotValue finds none stored.
     */
    public short defaultValue;

    static {
        invalidIndex = -1;
        slotsPerRow = 5;
        slotsPerPage = 10;
        // raw string resource ids of the default sign texts
        DEFAULT_TITLE = ISFramework.getString(R.string.stall_mes_open);
        DEFAULT_NOTICE = ISFramework.getString(R.string.stall_mes_buy);
        DEFAULT_FOOTER = ISFramework.getString(R.string.stall_mes_nobuy);
    }

    /**
     * Shallow copy: the clone shares the same Vectors and SparseArray, so changing a list in one
     * changes the other.
     */
    private StallData cloneInternal() {
        try {
            return (StallData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Sums count times unit price over the entries on the page; for example, id 203 with a count
     * of 2 at 50 adds 100 to page 2.
     */
    public int getPageTotal(int page) {
        int cost = 0;

        for (StallEntry local : (Vector<StallEntry>)entries) {
            if (local.id / 100 == page) {
                cost += local.count * local.item.getUnitPrice();
            }
        }

        return cost;
    }

    /**
     * Forward returns the first larger page met in list order, not the nearest; backward returns
     * the last smaller page met. With pages 3, 1, 2 listed and current page 1, forward gives 3. If
     * no such page exists, the current page is returned.
     */
    public int getNextPrevIncrementPageNum(int curPageNum, boolean nextNotPrev) {
        int ret = curPageNum;

        for (Object obj : entries) {
            StallEntry entry = (StallEntry)obj;
            int candidate = entry.id / 100;

            if (nextNotPrev) {
                if (candidate > curPageNum) {
                    ret =  candidate;
                    return ret;
                }
            } else {
                // the last page below the current one in entry order
                if (candidate < curPageNum) {
                    ret =  candidate;
                }
            }
        }

        return ret;
    }

    /**
     * Returns null when no entry has this id.
     */
    public StallItem getStallItemByShopCode(short shopCode) {
        for (Object obj : entries) {
            StallEntry entry = (StallEntry)obj;
            if (entry.id == shopCode) {
                return entry.item;
            }
        }

        return null;
    }

    /**
     * Texts, slot values and totalCost are kept.
     */
    public void clear() {
        this.entries.clear();
        this.pendingAdds.clear();
        this.removed.clear();
        this.stalls.clear();
        this.dirty = false;
    }

    /**
     * Types 0, 1 and 2 are title, notice and footer; any other type is ignored. nameChanged is set
     * only when the new text differs.
     */
    public void setText(int name_type, String signNameTxt) {
        switch (name_type) {
            case 0:
                if (!this.titleText.equals(signNameTxt)) {
                    this.titleText = signNameTxt;
                    nameChanged = true;
                }
                break;
            case 1:
                if (!this.noticeText.equals(signNameTxt)) {
                    this.noticeText = signNameTxt;
                    nameChanged = true;
                }
                break;
            case 2:
                if (!this.footerText.equals(signNameTxt)) {
                    this.footerText = signNameTxt;
                    nameChanged = true;
                }
                break;
        }
    }

    /**
     * Removes the slot's old value, or defaultValue if none is stored, then adds the new one. With
     * defaultValue 0, setting 5 and then 3 leaves the total at 3.
     */
    public void setSlotValue(int slotNum, short value) {
        totalCost -= (slotValues.get(slotNum) != null) ? getSlotValue(slotNum) : this.defaultValue;
        totalCost += value;
        this.slotValues.put(slotNum, value);
    }

    /**
     * The total is not recomputed from the new map; only later setSlotValue calls change it.
     */
    public void setSlotValues(SparseArray param1) {
        this.totalCost = 0;
        this.slotValues = param1;
    }

    /**
     * An empty text becomes its default; getTextOrEmpty turns a default back into an empty string.
     */
    public void setTexts(String signTitleTxt, String noticeTxt, String footerTxt) {
        nameChanged = false;

        if (signTitleTxt.length() == 0) {
            this.titleText = DEFAULT_TITLE;
        } else {
            this.titleText = signTitleTxt;
        }

        if (noticeTxt.length() == 0) {
            this.noticeText = DEFAULT_NOTICE;
        } else {
            this.noticeText = noticeTxt;
        }

        if (footerTxt.length() == 0) {
            this.footerText = DEFAULT_FOOTER;
        } else {
            this.footerText = footerTxt;
        }
    }

    /**
     * Adds to entries only: no server call, no pendingAdds record, and dirty is left as it was.
     */
    public void addEntry(short shopSlotCode, StallItem param2, int countSelected) {
        StallEntry local = new StallEntry(this, shopSlotCode, param2, countSelected);
        this.entries.add(local);
    }

    @Override
    public Object clone()  {
        return cloneInternal();
    }

    public StallData() {
        this.entries = new Vector();
        this.pendingAdds = new Vector();
        this.removed = new Vector();
        this.stalls = new Vector();
        this.version = 0;
        this.titleText = "";
        this.noticeText = "";
        this.footerText = "";
        this.slotValues = new SparseArray();
        this.dirty = false;
        this.nameChanged = false;
        this.totalCost = 0;
        this.pageIndex = 0;
    }

    public StallEntry findEntry(short shopSlotCode) {
        for (Object obj : entries) {
            StallEntry stallEntryCand = (StallEntry)obj;
            if (stallEntryCand.id == shopSlotCode) {
                return stallEntryCand;
            }
        }

        return null;
    }

    /**
     * Each entry whose slot (id%100) is at or past slotsPerPage moves to the lowest free slot on
     * its page through removeEntry and addStallItem, so the server sees both steps. For example,
     * 312 with 300 and 301 taken becomes 302; if all ten slots are taken, it stays.
     */
    public void rebalanceSlots() {
        for (int i = 0; i < this.entries.size(); i++) {
            StallEntry entry = (StallEntry) this.entries.get(i);

            if (entry.id % 100 >= slotsPerPage) {
                int j = 0;
                while (j < slotsPerPage) {
                    short shopSlot = (short) (entry.id / 100 * 100 + j);

                    if (getStallItemByShopCode(shopSlot) == null) {
                        StallItem item = entry.item.copy();
                        int countSelected = entry.count;
                        removeEntry(entry.id);
                        addStallItem(shopSlot, item, countSelected);
                        // removeEntry shifted later entries down one, and the moved entry is
                        // appended with a valid slot, so stepping back re-reads the index that now
                        // holds the next entry.
                        i--;
                        break;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Creates two separate StallEntry objects with the same slot id: one in pendingAdds and one in
     * entries.
     */
    public void addStallItem(short shopSlot, StallItem stallItem, int countSelected) {
        this.dirty = true;

        StallEntry entry = new StallEntry(this, shopSlot, stallItem, countSelected);
        this.pendingAdds.add(entry);
        addEntry(shopSlot, stallItem, countSelected);
        NativeConnection.editStall(shopSlot, stallItem.getItemId(), stallItem.getSerialNo(), countSelected);
    }

    /**
     * Cuts at 20 characters: a 25-character text gives its first 20 and last 5; a shorter text
     * gives itself and an empty string.
     */
    public String[] splitText(int nameId) {
        String str = getText(nameId);
        String[] pair = new String[2];
        if (str.length() > 20) {
            pair[0] = str.substring(0, 0+20);
            pair[1] = str.substring(20, str.length());
        } else {
            pair[0] = str;
            pair[1] = "";
        }
        return pair;
    }

    public String getText(int id) {
        switch (id) {
            case 0:
                return this.titleText;
            case 1:
                return this.noticeText;
            case 2:
                return this.footerText;
        }
        return "";
    }

    public String getTextOrEmpty(int id) {
        String str = "";

        switch (id) {
            case 0:
                if (this.titleText.equals(DEFAULT_TITLE)) {
                    return "";
                }
                return this.titleText;
            case 1:
                if (this.noticeText.equals(DEFAULT_NOTICE)) {
                    return "";
                }
                return this.noticeText;
            case 2:
                if (this.footerText.equals(DEFAULT_FOOTER)) {
                    return "";
                }
                return this.footerText;
        }

        return str;
    }

    /**
     * Only the first entry with this id is removed, and dirty is set even if none matches. An
     * entry added during this edit just leaves pendingAdds; any other entry has its item recorded
     * in removed.
     */
    public void removeEntry(short shopSlot) {
        this.dirty = true;
        int entriesSize = this.entries.size();

        for (int i = 0; i < entriesSize; i++) {
            if (((StallEntry) this.entries.get(i)).id == shopSlot) {
                boolean flag = false;
                for (int j = 0; j < this.pendingAdds.size(); j++) {
                    if (((StallEntry) this.pendingAdds.get(j)).id == shopSlot) {
                        this.pendingAdds.remove(j);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    this.removed.add(((StallEntry) this.entries.get(i)).item);
                }
                this.entries.remove(i);
                NativeConnection.removeStall(shopSlot);
                break;
            }
        }
    }

    /**
     * A missing slot is stored as 1 through setSlotValue, which also moves totalCost by 1 minus
     * defaultValue.
     */
    public short getSlotValue(int slotId) {
        if (this.slotValues.get(slotId) != null) {
            return ((Short) this.slotValues.get(slotId)).shortValue();
        }
        setSlotValue(slotId, (short) 1);
        return ((Short) this.slotValues.get(slotId)).shortValue();
    }
}
