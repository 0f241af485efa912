package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.avatar.AnimationState;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;
import com.galnenia.iruna_alpha.avatar.RenderableBase;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.game.CharacterManager;
import com.galnenia.iruna_alpha.input.Cursor;
import java.util.Vector;

public final class ActionNotifier {
    
    /**
     * Created at class load, so the static isBelowLimit can always reach it.
     */
    private static ActionNotifier instance = new ActionNotifier();
    public boolean active = false;
    private Vector activeItems = new Vector();
    private Vector activeEffects = new Vector();
    private Vector actions = new Vector();
    
    private boolean showHitAction(ItemStats item, boolean isHit, boolean isNew, RenderableBase owner, RenderableBase target, int go, int level, int stat, int isFlag, boolean isSwitch, int isValue) {
        StringBuffer message = new StringBuffer(30);
        // The number style is 1 on a hit, 2 for a new use that missed, and 15 otherwise. In the
        // last case no summary text is built.
        int hitType = isNew ? 2 : 15;
        
        if (isHit) {
            hitType = 1;
            // The hit counter is shown only when level is 0 with go 0, or level is non-zero with
            // go 1.
            if (level == 0 && go == 0 || level != 0 && go == 1) {
                MessageManager.getInstance().addMessage(10, 0, isFlag + " HIT", isValue);
            }
            message.append(String.format(ISFramework.getResourceString(2131034958), new Object[] { Integer.valueOf(stat), target.getName() }));
        } else if (isNew) {
            hitType = 2;
            showMessage(formatStatusUse(owner.getName(), item.getName()).toString(), isValue, isSwitch);
            message.append(String.format(ISFramework.getResourceString(2131034959), new Object[] { owner.getName(), target.getName(), Integer.valueOf(stat) }));
        }
        // The cap applies only to the damage numbers. The "HIT" text above was already built from
        // the uncapped count, so it can read higher than 10.
        if (isFlag > 10) {
            isFlag = 10;
        }
        // The first number appears 400 ms before isValue. For example, with isValue 1000 and 3
        // hits, numbers show at 600, 800 and 1000, and the summary is posted at 1200.
        int waitTime = isValue - 400;
        
        // spread the total over the hits, one every 200 ms
        for (int j = 0; j < isFlag; ++j) {
            // Each hit shows the remaining total divided by the hits left, so the last hit takes
            // the rounding remainder and the shown numbers add up to stat exactly. For example, 10
            // over 3 hits gives 3, 3 and 4. With zero or negative hits, no numbers are shown.
            int msg = stat / (isFlag - j);
            
            EffectPlayer.showDamage(target.getPosition(), -1, msg, waitTime, (byte)hitType);
            stat -= msg;
            waitTime += 200;
        }
        // The summary is posted only if one of the branches above wrote text into it.
        if (message.length() != 0) {
            MessageManager.getInstance().addMessage(10, 0, message.toString(), waitTime);
        }
        // Unlike showSimpleAction, this always returns the player to state 0 after queuing the
        // display.
        CharacterManager.getInstance().getPlayer().setState(0);
        return false;
    }
    
    private boolean showSimpleAction(ItemStats item, boolean isHit, boolean isNew, RenderableBase attacker, RenderableBase target, int power, int count, boolean isSwitch, int isValue) {
        StringBuffer message = new StringBuffer(30);
        int hitType = isNew ? 2 : 15;
        
        if (isHit) {
            hitType = 1;
            String hitCount = (count > 1) ? "HITS" : "HIT";
            
            MessageManager.getInstance().addMessage(10, 0, item.getName() + "!! " + count + hitCount, isValue);
            message.append(String.format(ISFramework.getResourceString(2131034958), new Object[] { Integer.valueOf(power), target.getName() }));
        } else if (isNew) {
            hitType = 2;
            showMessage(formatStatusUse(attacker.getName(), item.getName()).toString(), isValue, isSwitch);
            message.append(String.format(ISFramework.getResourceString(2131034959), new Object[] { attacker.getName(), target.getName(), Integer.valueOf(power) }));
        }
        int waitTime = isValue - 400;
        
        // The count is not capped here, unlike in showHitAction.
        for (int j = 0; j < count; ++j) {
            int msg = power / (count - j);
            
            EffectPlayer.showDamage(target.getPosition(), -1, msg, waitTime, (byte)hitType);
            power -= msg;
            waitTime += 200;
        }
        if (message.length() != 0) {
            MessageManager.getInstance().addMessage(10, 0, message.toString(), waitTime);
        }
        return false;
    }
    
    /**
     * Skills not listed give 0.
     */
    public static int getTargetType(int skill) {
        byte type = 0;
        
        switch (skill) {
            case 7046:
            case 7052:
            case 7085:
            case 7099:
            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7201:
            case 7202:
            case 7203:
            case 7217:
            case 7218:
            case 9007:
            case 9008:
            case 9012:
            case 9014:
                type = 2;
                break;
                
            case 7249:
                type = 1;
                break;
        }
        return type;
    }
    
    private static int scaleByStat(int min, int max) {
        int stat = ItemSender.getInstance().baseStat + CharacterManager.getInstance().getPlayer().getStatBonus(4);
        int range = max - min;
        // The stat removes up to stat/256 of the range from max. For example, min 100, max 300 and
        // stat 64 give 300 - 50 = 250. A stat of 256 or more is held at min.
        int reduction = (int)((float) stat * range / 256.0f);
        int result = max - reduction;
        
        return Math.max(result, min);
    }
    
    private static String formatSkillName(String name) {
        return String.format(ISFramework.getResourceString(2131034966), new Object[] { name });
    }
    
    private static String formatSkillLevel(String name, int level) {
        return String.format(ISFramework.getResourceString(2131034968), new Object[] { name, Integer.valueOf(level) });
    }
    
    private static String formatSkillUse(String name, String by) {
        return String.format(ISFramework.getResourceString(2131034965), new Object[] { by, name });
    }
    
    private boolean hasSkill(int skill, boolean checkAll) {
        // When checkAll is false, the queue is searched only if the cursor is inactive or the
        // player is offline, and also only if the player is offline or in a mode other than 1.
        // Otherwise the result is false even if the skill is queued.
        if (checkAll || (!Cursor.getInstance().isActive() || !CharacterManager.getInstance().isOnline()) && (!CharacterManager.getInstance().isOnline() || CharacterManager.getInstance().getMode() != 1)) {
            for (int i = 0; i < actions.size(); ++i) {
                if (((Task) actions.get(i)).getSkillId() == skill) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static String formatStatusName(String name) {
        return String.format(ISFramework.getResourceString(2131034967), new Object[] { name });
    }
    
    private static String formatStatusValue(String name, int value) {
        return String.format(ISFramework.getResourceString(2131034969), new Object[] { name, Integer.valueOf(value) });
    }
    
    private static String formatStatusUse(String name, String action) {
        return String.format(ISFramework.getResourceString(2131034961), new Object[] { name, action });
    }
    
    private static String formatStatusEnd(String name) {
        return String.format(ISFramework.getResourceString(2131034970), new Object[] { name });
    }
    
    public static boolean isBelowLimit(int count) {
        // The threshold is twice count, plus one unless isFlag252 holds. For example, count 5
        // needs fewer than 10 or 11 action points.
        int hpThreshold = instance.isFlag252() ? count + count : count + count + 1;
        
        return CharacterManager.getInstance().getPlayer().getActionPoints() < hpThreshold;
    }
    
    /**
     * MP equal to a threshold also blocks the skill. For example, skill 7099 with max MP 400 needs
     * MP above 120. Skills not listed are always usable.
     */
    public static Boolean isSkillUsable(int skill) {
        switch (skill) {
            case 7081: {
                short sp = ItemSender.getInstance().getSp();
                int bonus = ItemSender.getInstance().getMaxMp();
                
                if (ItemSender.getInstance().getMp() <= sp + 44 + bonus / 100) {
                    return Boolean.valueOf(false);
                }
                
                break;
            }
            
            case 7099: {
                int mp = ItemSender.getInstance().getMaxMp();
                
                if (ItemSender.getInstance().getMp() <= 100 + mp / 20) {
                    return Boolean.valueOf(false);
                }
                
                break;
            }
            
            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7202:
            case 7203: {
                int mp = ItemSender.getInstance().getMaxMp();
                
                if (ItemSender.getInstance().getMp() <= mp / 10) {
                    return Boolean.valueOf(false);
                }
                
                break;
            }
            
            case 7208: {
                int mp = ItemSender.getInstance().getMaxMp();
                
                if (ItemSender.getInstance().getMp() <= mp / 20) {
                    return Boolean.valueOf(false);
                }
                
                break;
            }
            
            case 7200: {
                // This MP check applies only when the current target is the player's own id.
                if (MapInfo.getInstance().getTargetId() == ItemSender.getInstance().getId() && ItemSender.getInstance().getMp() <= ItemSender.getInstance().getMaxMp() / 2) {
                    return Boolean.valueOf(false);
                }
                break;
            }
        }
        return Boolean.valueOf(true);
    }
    
    /**
     * The enum ordinal is returned, so reordering AnimationState changes these values.
     */
    public static int getActionType(int skill) {
        switch (skill) {
            case 7012:
            case 7013:
            case 7014:
            case 7021:
            case 7039:
            case 7047:
            case 7049:
            case 7058:
            case 7066:
            case 7068:
            case 7073:
            case 7074:
            case 7077:
            case 7081:
            case 7082:
            case 7083:
            case 7087:
            case 7102:
            case 7104:
            case 7198:
            case 7244:
            case 7250:
            case 7252:
            case 7253:
            case 7264:
            case 9004:
            case 9006:
            case 9009:
            case 9013:
            case 20000:
            case 20001:
                return AnimationState.CRITICAL1.ordinal();
                
            case 7210:
                return AnimationState.ATTACK.ordinal();
        }
        return AnimationState.USE_SKILL.ordinal();
    }
    
    /**
     * Only the listed skills are non-cancelable.
     */
    public static Boolean isCancelable(int skill) {
        switch (skill) {
            case 7035:
            case 7037:
            case 7038:
            case 7043:
            case 7045:
            case 7052:
            case 7054:
            case 7063:
            case 7067:
            case 7072:
            case 7092:
            case 7094:
            case 7096:
            case 7099:
            case 7103:
            case 7105:
            case 7136:
            case 7191:
            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7197:
            case 7199:
            case 7200:
            case 7202:
            case 7203:
            case 7205:
            case 7206:
            case 7208:
            case 7209:
            case 7213:
            case 7214:
            case 9005:
                return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }
    
    private static int calcCooldown(int baseCooldown) {
        // The net cut works out to base * bonus / 200, truncated. For example, base 30 and bonus
        // 20 give 30000 / 10000 = 3, so 27 becomes 2700.
        int reduction = CharacterManager.getInstance().getPlayer().getStatBonus(42) * baseCooldown * 50;
        
        // With no bonus, the floor of 10 below is skipped, so a base under 10 is returned
        // unchanged, times 100.
        if (reduction == 0) {
            return baseCooldown * 100;
        }
        int finalCooldown = baseCooldown - reduction / 100 / 100;
        int reducedCooldown = Math.max(finalCooldown, 10);
        
        return reducedCooldown * 100;
    }
    
    /**
     * The listed ids return false, and every other id returns true.
     */
    private static boolean isPassiveSkill(int status) {
        switch (status) {
            case 1003:
            case 2003:
            case 3003:
            case 4003:
            case 7065:
            case 7097:
            case 7225:
                return false;
        }
        return true;
    }

    /**
     * A match needs both the status flag and the base id. The same base id with another status
     * does not count.
     */
    public final boolean hasEffect7082() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (((Task) activeEffects.get(i)).isStatus39() && ((Task) activeEffects.get(i)).getBaseId() == 7082) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7078() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (((Task) activeEffects.get(i)).isStatus54() && ((Task) activeEffects.get(i)).getBaseId() == 7078) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7049() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (((Task) activeEffects.get(i)).isStatus54() && ((Task) activeEffects.get(i)).getBaseId() == 7049) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7214() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (((Task) activeEffects.get(i)).isStatus1() && ((Task) activeEffects.get(i)).getBaseId() == 7214) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7096() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (((Task) activeEffects.get(i)).isStatus58() && ((Task) activeEffects.get(i)).getBaseId() == 7096) {
                return true;
            }
        }
        return false;
    }
}
