package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceHolder;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.RenderableBase;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.connection.ConnectionManager;
import com.galnenia.iruna_alpha.craft.CraftManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.belrafen.irunaq.R;
import java.util.Vector;

/**
 * Singleton that owns five action slots; the constructor is private, so getInstance is the only
 * way to reach it.
 */
public final class ActionNotifier {
    private static ActionNotifier instance = new ActionNotifier();
    /**
     * Loops below use the literal 5, so resizing this array means changing them too.
     */
    private ActionSlot[] slots = new ActionSlot[5];
    public boolean active = false;
    private Vector activeItems = new Vector<>();
    private Vector damageList = new Vector<>();
    private Vector activeEffects = new Vector<>();
    private Vector actions = new Vector<>();
    private Vector cooldowns = new Vector<>();
    private Vector extraEffects = new Vector<>();

    private ActionNotifier() {
        for (int index = 0; index < 5; index++) {
            this.slots[index] = new ActionSlot(this);
        }
        this.active = false;
    }

    private void updateSlots() {
        for (int index = 0; index < 5; index++) {
            this.slots[index].update();
        }
    }

    /**
     * Moves back from end toward start by the summed bonus, scaled by (end - start) / total, and
     * never returns less than start. For example start 0, end 100, total 50 and a bonus of 10 give
     * 100 - 10 * 2 = 80.
     */
    private static int interpolatePosition(int start, int end, int unused, int total) {
        int pos = end - (int) ((ItemSender.getInstance().statBonus + CharacterManager.getInstance().getStatus().getValue(4)) * ((float) (end - start) / total));
        return pos >= start ? pos : start;
    }

    /**
     * Types outside 1 to 6 keep the default colour.
     */
    public static int getColor(int type, boolean dark) {
        int color = -986896;
        switch (type) {
            case 1:
                color = -61440;
                break;
            case 2:
                color = -15724289;
                break;
            case 3:
                color = -8193536;
                break;
            case 4:
                color = -24536;
                break;
            case 5:
                color = -10158081;
                break;
            case 6:
                color = -2621185;
                break;
        }
        if (!dark) {
            // Blend each channel toward a light base colour
            int red = ((color >>> 16 & 255) * 1 + 924) / 8;
            int green = ((color >>> 8 & 255) * 1 + 784) / 8;
            // Adding -16777216 sets alpha to 0xFF, because the red and green terms stay below
            // 2^24.
            color = ((color >>> 0 & 255) * 1 + 630) / 8 + ((red << 16) - 16777216 + (green << 8));
        }
        return color;
    }

    public static ActionNotifier getInstance() {
        return instance;
    }

    /**
     * Stops at the first command whose targetType matches; an empty list gives false.
     */
    private static Boolean containsType(CommandList list, int type) {
        Boolean result;
        for (Command command : (Vector<Command>) list.commands) {
            if (command.targetType == type) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    private static String formatMessage(String message) {
        R.string strings = ResourceHolder.strings;
        return String.format(ISFramework.getString(2131034962), message);
    }

    private static String formatCount(String name, int count) {
        R.string strings = ResourceHolder.strings;
        return String.format(ISFramework.getString(2131034958), Integer.valueOf(count), name);
    }

    /**
     * The arguments go into the format as (second, first), in reverse order.
     */
    private static String formatPair(String first, String second) {
        R.string strings = ResourceHolder.strings;
        return String.format(ISFramework.getString(2131034964), second, first);
    }

    private static String formatLabel(String prefix, String name, int count) {
        R.string strings = ResourceHolder.strings;
        return String.format(ISFramework.getString(2131034959), prefix, name, Integer.valueOf(count));
    }

    /**
     * Indices of 5 or more are ignored; a negative index throws ArrayIndexOutOfBoundsException.
     */
    private void setSlot(int index, boolean enabled, int first, int second, int third) {
        if (index < 5) {
            this.slots[index].enabled = true;
            this.slots[index].first = first;
            this.slots[index].second = second;
            this.slots[index].third = third;
        }
    }

    /**
     * list.duration holds the acting character's id. totalCommands is 1 only when that actor is
     * the local ItemSender, and commandIterator is 1 only for a party member. These flags pick the
     * message and popup style below.
     */
    private static void showResult(ItemInfo itemInfo, CommandList list) {
        int commandIterator;
        int totalCommands;
        RenderableBase target;
        if (list.duration == ItemSender.getInstance().getId()) {
            target = ItemSender.getInstance();
            commandIterator = 0;
            totalCommands = 1;
        } else {
            target = CraftManager.getInstance().find(list.duration);
            if (target == null) {
                // An actor that CraftManager cannot find produces no effect at all.
                return;
            }
            if (list.commands.size() > 0) {
                if (((Command) list.commands.get(0)).targetType == 1) {
                    ConnectionManager.getInstance().findById(((Command) list.commands.get(0)).targetId);
                } else if (((Command) list.commands.get(0)).targetType == 0) {
                    if (((Command) list.commands.get(0)).targetId == ItemSender.getInstance().getId()) {
                        ItemSender.getInstance();
                    } else {
                        CraftManager.getInstance().find(((Command) list.commands.get(0)).targetId);
                    }
                }
            }
            if (PartyManager.getInstance().getParty().findMember(list.duration) != null) {
                commandIterator = 1;
                totalCommands = 0;
            } else {
                commandIterator = 0;
                totalCommands = 0;
            }
        }
        // With no commands the effect plays from the actor back onto itself.
        if (list.commands.size() == 0) {
            ActionDispatcher.getInstance().play(itemInfo.effectId, 2, 2, target.getPosition(), target.getPosition(), 700.0f);
            switch (list.tag) {
                case 27046:
                    // This message appears only for the local actor.
                    if (totalCommands != 0) {
                        MessageManager manager = MessageManager.getInstance();
                        R.string strings = ResourceHolder.strings;
                        manager.add(8, 0, ISFramework.getString(2131035621), 0);
                    }
                    break;
            }
        } else {
            // Target type 0 is looked up by id among local characters, type 1 through
            // ConnectionManager, and any other type is skipped.
            for (int start = 0; start < list.commands.size(); start++) {
                RenderableBase character;
                if (((Command) list.commands.get(start)).targetType == 0) {
                    if (((Command) list.commands.get(start)).targetId == ItemSender.getInstance().getId()) {
                        character = ItemSender.getInstance();
                    } else {
                        character = CraftManager.getInstance().find(((Command) list.commands.get(start)).targetId);
                        if (PartyManager.getInstance().getParty().findMember(((Command) list.commands.get(start)).targetId) != null) {
                        }
                    }
                } else if (((Command) list.commands.get(start)).targetType != 1) {
                    continue;
                } else {
                    character = ConnectionManager.getInstance().findById(((Command) list.commands.get(start)).targetId);
                }
                if (character != null) {
                    int duration;
                    // Without a projectile effect the popup uses a 200 ms duration. Otherwise it
                    // uses 700, the same value passed to play.
                    if (itemInfo.effectId == 0) {
                        duration = 200;
                    } else {
                        int repeat = 3;
                        if (itemInfo.skillId == 27076) {
                            repeat = 2;
                        }
                        ActionDispatcher.getInstance().play(itemInfo.effectId, 2, repeat, target.getPosition(), character.getPosition(), 700.0f);
                        duration = 700;
                    }
                    if (totalCommands != 0) {
                        // Dividing by 2^20 - 1 instead of 2^20 still yields bits 20 to 23, because
                        // the remainder stays below 1 for values up to 15. For example 0x600000 /
                        // 1048575 = 6. The same holds for kind and bits 24 to 27.
                        int category = (itemInfo.flags & 15728640) / 1048575;
                        int kind = (itemInfo.flags & 251658240) / 16777215;
                        String format = "";
                        int color = -1;
                        switch (kind) {
                            case 1:
                                switch (category) {
                                    case 0:
                                    case 6:
                                        R.string strings = ResourceHolder.strings;
                                        format = ISFramework.getString(2131035079);
                                        break;
                                    case 1:
                                    case 7:
                                        R.string strings2 = ResourceHolder.strings;
                                        format = ISFramework.getString(2131035080);
                                        break;
                                }
                                break;
                            case 2:
                                switch (category) {
                                    case 5:
                                        R.string strings3 = ResourceHolder.strings;
                                        format = ISFramework.getString(2131035439);
                                        break;
                                }
                                break;
                            case 4:
                                switch (category) {
                                    case 0:
                                    case 6:
                                        R.string strings4 = ResourceHolder.strings;
                                        format = ISFramework.getString(2131035082);
                                        break;
                                    case 1:
                                    case 7:
                                        R.string strings5 = ResourceHolder.strings;
                                        format = ISFramework.getString(2131035081);
                                        break;
                                }
                                break;
                        }
                        // This skill replaces the message with a coloured popup only.
                        if (itemInfo.skillId == 27168) {
                            format = "";
                            color = -16711936;
                        }
                        // An empty format skips the message line, but the popup below is still
                        // shown.
                        if (format.length() > 0) {
                            MessageManager.getInstance().add(10, 0, String.format(format, Integer.valueOf(((Command) list.commands.get(start)).amount)), 0);
                        }
                        EffectPlayer.show(character.getPosition(), color, ((Command) list.commands.get(start)).amount, duration, (byte) 1);
                    } else if (commandIterator != 0) {
                        EffectPlayer.show(character.getPosition(), -1, ((Command) list.commands.get(start)).amount, duration, (byte) 2);
                    } else {
                        EffectPlayer.show(character.getPosition(), -1, ((Command) list.commands.get(start)).amount, duration, (byte) 15);
                    }
                }
            }
        }
    }

    private static void showMessage(String message, int value, boolean show) {
        if (show) {
            MessageManager.getInstance().add(10, 0, message, value);
        }
    }

    /**
     * True for the first or last of count indices; with count 0 only 0 matches.
     */
    public static boolean isEdgeIndex(ItemStats item, int count) {
        return item.getHp() == 0 || item.getHp() == count - 1;
    }
}
