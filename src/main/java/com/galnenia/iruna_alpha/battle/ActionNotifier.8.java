package com.galnenia.iruna_alpha.battle;
import com.galnenia.iruna_alpha.core.GameManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;
import java.util.Iterator;
import java.util.Vector;

public final class ActionNotifier {
    private Vector<ItemStats> activeItems = new Vector<ItemStats>();
    private Vector<ItemStats> damageList = new Vector<ItemStats>();
    private Vector<Task> activeEffects = new Vector<Task>();
    private Vector actions = new Vector<>();
    private Vector<Task> cooldowns = new Vector<Task>();
    private Vector extraEffects = new Vector<>();



    public final void clearAll() {
        activeItems.clear();
        damageList.clear();
        activeEffects.clear();
        actions.clear();
        cooldowns.clear();
        extraEffects.clear();
    }

    public final void addItem(ItemStats item) {
        // This keeps at most one passive entry per item id when items arrive through this method;
        // a duplicate id is dropped silently.
        ItemStats findPassive = this.findPassive(item.getItemId());
        if (findPassive == null) {
            this.damageList.add(item);
        }
    }

    // Returns the per-item amount times 100; items outside the table give 0.
    public final int computeAmount(ItemStats item, int n) {
        int floor = 0;
        int minValue = 10;
        int applyMinimum = 1;
        if(item == null) {
            return 0;
        }

        short strength = ItemSender.getInstance().strength;
        int stat = GameManager.getInstance().getCharacter().getStat(4);
        int defense = item.getDefense();
        switch(item.getItemId()) {
            case 1001: 
            case 1002: 
            case 2002: 
            case 4001: 
            case 4002: 
            case 5007: 
            case 6002: 
            case 7013: 
            case 7014: 
            case 7058: 
            case 7082: 
            case 7083: 
            case 7087: 
            case 7090: 
            case 7094: 
            case 7096: 
            case 7132: 
            case 7134: 
            case 7135: 
            case 7246: 
            case 7247: 
            case 7250: 
            case 7253: 
            case 7264: 
            case 7265: 
            case 7501: {
                break;
            }
            case 2001: {
                defense = 13;
                break;
            }
            case 3001: {
                defense = 13;
                break;
            }
            case 3002: {
                // The penalty is floored at 0, so defense stays between 40 and 90. For example,
                // strength + stat = 45 gives 50 - 10 = 40, then + 40 = 80.
                defense = Math.max(50 - (int)((float)(strength + stat) / 4.5f), floor) + 40;
                break;
            }
            case 5001: 
            case 5002: 
            case 5003: 
            case 5004: 
            case 5006: 
            case 6003: 
            case 7019: 
            case 7023: 
            case 7025: 
            case 7026: 
            case 7030: 
            case 7033: 
            case 7035: 
            case 7037: 
            case 7043: 
            case 7046: 
            case 7051: 
            case 7052: 
            case 7054: 
            case 7055: 
            case 7059: 
            case 7076: 
            case 7079: 
            case 7085: 
            case 7099: 
            case 7191: 
            case 7192: 
            case 7193: 
            case 7194: 
            case 7195: 
            case 7196: 
            case 7200: 
            case 7202: 
            case 7203: 
            case 7217: 
            case 7218: 
            case 9001: 
            case 9005: 
            case 9007: 
            case 9008: 
            case 9010: 
            case 9012: 
            case 9014: 
            case 9015: {
                // Integer division: strength + stat = 60 subtracts 10 + 2 = 12.
                defense = defense - 10 - (strength + stat) / 30;
                break;
            }
            case 5005: {
                defense += 2;
                break;
            }
            case 6001: {
                defense += 2;
                break;
            }
            case 7011: {
                applyMinimum = 0;
                // Integer division runs first. For example, 300 level points give (2 + 10) * 10 =
                // 120.
                int base = (ItemSender.getInstance().getLevelPoints() / 150 + 10) * 10;
                int capacity = GameManager.getInstance().getCharacter().getStat(39) + base;
                if(capacity < minValue) {
                    capacity = minValue;
                }

                // Capacity is pushed to ItemSender as a side effect every time this id is
                // computed, and it is clamped to at least minValue (10).
                ItemSender.getInstance().setCapacity(capacity);
                int value = GameManager.getInstance().getCharacter().getStat(38) + base;
                if(value < minValue) {
                    value = minValue;
                }
                defense = value;
                break;
            }
            case 7012: {
                defense += n;
                break;
            }
            case 7021: 
            case 7038: 
            case 7041: 
            case 7044: 
            case 7045: 
            case 7048: 
            case 7057: 
            case 7062: 
            case 7063: 
            case 7064: 
            case 7070: 
            case 7072: 
            case 7103: 
            case 7105: 
            case 7133: 
            case 7136: 
            case 7197: 
            case 7221: 
            case 7223: 
            case 9002: 
            case 9011: 
            case 9016: 
            case 9100: {
                defense += n;
                break;
            }
            case 7039: {
                defense += n;
                break;
            }
            case 7049: {
                defense += n;
                break;
            }
            case 7047: {
                defense -= strength / 5;
                break;
            }
            case 7066: {
                defense += n;
                break;
            }
            case 7067: {
                defense += item.getType() * 50;
                break;
            }
            case 7068: {
                defense = n + 20;
                // The result is halved, rounding down, while any stall entry for item 10458
                // exists. For example, n = 30 gives 50, which becomes 25.
                if(StallManager.getInstance().findByItemId(10458).size() > 0) {
                    defense /= 2;
                }
                break;
            }
            case 7073: {
                defense += n;
                break;
            }
            case 7074: {
                defense += n / 2;
                break;
            }
            case 7075: {
                defense += n / 3;
                break;
            }
            case 7077: {
                // Multiplying before dividing keeps precision: agility 64 subtracts 640 / 128 = 5.
                defense = defense + n - ItemSender.getInstance().agility * 10 / 128;
                break;
            }
            case 7081: {
                defense += n / 2;
                break;
            }
            case 7092: {
                applyMinimum = 0;
                int baseStat = GameManager.getInstance().getCharacter().getStat(38);
                if(MapInfo.getInstance().getId() == ItemSender.getInstance().getMapId()) {
                    // Multiplying before dividing keeps precision. For example, strength + stat =
                    // 150 gives a bonus of 40 - 20 = 20 here, or 70 - 35 = 35 off-map. Above 300
                    // the bonus turns negative, and the minValue clamp then applies to base +
                    // bonus before the +20 or +50.
                    int nearBonus = 40 - (strength + stat) * 40 / 300;
                    int nearTotal = baseStat + nearBonus < minValue ? minValue : baseStat + nearBonus;
                    defense = nearTotal + 20;
                    break;
                }

                int farBonus = 70 - (strength + stat) * 70 / 300;
                int farTotal = baseStat + farBonus < minValue ? minValue : baseStat + farBonus;
                defense = farTotal + 50;
                break;
            }
            case 7102: {
                defense += n;
                break;
            }
            case 7104: {
                Stall stall = StallManager.getInstance().findStall(ItemSender.getInstance().getTargetId());
                if(stall.getLevel() < 4) {
                    defense += n;
                    break;
                }

                // Stall level under 4 adds n in full, levels 4 to 6 halve the total, and level 7
                // and above quarter it.
                if(stall.getLevel() >= 7 || stall.getLevel() < 4) {
                    defense = (defense + n) / 4;
                    break;
                }

                defense = (defense + n) / 2;
                break;
            }
            case 7106: {
                defense += n;
                break;
            }
            case 7210: {
                // Halving happens before the scaling, so odd levels round down: level 5 subtracts
                // 2 * 10 = 20.
                defense -= StallManager.getInstance().findStall(ItemSender.getInstance().getTargetId()).getLevel() / 2 * 10;
                break;
            }
            case 7198: {
                defense = GameManager.getInstance().getCharacter().getLevel() * 10;
                break;
            }
            case 7199: 
            case 7211: {
                applyMinimum = 0;
                defense = 10;
                break;
            }
            case 7207: 
            case 7214: {
                defense = 100;
                applyMinimum = 0;
                break;
            }
            case 7208: {
                defense = this.scaleByStat(20, 40);
                break;
            }
            case 7205: 
            case 7209: 
            case 7213: {
                defense = this.scaleByStat(15, 30);
                break;
            }
            case 7206: {
                defense = this.scaleByStat(20, 40);
                break;
            }
            case 7244: {
                defense = this.scaleByStat(10, 30);
                break;
            }
            case 7245: {
                defense = this.scaleByStat(10, 20);
                break;
            }
            case 7248: 
            case 7249: {
                defense = this.scaleByStat(20, 30);
                break;
            }
            case 7251: {
                defense = this.scaleByStat(10, 30);
                break;
            }
            case 7252: {
                defense = this.scaleByStat(10, 20);
                break;
            }
            case 9003: {
                defense += n;
                break;
            }
            case 9004: {
                defense += n / 2;
                break;
            }
            case 9006: {
                int isJob17 = ItemSender.getInstance().jobId == 17 ? 1 : 0;
                int isJob25 = ItemSender.getInstance().jobId == 25 ? 1 : 0;
                if((isJob17 | isJob25) != 0) {
                    // Only the existing defense is halved; n is added afterwards. For example,
                    // defense 30 with n = 10 gives 15 + 10 = 25.
                    defense /= 2;
                }

                defense += n;
                break;
            }
            case 9009: {
                defense += n;
                break;
            }
            case 9013: {
                defense = defense + n - item.getType() * 2;
                break;
            }
            default: {
                // Unlisted ids still pass through the 1000 floor below, because applyMinimum stays
                // 1. Only a null item returns 0.
                defense = 0;
            }
        }

        // With applyMinimum set, the result is (stat 38 + defense) * 100 floored at 1000. For
        // example, stat 38 = 3 and defense = 4 give 700, which is raised to 1000. Cases that clear
        // applyMinimum return defense * 100 with no floor, so the result can be zero or negative.
        return applyMinimum != 0 ? Math.max(1000, (GameManager.getInstance().getCharacter().getStat(38) + defense) * 100) : defense * 100;
    }

    /**
     * Returns copy() of the first match by id, not the stored element, or null when the id is
     * absent.
     */
    public final ItemStats findActive(int n) {
        int i;
        for(i = 0; i < this.activeItems.size(); ++i) {
            if(this.activeItems.get(i).getItemId() == n) {
                return this.activeItems.get(i) == null?null:this.activeItems.get(i).copy();
            }
        }

        return null;
    }

    /**
     * Returns the live vector, so changes made by the caller alter this notifier's state. The same
     * holds for the other collection getters.
     */
    public final Vector<Task> getActiveEffects() {
        return this.activeEffects;
    }

    public final ItemStats findPassive(int n) {
        int i;
        for(i = 0; i < this.damageList.size(); ++i) {
            if(this.damageList.get(i).getItemId() == n) {
                return this.damageList.get(i) == null?null:this.damageList.get(i).copy();
            }
        }

        return null;
    }

    public final Vector<Task> getHiddenEffects() {
        return this.cooldowns;
    }

    public final int getItemValue(int n) {
        // Reads the type of the active item with id 7040, or 0 when none is active.
        ItemStats item = this.findActive(7040);
        return item != null ? item.getType() : 0;
    }

    public final Vector getExtraEffects() {
        return this.extraEffects;
    }

    public final Boolean hasHiddenStatus200() {
        Iterator<Task> it = this.cooldowns.iterator();
        while(it.hasNext()) {
            if(it.next().getCode() == 200) return true;
        }
        return false;
    }

    public final void removeActive(int n) {
        int i;
        for(i = 0; i < this.activeItems.size(); ++i) {
            if(this.activeItems.get(i).getItemId() == n) {
                // The break is needed because removal shifts later elements down; only the first
                // match is removed.
                this.activeItems.remove(i);
                break;
            }
        }
    }


    public final int getRank() {
        for (Task effect : this.activeEffects) {
            if (effect.getCode() == 150) {
                // Only the first effect with code 150 counts. For example, 30 seconds gives 30 /
                // 12 + 1 = 3; zero or negative seconds give 1; no such effect gives 0.
                return effect.getSeconds() > 0 ? effect.getSeconds() / 12 + 1 : 1;
            }
        }
        return 0;
    }

    /**
     * Unlike findActive, this returns the stored element itself; an out-of-range index gives null.
     */
    public final ItemStats getActiveAt(int n) {
        if(n >= 0 && this.activeItems.size() > n) {
            return this.activeItems.get(n);
        }

        return null;
    }

    public final boolean isFlag251() {
        return this.hasSkill(251, false);
    }
    public final boolean isFlag252() {
        return this.hasSkill(252, false);
    }
    public final boolean isFlag254() {
        return this.hasSkill(254, false);
    }
    public final boolean isFlag253() {
        return this.hasSkill(253, false);
    }
    public final boolean isFlag255() {
        return this.hasSkill(255, false);
    }
    /**
     * True only when some active effect reports isStatus45 and the id is 7199, 7063 or 7197.
     */
    public final boolean isBelowLimit(int id) {
        for (int i = 0; i < this.activeEffects.size(); ++i) {
            if (this.activeEffects.get(i).isStatus45()) {
                switch (id) {
                    case 7199:
                    case 7063:
                    case 7197: {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public final boolean isFlag256() {
        return this.hasSkill(256, false);
    }
    /**
     * True only when some active effect reports isStatus46 and the id is 7199, 7104 or 7063.
     */
    public final boolean hasEffectOfType(int effectId) {
        int i = 0;
        while (i < this.activeEffects.size()) {
            if (this.activeEffects.get(i).isStatus46()) {
                switch (effectId) {
                    case 7199:
                    case 7104:
                    case 7063: {
                        return true;
                    }
                }
            }
            ++i;
        }
        return false;
    }
    public final boolean isFlag257() {
        return this.hasSkill(257, false);
    }

    public final boolean isFlag258() {
        return this.hasSkill(258, false);
    }

    public final boolean isFlag259() {
        return this.hasSkill(259, false);
    }

    public final boolean isFlag260() {
        return this.hasSkill(260, false);
    }

    public final boolean isFlag251Forced() {
        return this.hasSkill(251, true);
    }

    public final boolean isFlag252Forced() {
        return this.hasSkill(252, true);
    }

    public final boolean isFlag254Forced() {
        return this.hasSkill(254, true);
    }

    public final boolean isFlag253Forced() {
        return this.hasSkill(253, true);
    }

    public final boolean hasUsableEffect() {
        // A positive stat 62 is enough by itself. Otherwise an effect that is isId7011 or
        // isSpecialId is required.
        if (GameManager.getInstance().getCharacter().getStat(62) <= 0) {
            for (int i = 0; i < this.activeEffects.size(); ++i) {
                if (this.activeEffects.get(i).isId7011()) {
                    return true;
                }
                if (!this.activeEffects.get(i).isSpecialId()) continue;
                return true;
            }
            return false;
        }
        return true;
    }

    public final boolean hasVisibleEffect() {
        for (int i = 0; i < this.activeEffects.size(); ++i) {
            if (!this.activeEffects.get(i).isId7011()) continue;
            return true;
        }
        return false;
    }

    public final Vector<ItemStats> getActiveItems() {
        return this.activeItems;
    }

    public final Vector<ItemStats> getPassiveItems() {
        return this.damageList;
    }
    public final boolean hasCriticalState() {
        for (int i = 0; i < this.activeEffects.size(); ++i) {
            // Both conditions must hold on the same effect: status 19 and base id 7067.
            if (!this.activeEffects.get(i).isStatus19() || this.activeEffects.get(i).getBaseId() != 7067) continue;
            return true;
        }
        return false;
    }

}
