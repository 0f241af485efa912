package com.galnenia.iruna_alpha.battle;
import java.util.Vector;

import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.effect.ActionDispatcher;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;

public final class ActionNotifier {
    public boolean enabled = false;
    /**
     * Entries in all three lists are cast to Task in update, so adding any other type makes update
     * throw ClassCastException.
     */
    private Vector activeEffects = new Vector<>();
    private Vector actions = new Vector<>();
    private Vector cooldowns = new Vector<>();

    /**
     * Returns the value for the given scheme and level, adjusted by the
     * status bonuses 34 (increase) and 106 (reduction). Unknown schemes give 0.
     */
    public final int calcValue(int _schemeId, int _level) {
        // The result is floored at 1 for any scheme whose value is nonzero. A formula that goes
        // negative, such as 7043 at level 6 (44 - 48 = -4), returns 1, and only an exact 0 returns
        // 0.
        int result = 1;
        // Schemes 7072, 7076, 7247 and 7264 keep this default of 100. So does 7064 when no item
        // 9299 is held, and 7265 when getStatAx() returns 7265.
        int value = 100;

        switch (_schemeId) {
        case 1001:
            value = 24 + _level * 24;
            break;

        case 1002:
            value = 240 + _level * 140;
            break;

        case 2001:
            value = 24 + _level * 24;
            break;

        case 2002:
            value = 290 + _level * 120;
            break;

        case 3001:
            value = 24 + _level * 16;
            break;

        case 3002:
            value = 200 + _level * 110;
            break;

        case 4001:
            value = 32 + _level * 32;
            break;

        case 4002:
            value = 300 + _level * 200;
            break;

        case 5001:
            // At level 0 this gives 0, as does 6001, so the method returns 0 for both.
            value = 18 * _level;
            break;

        case 5002:
            value = 30 + _level * 30;
            break;

        case 5003:
            value = 120 + _level * 120;
            break;

        case 5004:
            value = 64 + _level * 64;
            break;

        case 5005:
            value = 56 + _level * 8;
            break;

        case 5006:
            value = 260 + _level * 60;
            break;

        case 5007:
            value = 120;
            break;

        case 6001:
            value = 36 * _level;
            break;

        case 6002:
            value = 40 * _level + 40;
            break;

        case 6003:
            value = 64 + _level * 64;
            break;

        case 7011:
            value = 150;
            break;

        case 7012:
            value = 80 + _level * 20;
            break;

        case 7013:
            value = 12 + _level * 12;
            break;

        case 7014:
            value = 28 + _level * 28;
            break;

        case 7019:
            value = 24 + _level * 64;
            break;

        case 7021:
            value = 16 + _level * 16;
            break;

        case 7023:
            value = 24 + _level * 32;
            break;

        case 7025:
            value = 24 + _level * 24;
            break;

        case 7026:
            value = 24 + _level * 64;
            break;

        case 7030:
            value = 24 + _level * 64;
            break;

        case 7033:
            value = 360 + _level * 120;
            break;

        case 7035:
            value = 24 + _level * 64;
            break;

        case 7037:
            value = 240 + _level * 240;
            break;

        case 7038:
            value = ItemSender.getInstance().getStatA() * 20 / 100;
            break;

        case 7039:
            value = 42 + _level * 42;
            break;

        case 7041:
            value = 16 + _level * 16;
            break;

        case 7043:
            value = 44 - _level * 8;
            break;

        case 7044:
            value = 39 + _level * 13;
            break;

        case 7045:
            value = 112 + _level * 16;
            break;

        case 7046:
            value = 24 + _level * 24;
            break;

        case 7047:
            value = 60 + _level * 40;
            break;

        case 7048:
            value = 36 + _level * 12;
            break;

        case 7049:
            value = ItemSender.getInstance().getStatP();
            // Clamping to at least 1 keeps this scheme out of the zero branch. The final result is
            // read from getStatP() again, not from this value.
            if (value <= 1) {
                value = 1;
            }
            break;

        case 7051:
            value = 160 + _level * 160;
            break;

        case 7052:
            value = ItemSender.getInstance().getStatE() + 744;
            break;

        case 7054:
            value = 64 + _level * 64;
            break;

        case 7055:
            value = 128 + _level * 128;
            break;

        case 7057:
            value = 315 + _level * 45;
            break;

        case 7058:
            value = 30 + _level * 20;
            break;

        case 7059:
            value =
                    70
                    + _level
                    * 30
                    + (ItemSender.getInstance().getStatA() * 5 / 100);
            break;

        case 7062:
            value = 6 + _level * 6;
            break;

        case 7063:
            value = 270 + _level * 30;
            break;

        case 7064:
            if (Inventory.getInstance().countItem(9299) > 0) {
                value = 1;
            }
            break;

        case 7066:
            value = 42;
            break;

        case 7067:
            value = 60 + _level * 40;
            break;

        case 7068:
            value = 120;
            break;

        case 7070:
            value = 50;
            break;

        case 7072:
        case 7076:
        case 7247:
        case 7264:
            break;

        case 7073:
            value = 1000;
            break;

        case 7074:
            value = 32 + _level * 32;
            break;

        case 7075:
            value = 160;
            break;

        case 7077:
            value = 32 + _level * 52;
            break;

        case 7079:
            value = 70 + _level * 30;
            break;

        case 7081:
            value = 10;
            break;

        case 7082:
            value = 50 + _level * 50;
            break;

        case 7083:
            value = 12;
            break;

        case 7084:
            value = 64;
            break;

        case 7085:
            value = 0;
            break;

        case 7087:
            value = 125;
            break;

        case 7090:
            value = ItemSender.getInstance().getStatA() / 20 + 400;
            break;

        case 7092:
            if (MapInfo.getInstance().getMapId() == ItemSender.getInstance().getStatW()) {
                value = 100 + ItemSender.getInstance().getStatA() * 20 / 100;
            } else {
                value = 200 + ItemSender.getInstance().getStatA() * 10 / 100;
            }
            break;

        case 7094:
            value = ItemSender.getInstance().getStatA() / 20 + 128;
            break;

        case 7096:
            value = 1;
            break;

        case 7099:
            value = 300;
            break;

        case 7102:
            value = 16 + _level * 16;
            break;

        case 7103:
            value = 50 + _level * 30;
            break;

        case 7104:
            value = 1;
            break;

        case 7105:
            value = 48 + _level * 16;
            break;

        case 7106:
            value = 30 + _level * 20;
            break;

        case 7132:
            value = 16 + _level * 16;
            break;

        case 7133:
            value = 64 + _level * 64;
            break;

        case 7134:
            value = 32 + _level * 32;
            break;

        case 7135:
            value = 32 + _level * 64;
            break;

        case 7136:
            value = 12 + _level * 12;
            break;

        case 7191:
            value = 30;
            break;

        case 7192:
            value = 200;
            break;
        case 7193:
            value = 200;
            break;
        case 7194:
            value = 200;
            break;
        case 7195:
            value = 200;
            break;
        case 7196:
            value = 200;
            break;

        case 7197:
            value = 80 + _level * 80;
            break;

        case 7198:
            value = 24 + _level * 24;
            break;

        case 7199:
            value = 192 + _level * 32;
            break;

        case 7200:
            value = 1200;
            break;

        case 7202:
            value = 200;
            break;
        case 7203:
            value = 200;
            break;

        case 7205:
            value = 24;
            break;

        case 7206:
            value = 120;
            break;

        case 7207:
            value = 1;
            break;

        case 7208:
            value = 50;
            break;

        case 7209:
            value = 96;
            break;

        case 7210:
            value = 32;
            break;

        case 7211:
            value = 10;
            break;

        case 7212:
            value = 0;
            break;

        case 7213:
            // A stat of exactly 513 returns 0, and any higher stat returns 1 because of the floor.
            value = 513 - ItemSender.getInstance().getStatC();
            break;

        case 7214:
            value = 12;
            break;

        case 7217:
            value = 32 + _level * 32;
            break;

        case 7218:
            value = 32 + _level * 32;
            break;

        case 7220:
            value = ItemSender.getInstance().getStatA() / 4;
            break;

        case 7221:
            value = ItemSender.getInstance().getStatE() + 500;
            break;

        case 7222:
            value = 300;
            break;

        case 7223:
            value = 1000;
            break;

        case 7224:
            value = 200;
            break;

        case 7227:
            value = 200;
            break;

        case 7244:
            value = 12;
            break;
        case 7245:
            value = 16;
            break;
        case 7246:
            value = 50;
            break;
        case 7248:
            value = 82;
            break;
        case 7249:
            value = 164;
            break;
        case 7250:
            value = 16;
            break;
        case 7251:
            value = 8;
            break;
        case 7252:
            value = 72;
            break;
        case 7253:
            value = 8;
            break;

        case 7265:
            if (ItemSender.getInstance().getStatAx() != 7265) {
                value = 1000;
            }
            break;

        case 7501:
            value = _level * 12;
            break;

        case 9001:
            value = 1;
            break;

        case 9002:
            value = 10 + _level * 20;
            break;

        case 9003:
            value = 2 + _level * 2;
            break;

        case 9004:
            value = 12 + _level * 12;
            break;

        case 9005:
            value = 24 + _level * 24;
            break;

        case 9006:
            value = 16 + _level * 16;
            break;

        case 9007:
            // This reaches exactly 0 at level 5, so the method returns 0. From level 6 the value
            // is negative and the method returns 1. Scheme 9014 does the same at level 8 and above
            // level 8.
            value = 80 - _level * 16;
            break;

        case 9008:
            value = 64 + _level * 64;
            break;

        case 9009:
            value = 24 + _level * 24;
            break;

        case 9010:
            value = 32 + _level * 32;
            break;

        case 9011:
            value = 32 + _level * 32;
            break;

        case 9012:
            value = 64 + _level * 32;
            break;

        case 9013:
            value = 32 + _level * 16;
            break;

        case 9014:
            value = 128 - _level * 16;
            break;

        case 9016:
            value = ItemSender.getInstance().getStatA() / 10;
            break;

        default:
            value = 0;
            break;
        }

        if (value != 0) {
            // 보정값 추가

            int checkAbs = CharacterManager.getInstance().getStatus().getStatBonus(34);
            int checkRed = CharacterManager.getInstance().getStatus().getStatBonus(106);

            // The increase is applied before the reduction, and each step truncates. For example,
            // 100 with +20 and -10 becomes 120, then 120 - 12 = 108, not 110.
            if (checkAbs != 0)
                value = value + value * checkAbs / 100;
            if (checkRed != 0)
                value = value - value * checkRed / 100;

            switch (_schemeId) {
            // Both bonuses are ignored for this scheme. It returns getStatP() when that is above
            // 1, otherwise 1.
            case 7049: {
                int statP = ItemSender.getInstance().getStatP();
                if (statP > 1)
                    result = statP;
                return result;
            }

            case 7068:
                // Halving comes after the floor of 1, so a value of 0 or less here returns 0 when
                // item 10458 is held. The base 120 with no bonuses returns 60 with the item and
                // 120 without it.
                if (value > 0)
                    result = value;
                if (Inventory.getInstance().getItems(10458).size() > 0)
                    result /= 2;
                return result;

            case 7210:
                // This is added after the bonuses, so they do not scale it. For example, 32 with
                // getStatA() of 250 gives 32 + 250 / 50 = 37.
                value += (ItemSender.getInstance().getStatA() / 50);
                break;

            default:
                break;
            }
            if (value > 0)
                result = value;
        } else {
            result = 0;
        }
        return result;
    }

    public final void update(int _time) {
        // No timer is advanced while isLoaded() reports true.
        if (CharacterManager.getInstance().isLoaded()) {
            return;
        }

        boolean refreshStat = false;
        for (int i = 0; i < activeEffects.size(); ++i) {
            ((Task) activeEffects.get(i)).reduceTime(_time);

            if (((Task) activeEffects.get(i)).timeMs < 0L) {
                // Expired 7011 effects are left as they are rather than reset to 0. Their expiry
                // only triggers the stat refresh.
                if (((Task) activeEffects.get(i)).isId7011()) {
                    refreshStat = true;
                } else {
                    ((Task) activeEffects.get(i)).resetTime(0);
                }
            }
        }
        // The refresh runs once per update, however many 7011 effects expired in it.
        if (refreshStat) {
            CharacterManager.getInstance().refresh();
        }
        for (int i = 0; i < actions.size(); ++i) {
            ((Task) actions.get(i)).reduceTime(_time);

            // An action reset in this update skips the code 252 check until the next update.
            if (((Task) actions.get(i)).getSeconds() < 0 ) {
                ((Task) actions.get(i)).resetTime(0);
            } else {
                if(((Task) actions.get(i)).getCode() == 252 && ((Task) actions.get(i)).crossesBoundary(3000,
                        _time)) {
                    ActionDispatcher.getInstance().dispatch(7006, 9, 1,
                            ItemSender.getInstance().getStatY(),
                            ItemSender.getInstance().getStatY(), 0f);
                }
            }
        }
        // Cooldowns are only clamped to 0 here. Their time is not reduced by this method.
        for (int i = 0; i < cooldowns.size(); ++i) {
            if (((Task) cooldowns.get(i)).getSeconds() < 0) {
                ((Task) cooldowns.get(i)).resetTime(0);
            }
        }
    }
}
