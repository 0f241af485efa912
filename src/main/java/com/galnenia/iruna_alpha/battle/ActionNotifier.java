/*
 * Turns skill and action results into the battle display, and keeps the player's timed effect
 * lists. handlePacket is the entry point. It primes the five ActionSlot entries from the packet,
 * then routes each command to showResult, showAction, showHitAction or showSimpleAction. Those
 * methods queue MessageManager lines, EffectPlayer numbers and ActionDispatcher or
 * AnimationManager effects. The boolean the show methods return is passed into the next call, so a
 * use line appears once per packet. enqueueSorted, post and update maintain the effect, action and
 * cooldown vectors, while calcValue, computeDelay and computeAmount derive skill numbers from the
 * same character stats.
 */
package com.galnenia.iruna_alpha.battle;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.SkillMenu;
import com.galnenia.iruna_alpha.Menu.StatusMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.animation.AnimationManager;
import com.galnenia.iruna_alpha.avatar.AnimationState;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;
import com.galnenia.iruna_alpha.avatar.OtherPlayer;
import com.galnenia.iruna_alpha.avatar.RenderableBase;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.geometry.EffectType;
import com.galnenia.iruna_alpha.unit.ConnectionManager;
import com.galnenia.iruna_alpha.unit.Unit;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.galnenia.iruna_alpha.world.Cursor;

/**
 * All state lives on the single shared instance: the slots, the active flag and the six vectors
 * declared near the end. Static helpers such as isBelowLimit reach it through instance rather than
 * through a parameter.
 */
public class ActionNotifier {
    /**
     * Created when the class loads, so getInstance never returns null and construction needs no
     * locking.
     */
    private static ActionNotifier instance = new ActionNotifier();
    /**
     * Scratch values carried from handlePacket into showAction for the current packet. Slot 0
     * holds an item-id override, a mode, a value and a command tag. Slots 1 and 2 hold extra
     * values for 7136 and 7198 packets. There are always exactly five entries, all filled by the
     * constructor.
     */
    private ActionSlot[] slots = new ActionSlot[5];
    /**
     * Public flag, false after construction. Within this class it is only ever raised, by the 7133
     * source branch of showAction when slot 0 carries value 0 outside mode 2.
     */
    public boolean active = false;

    /**
     * Fills all five slots before any use, so updateSlots, setSlot and the direct slots[0] reads
     * in showAction never meet a null entry. Each slot is handed this notifier.
     */
    private ActionNotifier() {
        for (int index = 0; index < 5; index++) {
            this.slots[index] = new ActionSlot(this);
        }
        this.active = false;
    }

    /**
     * Runs once at the start of every handlePacket call, before the tag switch there writes fresh
     * values. Whatever ActionSlot.update does therefore happens before the new packet's values
     * land, never after.
     */
    private void updateSlots() {
        for (int index = 0; index < 5; index++) {
            this.slots[index].update();
        }
    }

    /**
     * Lowers end toward start by (strength + stat 4) times the step (end - start) / total, then
     * clamps at start. Example: start 10, end 30, total 250 and a combined stat of 125 give 30 -
     * (int)(125 * 0.08) = 20. A combined stat of 300 gives 30 - 24 = 6, which the clamp lifts to
     * 10. computeDelay uses it for several cast delays.
     */
    private static int interpolatePosition(int start, int end, int unused, int total) {
        int pos = end - (int) ((ItemSender.getInstance().strength + CharacterManager.getInstance().getStats().getValue(4)) * ((float) (end - start) / total));
        return pos >= start ? pos : start;
    }

    /**
     * Maps a type from 1 to 6 to its own fixed ARGB value; any other type keeps the default. All
     * the constants are negative because their alpha byte is set. With dark false, the chosen
     * colour is lightened channel by channel before it is returned.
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
            // Each channel becomes (channel + constant) / 8, which keeps it well below 255. A red
            // channel of 255 gives (255 + 924) / 8 = 147, and a blue channel of 0 gives 630 / 8 =
            // 78. Adding -16777216, which is 0xFF000000, puts back a fully opaque alpha byte while
            // the shifted channels are reassembled.
            color = ((color >>> 0 & 255) * 1 + 630) / 8 + ((red << 16) - 16777216 + (green << 8));
        }
        return color;
    }

    public static ActionNotifier getInstance() {
        return instance;
    }

    /**
     * Linear scan of the packet's commands that stops at the first one of the given type; an empty
     * list yields false. handlePacket uses it to look for type 7 commands, which select the
     * critical wording and colour, and for type 6 commands, which suppress the closing animation.
     */
    private static Boolean containsType(CommandList list, int type) {
        Boolean result;
        for (Command command : (Vector<Command>) list.commands) {
            if (command.type == type) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Wraps a skill name in the 'uses skill' format. Most source branches of showAction pass the
     * result to showMessage as the first line of an action.
     */
    private static String formatMessage(String message) {
        return String.format(ISFramework.getString(R.string.format_skill_use_skill_exclamation), message);
    }

    /**
     * The format string takes the count first and the name second, so the arguments are reordered
     * here. Callers pass the target's name and the damage amount.
     */
    private static String formatCount(String name, int count) {
        return String.format(ISFramework.getString(R.string.format_skill_give_damage), Integer.valueOf(count), name);
    }

    /**
     * Reverses its arguments: the format receives second, then first. Callers pass the skill name
     * as first and the target's name as second, so the output names the target before the skill.
     */
    private static String formatPair(String first, String second) {
        return String.format(ISFramework.getString(R.string.format_skill_cast_on), second, first);
    }

    /**
     * Feeds the format prefix, name and count in that order. showAction passes the caster's name,
     * the target's name and the amount.
     */
    private static String formatLabel(String prefix, String name, int count) {
        return String.format(ISFramework.getString(R.string.format_skill_give_damage_to_from), prefix, name, Integer.valueOf(count));
    }

    /**
     * Indexes of 5 and above are ignored without error. handlePacket calls it only with 0, 1 and
     * 2, and only after updateSlots has run for the packet.
     */
    private void setSlot(int index, boolean enabled, int first, int second, int third) {
        if (index < 5) {
            this.slots[index].enabled = enabled;
            this.slots[index].itemId = first;
            this.slots[index].mode = second;
            this.slots[index].value = third;
        }
    }

    /**
     * Handles packets whose tag is 27004 or higher. list.duration is the caster id: the local
     * player, another known player, or else nothing is shown. The two int locals act as flags for
     * the rest of the method. totalCommands is 1 only when the player cast; commandIterator is 1
     * only when another party member cast; both stay 0 for anyone else.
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
            target = CraftManager.getInstance().findPlayer(list.duration);
            if (target == null) {
                // Without a caster there is no position for the effects below, so the whole packet
                // is dropped.
                return;
            }
            if (list.commands.size() > 0) {
                if (((Command) list.commands.get(0)).type == 1) {
                    ConnectionManager.getInstance().findMonster(((Command) list.commands.get(0)).targetId);
                } else if (((Command) list.commands.get(0)).type == 0) {
                    if (((Command) list.commands.get(0)).targetId == ItemSender.getInstance().getId()) {
                        ItemSender.getInstance();
                    } else {
                        CraftManager.getInstance().findPlayer(((Command) list.commands.get(0)).targetId);
                    }
                }
            }
            if (PartyManager.getInstance().getPartyMembers().findMember(list.duration) != null) {
                commandIterator = 1;
                totalCommands = 0;
            } else {
                commandIterator = 0;
                totalCommands = 0;
            }
        }
        // Without commands there is no hit to show. The item's rank effect plays from the caster
        // onto itself, and tag 27046 adds one message, only when the player cast it.
        if (list.commands.size() == 0) {
            ActionDispatcher.getInstance().play(itemInfo.rank, 2, 2, target.getPosition(), target.getPosition(), 700.0f);
            switch (list.tag) {
                case 27046:
                    if (totalCommands != 0) {
                        MessageManager manager = MessageManager.getInstance();
                        manager.addMessage(8, 0, ISFramework.getString(R.string.skill_gp_endure_damage), 0);
                    }
                    break;
            }
        } else {
            // One number per command. Type 0 names a player (the local one or another), type 1
            // names a monster. Commands of any other type are skipped, and so is a target that
            // cannot be found locally.
            for (int start = 0; start < list.commands.size(); start++) {
                RenderableBase character;
                if (((Command) list.commands.get(start)).type == 0) {
                    if (((Command) list.commands.get(start)).targetId == ItemSender.getInstance().getId()) {
                        character = ItemSender.getInstance();
                    } else {
                        character = CraftManager.getInstance().findPlayer(((Command) list.commands.get(start)).targetId);
                        if (PartyManager.getInstance().getPartyMembers().findMember(((Command) list.commands.get(start)).targetId) != null) {
                        }
                    }
                } else if (((Command) list.commands.get(start)).type != 1) {
                    continue;
                } else {
                    character = ConnectionManager.getInstance().findMonster(((Command) list.commands.get(start)).targetId);
                }
                if (character != null) {
                    int duration;
                    // A rank of 0 plays no travelling effect and shows the number after 200. Any
                    // other rank plays the rank effect from caster to this target, three times, or
                    // twice for item 27076, and shows the number after 700 so that it lines up
                    // with the effect.
                    if (itemInfo.rank == 0) {
                        duration = 200;
                    } else {
                        int repeat = 3;
                        if (itemInfo.itemId == 27076) {
                            repeat = 2;
                        }
                        ActionDispatcher.getInstance().play(itemInfo.rank, 2, repeat, target.getPosition(), character.getPosition(), 700.0f);
                        duration = 700;
                    }
                    if (totalCommands != 0) {
                        // Two four-bit fields of itemInfo.flags choose the message text. Example:
                        // flags 0x01100000 mask to 0x100000 and 0x1000000. Dividing by 1048575 and
                        // 16777215 gives category 1 and kind 1, which selects the skill_gp_pmag
                        // text.
                        int category = (itemInfo.flags & 15728640) / 1048575;
                        int kind = (itemInfo.flags & 251658240) / 16777215;
                        String format = "";
                        int color = -1;
                        switch (kind) {
                            case 1:
                                switch (category) {
                                    case 0:
                                    case 6:
                                        format = ISFramework.getString(R.string.skill_gp_patk);
                                        break;
                                    case 1:
                                    case 7:
                                        format = ISFramework.getString(R.string.skill_gp_pmag);
                                        break;
                                }
                                break;
                            case 2:
                                switch (category) {
                                    case 5:
                                        format = ISFramework.getString(R.string.skill_gp_reduce_physical_dmg);
                                        break;
                                }
                                break;
                            case 4:
                                switch (category) {
                                    case 0:
                                    case 6:
                                        format = ISFramework.getString(R.string.skill_gp_counter_patk);
                                        break;
                                    case 1:
                                    case 7:
                                        format = ISFramework.getString(R.string.skill_gp_counter_pmag);
                                        break;
                                }
                                break;
                        }
                        // Item 27168 never gets a chat line, whatever kind and category chose, and
                        // its number is drawn in a fixed colour instead of the default -1.
                        if (itemInfo.itemId == 27168) {
                            format = "";
                            color = -16711936;
                        }
                        // Only a non-empty format is sent, so kind and category pairs outside the
                        // switch show the number alone.
                        if (format.length() > 0) {
                            MessageManager.getInstance().addMessage(10, 0, String.format(format, Integer.valueOf(((Command) list.commands.get(start)).value)), 0);
                        }
                        // The last argument selects the number style: 1 when the player cast, 2
                        // when a party member cast, 15 for anyone else. These are the same styles
                        // showAction uses for its source, target and bystander roles.
                        EffectPlayer.showNumber(character.getPosition(), color, ((Command) list.commands.get(start)).value, duration, (byte) 1);
                    } else if (commandIterator != 0) {
                        EffectPlayer.showNumber(character.getPosition(), -1, ((Command) list.commands.get(start)).value, duration, (byte) 2);
                    } else {
                        EffectPlayer.showNumber(character.getPosition(), -1, ((Command) list.commands.get(start)).value, duration, (byte) 15);
                    }
                }
            }
        }
    }

    /**
     * The value goes into the fourth argument of addMessage, which every caller fills with a
     * delay. When show is false nothing is queued. showAction and handlePacket pass their running
     * useItem or showTimed flag here, so once a branch has cleared that flag, later use lines in
     * the same packet are dropped.
     */
    private static void showMessage(String message, int value, boolean show) {
        if (show) {
            MessageManager.getInstance().addMessage(10, 0, message, value);
        }
    }

    /**
     * True for the first or last of count positions, read from the item's hp field. Example: count
     * 5 matches hp 0 or 4; count 1 matches only hp 0.
     */
    public static boolean isEdgeIndex(ItemStats item, int count) {
        return item.getHp() == 0 || item.getHp() == count - 1;
    }

    /**
     * 行動、効果の管理及び表示を担当するクラス
     *
     */

    /**
     * 行動結果のメッセージと数値エフェクトを表示する
     */
    private boolean showAction(ItemStats itemStats, boolean isSource, boolean isTarget, int activeId, RenderableBase activeRenderable, int targetId, RenderableBase targetRenderable, int amount, boolean useItem, int delayMs)
	{
        // isSource is true when the player cast the skill or is this command's player target.
        // isTarget is true when a party member cast it or is the player target. activeId and
        // activeRenderable describe the caster, targetId and targetRenderable the receiver, and
        // amount is the command's value. useItem says whether a 'uses skill' line may still
        // appear; the method returns it after any change, and handlePacket feeds it into the next
        // command. A null itemStats returns useItem unchanged.
        if (itemStats != null)
		{
            StringBuffer sbLabel = new StringBuffer(30);

            // スロットに指定があればアイテムIDを差し替える
            if(slots[0].itemId != -1){
                // handlePacket sets slot 0's itemId to 17136 for a three-command 7136 packet and
                // to -1 in its other setSlot calls. Only that case changes which branch below
                // runs.
                itemStats.setItemId(slots[0].itemId);
            }

			// Runs before the display switch and for every role: these five ids clear the player
			// state's effect mask whenever their result is shown.
			switch (itemStats.getItemId())
			{
				case 1002:
				case 3002:
				case 4002:
				case 7090:
				case 7265:
					CharacterManager.getInstance().getPlayerState().setEffectMask(0);
					break;
				default:
					break;
			}

            // Most branches follow one shape. The source role builds a damage label and shows a
            // style 1 number. The target role adds a 'target uses skill' line, a label and a style
            // 2 number. Any other role shows only a style 15 number. Labels collect in sbLabel and
            // are queued once after the switch. Ids not listed show nothing.
            switch (itemStats.getItemId()) {
                case 1001:
                case 2001:
                case 3001:
                case 3002:
                case 4001:
                case 5005:
                case 6001:
                case 6002:
                case 7246:
                case 7501:
                case 7502:
                case 9013:
                {
                    // This group never clears useItem, so a party member's use line for a later
                    // command in the same packet can still appear.
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
                    break;
                }
                // The source role of 4002 first resets ActionDispatcher. The case then continues
                // into 1002, so both ids share the display below.
                case 4002:
                    if (isSource) {
                        ActionDispatcher.getInstance();
                        ActionDispatcher.reset();
                    }
                    // 1002 の処理へ続く
                case 1002:
                {
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                    } else if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        // Unlike the 1001 group, the target role here clears useItem, so a
                        // multi-target 1002 or 4002 packet shows the party member's use line only
                        // once.
                        useItem = false;
                    } else {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
                    }
                    break;
                }
                case 1003:
                case 2003:
                case 3003:
                case 4003:
                case 7225:
                {
                    if (isSource) {
                        // The weapon text takes only the amount, so the target's name does not
                        // appear in this group's source label.
                        sbLabel.append(String.format(ISFramework.getString(R.string.skill_A_skill_weapon), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
                }
                case 2002:
                {
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
                }
                case 5001:
                case 5002:
                {
                    if( isSource ) {
                        // Source and target roles of 5001 and 5002 build the same two-part heal
                        // label, a caster line followed by 'target healed by amount'. They differ
                        // only in number style. Every number in this case uses a fixed colour
                        // rather than -1.
                        String s = String.format(ISFramework.getString(R.string.format_skill_cast_heal_hp), activeRenderable.getName());
                        sbLabel.append(s + String.format(ISFramework.getString(R.string.format_skill_heal_hp), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        String s = String.format(ISFramework.getString(R.string.format_skill_cast_heal_hp), activeRenderable.getName());
                        sbLabel.append(s + String.format(ISFramework.getString(R.string.format_skill_heal_hp), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 15);
					break;
                }
                case 5003:
                {
                    if (isSource) {
                        // When the player is the target, two fixed lines replace the label and
                        // useItem is cleared. For any other target, the player sees a label naming
                        // that target. Non-source roles show nothing for 5003.
                        if (targetId == ItemSender.getInstance().getId()) {
                            showMessage(ISFramework.getString(R.string.skill_breath), delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_up_hp_mp), delayMs, useItem);
                            useItem = false;
                            break;
                        }
                        sbLabel.append(String.format(ISFramework.getString(R.string.format_skill_ni_breath), targetRenderable.getName()));
                    }
                    break;
                }
                case 5004:
                {
                    // The label depends on who is involved, not on the role flags. It is built
                    // only when the player is the target, with a different first part when the
                    // player also cast it. The number below is shown for every role.
                    if (targetId == ItemSender.getInstance().getId()) {
                        if (activeId == ItemSender.getInstance().getId()) {
                            showMessage(formatSkillName(activeRenderable.getName()), delayMs, useItem);
                            sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
                        } else {
                            sbLabel.append(formatStatusEnd(activeRenderable.getName()) + formatSkillLevel(targetRenderable.getName(), amount));
                        }
                        useItem = false;
                    }
                    if( isSource ) {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 15);
                    break;
                }
				case 5006:
				{
                    // Only the source role shows anything. With the player as target, the skill
                    // name plus the skill_bikkuri suffix and a resurrection line appear, and
                    // useItem is cleared. For any other target, a formatPair label names the skill
                    // and that target.
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_resurrection_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
                        sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
                // 5007 clears useItem in both source and target roles, so its use line appears at
                // most once per packet.
                case 5007:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                        useItem = false;
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        useItem = false;
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
                    break;
                }
				case 6003:
				{
                    // For another target, 6003 uses formatSkillUse, whose format takes the
                    // target's name first, rather than formatPair.
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_reflection_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatSkillUse(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7011:
				{
                    if (isSource) {
                        // 7011 shows only use lines, never a number or label, so sbLabel stays
                        // empty and nothing is queued after the switch.
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        useItem = false;
					}
					break;
				}
                case 7012:
                case 7013:
                case 7039:
                case 9004:
                case 9006:
                {
					// These ids ignore the passed delayMs and use 200, or 66 for 7013. The override also
					// applies to the label queued after the switch.
					delayMs = 200;
					if( itemStats.getItemId() == 7013 )
					{
						delayMs = 66;
					}
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						useItem = false;
						break;
                    }
					if (isTarget)
					{
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
				case 7014:
				{
					// 7014 on the player shows a drain label with a number in a fixed colour. On
					// another target, the damage line goes straight to MessageManager with delay
					// 0, bypassing both the useItem gate and sbLabel, while the number still waits
					// delayMs.
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							sbLabel.append(formatStatusName("" + amount));
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
							break;
						}
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						MessageManager.getInstance().addMessage(10, 0, formatCount(targetRenderable.getName(), amount), 0);
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						break;
					}
					if (isTarget) {
						// パーティメンバー以外が対象のときだけ表示する
						if (PartyManager.getInstance().getPartyMembers().findMember(targetId) == null) {
							showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
							MessageManager.getInstance().addMessage(10, 0, formatCount(targetRenderable.getName(), amount), 0);
							// The target role still draws a style 1 number here, not the style 2
							// used by most target branches.
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						}
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
                // 7019, 7023, 7025, 7026, 7030, 7035, 7037 and 7084 share the 5006 shape. They
                // differ only in the second log line shown when the player is the target.
                case 7019:
                {
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
			                showMessage(ISFramework.getString(R.string.skill_gloria_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7021:
				{
					// delayMs is set to 200 only so that the label after the switch uses it; every call
					// inside this branch passes 200 directly.
					delayMs = 200;
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), 200, useItem);
						sbLabel.append(String.format(ISFramework.getString(R.string.format_native_me_critical_damage), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, 200, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), 200, useItem);
						sbLabel.append(String.format(ISFramework.getString(R.string.format_native_other_critical_damage), activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, 200, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, 200, (byte) 15);
					break;
				}
                case 7023:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_sence_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
                case 7025:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_invisible_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
                case 7026:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_darkness_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7030:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_draw_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				// 7033 ignores the target: any source role shows both lines and clears useItem,
				// even when another player receives the skill.
				case 7033:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
						showMessage(st, delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_divinebreath_log), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7035:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_chakra_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7037:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_magicbarrier_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				// These ids show only use lines, with no number or label for any role. The target
				// role leaves useItem set, so repeated targets can repeat the line.
				case 7038:
				case 7044:
				case 7048:
				case 7062:
				case 7063:
				case 7064:
				case 7070:
				case 7207:
				case 7208:
				case 7211:
                case 7214:
				case 7221:
				{
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                    }
					break;
				}
				case 7041:
				{
					if (isSource) {
                        // 7041 builds its source line from the bare name plus the suffix rather
                        // than from formatMessage.
                        showMessage(itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri), delayMs, useItem);
                        useItem = false;
                        break;
                    }
                    if(isTarget)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                    }
                    break;
				}
				case 7043:
				case 7103:
				{
					// For 7043 and 7103, another target gets an immediate skill_counter_other line
					// instead of a label. useItem is cleared on both source paths, and other roles
					// show nothing.
					if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
                            useItem = false;
                            break;
                        }
                        showMessage(String.format(ISFramework.getString(R.string.skill_counter_other), targetRenderable.getName()), delayMs, useItem);
                        useItem = false;
					}
					break;
				}
				case 7045:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_paralysis), delayMs, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
				}
				case 7046:
				{
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        useItem = false;
                    }
					break;
				}
			    case 7047:
			    case 20000:
			    case 20001:
			    {
					String s = itemStats.getName();

					// handlePacket fills slot 0 for 20000 and 20001 packets with at least two
					// commands, taking mode and value from the second command. Mode 1 swaps the
					// displayed name for record 7093's name, but only for the source role.
					if(slots[0].enabled){
						if(slots[0].mode == 1){
							ItemStats record = NativeConnection.getRecordById(7093);
							// 使用者だけカード名を差し替える
							if(isSource){
                                s = record.getName();
							}
						}
	                    int currentWeapon = ItemSender.getInstance().getWeaponType();
	                    // A slot value of 0 or 1 adds an effect keyed by that value, but only
	                    // while the player's weapon type is 131. This runs before the role checks
	                    // and independently of them.
	                    if((slots[0].value == 0 || slots[0].value == 1) && currentWeapon == 131){
							CharacterManager.getInstance().getPlayerState().addEffect((byte) slots[0].value, 64, (byte) 10);
	                    }
	                }

					if (isSource) {
						String strLevel = "";
						// Each id picks its own suffix; an id matching none leaves it empty, so
						// the line shows only the name and the skill_bikkuri suffix.
						if(itemStats.getItemId() == 7047){
							strLevel = ISFramework.getString(R.string.skill_backstab_front_attack);
						}
						if(itemStats.getItemId() == 20000){
							strLevel = ISFramework.getString(R.string.skill_backstab_side_attack);
						}
						if(itemStats.getItemId() == 20001){
							strLevel = ISFramework.getString(R.string.skill_backstab_back_attack);
						}
						showMessage(s + ISFramework.getString(R.string.skill_bikkuri) + " " + strLevel, delayMs, useItem);
						sbLabel.append(String.format(ISFramework.getString(R.string.format_native_me_critical_damage), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), s), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
					}
					break;
				}
				case 7049:
				case 7066:
				case 7073:
				case 7074:
				case 7081:
				case 7082:
				case 7083:
                case 7087:
				case 7134:
				case 7135:
				case 7245:
				case 7253:
				case 7264:
				{
                    // Full pattern for this group: source and target roles both clear useItem
                    // after their use line, so each packet shows it at most once.
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
                        useItem = false;
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
                        useItem = false;
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
				case 7051:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
							showMessage(st, delayMs, useItem);
							useItem = false;
							break;
						}
						sbLabel.append(formatSkillUse(itemStats.getName(), targetRenderable.getName()));
					}
					break;
				}
				case 7052:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_quick), delayMs, useItem);
						useItem = false;
					}
					break;
				}
                case 7054:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_priere), delayMs, useItem);
						useItem = false;
					}
					break;
				}
                case 7055:
				case 7076:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        useItem = false;
                    }
					break;
				}
                case 7057:
                case 7067:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
				}
				case 7058:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
						showMessage(st, delayMs, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						// The target role of 7058 uses its own skill_guardian line and the
						// _to_from2 label instead of formatStatusUse and formatLabel.
						String st = String.format(ISFramework.getString(R.string.skill_guardian), activeRenderable.getName());
						showMessage(st + ISFramework.getString(R.string.skill_bikkuri), delayMs, useItem);
						sbLabel.append(String.format(ISFramework.getString(R.string.format_skill_give_damage_to_from2), activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
						useItem = false;
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
				case 7068:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						// 7068 draws every number in a fixed colour. Its target branch leaves
						// useItem set.
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, delayMs, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, delayMs, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, delayMs, (byte) 15);
					break;
				}
				case 7075:
				case 7220:
				{
                    if (isSource) {
                        showMessage(itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri), delayMs, useItem);
                        useItem = false;
                    }
					break;
				}
				case 7079:
				{
                    // Source and target roles both use formatMessage and style 1 here. useItem is
                    // cleared for every role, including a bystander who was shown nothing.
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
					}
                    else if (isTarget)
           			{
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
					}
                    useItem = false;
                    break;
				}
				case 7084:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                            showMessage(st, delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_miraju_log), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
					break;
				}
				case 7085:
				{
					// There is no role check: 7085 shows both lines for every caller, gated only
					// by useItem, which is left set.
					showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
					showMessage(ISFramework.getString(R.string.magic_blade_up), delayMs, useItem);
					break;
				}
				case 7090:
				{
					// The player-as-target test comes before the role checks, so when the player
					// receives 7090 only a label appears and no number is drawn.
					if (targetId == ItemSender.getInstance().getId()) {
						sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
						break;
					}
					if (isSource) {
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
				case 7092:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            // 7092 never clears useItem. For another target, a formatPair line
                            // appears only when the player also cast the skill; a party member's
                            // cast shows nothing.
                            showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_banakea), delayMs, useItem);
                            break;
                        }
                        if (activeId == ItemSender.getInstance().getId())
                        {
							showMessage(formatPair(itemStats.getName(), targetRenderable.getName()), delayMs, useItem);
						}
                    }
					break;
				}
				case 7094:
				{
					if (isSource) {
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						// The target role draws its number before appending the label. The order
						// does not affect the output, because the label is queued after the
						// switch.
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
					}
					break;
				}
                case 7096:
                {
                    if (isSource) {
                        // A positive amount queues a formatted message at delayMs + 50 and dispatches
                        // record 1001 from the player's position to that same position at delayMs + 500.
                        // Zero or a negative amount falls back to the plain item-name message.
                        if (amount > 0) {
                            MessageManager messages = MessageManager.getInstance();
                            messages.addChat(8, 0, String.format(ISFramework.getString(R.string.skill_shintoumekkyaku), amount), null, delayMs + 50);
                            ItemStats record = NativeConnection.getRecordById(1001);
                            ItemSender player = ItemSender.getInstance();
                            ActionDispatcher.getInstance().playSkillEffect(record, player.getPosition(), player.getPosition(), player.getId(), delayMs + 500);
                            break;
                        }
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
                        break;
                    }
                    // Every role other than source reaches this test. The use line appears only
                    // when amount is zero or negative, matching the source branch's fallback.
                    if (amount <= 0)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                    }
					break;
				}
				case 7101:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
					}
					break;
				}
				case 7105:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
				}
                case 7106:
                case 9003:
                case 9017:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
				}
                case 7132:
                {
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
			    case 7133:
				{
                    if (isSource) {
                        // Slot 0's value and mode come from the 7133 type 3 command, written by
                        // handlePacket just before it calls here. The value becomes the player
                        // state's turn count.
                        CharacterManager.getInstance().getPlayerState().setTurnCount(slots[0].value);
                        // Outside mode 2, a value of 0 only raises active and shows no
                        // message; nothing here clears the flag again. Mode 2 sends its text
                        // straight to MessageManager instead of going through showMessage.
                        if (slots[0].mode != 2) {
                            if (slots[0].value == 0) {
                                active = true;
                            } else {
                                String st = String.format(ISFramework.getString(R.string.format_skill_bunshin_left), slots[0].value);
                                // A task with code 252, found through hasSkill252, appends the
                                // paralysis wording to the line.
                                if (getInstance().hasSkill252()) {
                                    st = st + ISFramework.getString(R.string.format_skill_while_paralyzed_minus);
                                }
                                showMessage(formatMessage(itemStats.getName()) + st, delayMs, useItem);
                            }
                        }
                        else
                        {
                            String st;
                            if (slots[0].value == 0)
                            {
                                st = ISFramework.getString(R.string.format_skill_bunshin_none);
                            }
                            else
                            {
                                st = String.format(ISFramework.getString(R.string.format_skill_bunshin_used_bunshin), slots[0].value);
                            }
                            MessageManager.getInstance().addMessage(8, 0, st);
                        }
                        useItem = false;
                        break;
                    }
                    if (isTarget)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
                    }
					break;
				}
				case 7136:
				case 17136:
				{
					if (isSource) {
						// 7136 reads its heal from slot 0's value, which a single-command packet
						// sets. 17136 is reached when handlePacket saw three commands and wrote
						// 17136 into slot 0's itemId, which showAction applied at its start.
						if (itemStats.getItemId() == 7136) {
							int value = slots[0].value;
							showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
							String st = String.format(ISFramework.getString(R.string.format_skill_cast_heal_hp), activeRenderable.getName());
							showMessage(st + String.format(ISFramework.getString(R.string.format_skill_heal_hp), activeRenderable.getName(), value), delayMs, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, slots[0].value, delayMs, (byte) 1);
							break;
						}
						if (itemStats.getItemId() == 17136) {
							// The turn count comes from slot 2's mode, which is the third
							// command's targetId. It is set before the closing message reads it
							// back through getTurnCount.
							CharacterManager.getInstance().getPlayerState().setTurnCount(slots[2].mode);
							int value = slots[0].value;
							showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
							String st = String.format(ISFramework.getString(R.string.format_skill_cast_heal_hp), activeRenderable.getName());
							showMessage(st + String.format(ISFramework.getString(R.string.format_skill_heal_hp), activeRenderable.getName(), value), delayMs, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, value, delayMs, (byte) 1);
							// The second value is shown with delayMs + 200, offset from the first
							// number, which uses delayMs.
							int secondValue = slots[1].value;
							String st2 = String.format(ISFramework.getString(R.string.format_skill_cast_extra_heal_hp), activeRenderable.getName());
							showMessage(st2 + String.format(ISFramework.getString(R.string.format_skill_heal_hp), activeRenderable.getName(), secondValue), delayMs, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, secondValue, delayMs + 200, (byte) 1);
							MessageManager messages = MessageManager.getInstance();
							messages.addMessage(8, 0,
									String.format(ISFramework.getString(R.string.format_skill_shichuukyuukatsu_bunshin_left),
									CharacterManager.getInstance().getPlayerState().getTurnCount()));
						}
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
				}
				case 7191:
				{
					// Shown only when the player is the target and either the player or a party
					// member is involved. Every other case, including the player casting on
					// someone else, shows nothing.
					if ((!isSource && !isTarget) || targetId != ItemSender.getInstance().getId()) {
						break;
					}
					String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
					showMessage(st, delayMs, useItem);
					showMessage(ISFramework.getString(R.string.skill_heal_pt), delayMs, useItem);
					useItem = false;
					break;
				}
				case 7192:
				case 7193:
				case 7194:
				case 7195:
				case 7196:
				case 7202:
				case 7203:
				case 7224:
				case 7227:
				{
					if ((!isSource && !isTarget) || targetId != ItemSender.getInstance().getId()) {
						break;
					}
					String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
					showMessage(st, delayMs, useItem);
					useItem = false;
					break;
				}
				case 7197:
                {
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						// Besides its use line, the source role adds an effect to the player state
						// every time this runs.
						CharacterManager.getInstance().getPlayerState().addEffect((byte) 0, 128, (byte) 50);
						useItem = false;
						break;
                    }
					if (isTarget)
					{
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
					}
					break;
                }
				case 7198:
				{
					// The hit count is slot 1's value, which handlePacket writes only for a 7198
					// packet with exactly two commands. A count of 0 skips both loops, leaving
					// just the label.
					int hitCount = slots[1].value;
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						// Moves the first hit 400 earlier and steps each later hit by 50. delayMs keeps
						// the shifted value, so the label queued after the switch uses it too.
						// Example: delayMs 1000 with 3 hits shows them at 600, 650 and 700, and the
						// label is queued with 750.
						delayMs -= 400;
						// ダメージを回数分に分けて表示する
						for (int i = 0; i < hitCount; i++) {
							// Each hit takes the remaining amount divided by the hits still to
							// come, so the parts always add up to the original amount. Example:
							// 100 over 3 hits gives 33, then 67 / 2 = 33, then 34.
							int hit = amount / (hitCount - i);
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, hit, delayMs, (byte) 1, true);
							amount -= hit;
							delayMs += 50;
						}
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						// Same split as the source branch, but the hits are 60 apart. Example: delayMs
						// 1000 with 3 hits gives 600, 660 and 720, and the label goes out with
						// 780.
						delayMs -= 400;
						for (int i = 0; i < hitCount; i++) {
							int hit = amount / (hitCount - i);
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, hit, delayMs, (byte) 2, true);
							amount -= hit;
							delayMs += 60;
						}
						useItem = false;
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, delayMs, (byte) 15);
					break;
				}
				case 7199:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
						showMessage(st, delayMs, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
						showMessage(st, delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7200:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							// On the player, 7200 also resets ActionDispatcher after its two
							// lines. On any other target it builds a formatPair label instead.
							showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_revation), delayMs, useItem);
							ActionDispatcher.getInstance();
							ActionDispatcher.reset();
							useItem = false;
							break;
						}
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
					}
					break;
				}
				case 7205:
				case 7206:
				case 7209:
				case 7213:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
							showMessage(st, delayMs, useItem);
							useItem = false;
							break;
						}
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
					}
					break;
				}
				case 7215:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
							showMessage(st, delayMs, useItem);
							showMessage(ISFramework.getString(R.string.skill_ORDERPANE), delayMs, useItem);
							useItem = false;
							break;
						}
						sbLabel.append(formatSkillUse(itemStats.getName(), targetRenderable.getName()));
					}
					break;
				}
				case 7217:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_anesys), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7218:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_yoaregu), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7222:
				{
                    if (targetId == ItemSender.getInstance().getId()) {
                        if (activeId == ItemSender.getInstance().getId()) {
                            showMessage(formatSkillName(activeRenderable.getName()), delayMs, useItem);
                            sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
                        } else {
                            sbLabel.append(formatStatusEnd(activeRenderable.getName()) + formatSkillLevel(targetRenderable.getName(), amount));
                        }
                        useItem = false;
                    }
                    if( isSource ) {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 15);
                    break;
				}
				case 7248:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							// An amount of 1 adds the smoke-drop log line; any other amount shows
							// only the name line. Both paths clear useItem. Another target gets
							// formatSkillUse straight away.
							if (amount == 1) {
								String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
								showMessage(st, delayMs, useItem);
								showMessage(ISFramework.getString(R.string.skill_log_smoke_drop), delayMs, useItem);
								useItem = false;
								break;
							}
							String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
							showMessage(st, delayMs, useItem);
							useItem = false;
							break;
						}
						showMessage(formatSkillUse(itemStats.getName(), targetRenderable.getName()), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7249:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
							showMessage(st, delayMs, useItem);
							// 7249 shows the blame line only for an amount of 1. On another
							// target, it sends formatSkillUse directly to showMessage rather than
							// into the label.
							if (amount == 1) {
								showMessage(ISFramework.getString(R.string.skill_log_blame), delayMs, useItem);
							}
							useItem = false;
							break;
						}
						showMessage(formatSkillUse(itemStats.getName(), targetRenderable.getName()), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7251:
				{
					// 7251 shows nothing unless the player is both in the source role and the
					// target.
					if (isSource && targetId == ItemSender.getInstance().getId()) {
						String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
						showMessage(st, delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_log_power_enhance), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 7254:
				{
					// Only while GameFlags.eventMode is non-zero; otherwise 7254 shows nothing at
					// all.
					if (isSource && GameFlags.eventMode != 0) {
						showMessage(ISFramework.getString(R.string.announce_buff_Halloween), delayMs, useItem);
						useItem = false;
					}
					break;
				}
                case 9001:
				{
                    if (isSource) {
						// handlePacket calls here for 9001 only on odd command indexes. Source and
						// target build the same label from formatSkillName and formatStatusValue.
						// Their numbers share one fixed colour, and the bystander number uses
						// another.
						sbLabel.append(formatSkillName(activeRenderable.getName()) +
												formatStatusValue(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF0000FF, amount, delayMs, (byte) 1);
						break;
                    }
                    if (isTarget) {
						sbLabel.append(formatSkillName(activeRenderable.getName()) +
												formatStatusValue(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF0000FF, amount, delayMs, (byte) 2);
						break;
                    }
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 15);
					break;
				}
                case 9002:
				{
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.format_skill_reduce_atk), delayMs, useItem);
						useItem = false;
                    }
					break;
				}
				case 9005:
				{
					if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            // When the player is the target, two fixed lines appear and useItem is
                            // cleared. Another target gets a label. Non-source roles show nothing.
                            showMessage(ISFramework.getString(R.string.skill_ivation), delayMs, useItem);
                            showMessage(ISFramework.getString(R.string.skill_up_agi), delayMs, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(String.format(ISFramework.getString(R.string.format_skill_ni_ivasion), targetRenderable.getName()));
					}
					break;
				}
				case 9007:
				{
					if (isSource && targetId == ItemSender.getInstance().getId())
					{
                        showMessage(ISFramework.getString(R.string.skill_sielam), delayMs, useItem);
                        showMessage(ISFramework.getString(R.string.skill_poizen_shield), delayMs, useItem);
                        useItem = false;
					}
					break;
				}
				case 9008:
				{
					if (isSource && targetId == ItemSender.getInstance().getId())
					{
                        showMessage(ISFramework.getString(R.string.skill_Egis), delayMs, useItem);
                        showMessage(ISFramework.getString(R.string.skill_reduce_magic), delayMs, useItem);
                        useItem = false;
					}
					break;
				}
				case 9010:
				{
					if (isSource)
					{
                        showMessage(ISFramework.getString(R.string.skill_warcry), delayMs, useItem);
                        showMessage(ISFramework.getString(R.string.skill_up_str_hp), delayMs, useItem);
                        useItem = false;
					}
					break;
				}
				case 9011:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.format_skill_crytical_up), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 9012:
				{
                    if (isSource && targetId == ItemSender.getInstance().getId()) {
                        String st = itemStats.getName() + ISFramework.getString(R.string.skill_bikkuri);
                        showMessage(st, delayMs, useItem);
                        showMessage(ISFramework.getString(R.string.skill_guard_log), delayMs, useItem);
                        useItem = false;
                    }
                    break;
				}
				case 9014:
				{
					if (isSource && targetId == ItemSender.getInstance().getId()) {
						showMessage(ISFramework.getString(R.string.skill_eneshisu), delayMs, useItem);
						showMessage(ISFramework.getString(R.string.skill_paralyze_resist), delayMs, useItem);
						useItem = false;
					}
					break;
				}
				case 9016:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), delayMs, useItem);
						// 9016's source label is the heal text alone. The target role draws a
						// number but builds no label.
						sbLabel.append(String.format(ISFramework.getString(R.string.format_skill_heal_hp), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), delayMs, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, delayMs, (byte) 15);
					break;
				}
				default:
					break;
			}

            // メッセージ出力
            if( sbLabel.length() != 0 ) {
                // The label is queued only when a branch has built one; branches that only call
                // showMessage leave it empty. It goes out with delayMs as the branch left it, and
                // several branches overwrite delayMs: 200, 66, or the shifted value left by the 7198
                // hits.
                MessageManager.getInstance().addMessage(10, 0, sbLabel.toString(), delayMs);
            }
		}

		// handlePacket stores this as showTimed and passes it back as useItem for the next
		// command. A branch that clears it therefore suppresses later use lines in the same
		// packet.
		return useItem;
	}


    /**
     * Used for tag 2002. go is the command index, level is 1 when the packet has a type 4 command,
     * stat is the damage, hits is the count from the bonus command, and isSwitch is the use-line
     * gate. The number style is 1 when isHit, otherwise 2 when isNew, otherwise 15. The player's
     * state is reset to 0 and the method returns false.
     */
    private boolean showHitAction(ItemStats item, boolean isHit, boolean isNew, RenderableBase owner, RenderableBase target, int go, int level, int stat, int hits, boolean isSwitch, int delayMs) {
        StringBuffer message = new StringBuffer(30);
        int hitType = isNew ? 2 : 15;
        
        if (isHit) {
            hitType = 1;
            // The HIT counter is posted once per packet: on index 0 when there is no type 4
            // command, or on index 1 when there is one.
            if (level == 0 && go == 0 || level != 0 && go == 1) {
                MessageManager.getInstance().addMessage(10, 0, hits + " HIT", delayMs);
            }
            message.append(String.format(ISFramework.getString(R.string.format_skill_give_damage), new Object[] { Integer.valueOf(stat), target.getName() }));
        } else if (isNew) {
            hitType = 2;
            showMessage(formatStatusUse(owner.getName(), item.getName()).toString(), delayMs, isSwitch);
            message.append(String.format(ISFramework.getString(R.string.format_skill_give_damage_to_from), new Object[] { owner.getName(), target.getName(), Integer.valueOf(stat) }));
        }
        // At most ten numbers are drawn, so with 25 hits the damage is split ten ways. A count of
        // 0 or less draws none and posts the summary at delayMs - 400.
        if (hits > 10) {
            hits = 10;
        }
        // The first number appears 400 ms before delayMs. For example, with delayMs 1000 and 3
        // hits, numbers show at 600, 800 and 1000, and the summary is posted at 1200.
        int waitTime = delayMs - 400;
        
        // spread the total over the hits, one every 200 ms
        for (int j = 0; j < hits; ++j) {
            // Same split as showAction's 7198 branch. Example: a stat of 10 over 4 hits gives 2,
            // 2, 3 and 3, which sum to the total.
            int amount = stat / (hits - j);
            
            EffectPlayer.showNumber(target.getPosition(), -1, amount, waitTime, (byte)hitType);
            stat -= amount;
            waitTime += 200;
        }
        if (message.length() != 0) {
            MessageManager.getInstance().addMessage(10, 0, message.toString(), waitTime);
        }
        CharacterManager.getInstance().getPlayer().setState(0);
        return false;
    }
    
    /**
     * Used for tag 9013, with count taken from the second command's targetId. It works like
     * showHitAction but has no ten-hit cap and no state reset. The counter line reads like 'name!!
     * 2HITS', with no space before HIT or HITS. Returns false.
     */
    private boolean showSimpleAction(ItemStats item, boolean isHit, boolean isNew, RenderableBase attacker, RenderableBase target, int power, int count, boolean isSwitch, int delayMs) {
        StringBuffer message = new StringBuffer(30);
        int hitType = isNew ? 2 : 15;
        
        if (isHit) {
            hitType = 1;
            String hitCount = (count > 1) ? "HITS" : "HIT";
            
            MessageManager.getInstance().addMessage(10, 0, item.getName() + "!! " + count + hitCount, delayMs);
            message.append(String.format(ISFramework.getString(R.string.format_skill_give_damage), new Object[] { Integer.valueOf(power), target.getName() }));
        } else if (isNew) {
            hitType = 2;
            showMessage(formatStatusUse(attacker.getName(), item.getName()).toString(), delayMs, isSwitch);
            message.append(String.format(ISFramework.getString(R.string.format_skill_give_damage_to_from), new Object[] { attacker.getName(), target.getName(), Integer.valueOf(power) }));
        }
        int waitTime = delayMs - 400;
        
        // Numbers are 200 apart, starting 400 before delayMs. A count of 0 or less draws no
        // number, and the summary goes out at delayMs - 400.
        for (int j = 0; j < count; ++j) {
            int amount = power / (count - j);
            
            EffectPlayer.showNumber(target.getPosition(), -1, amount, waitTime, (byte)hitType);
            power -= amount;
            waitTime += 200;
        }
        if (message.length() != 0) {
            MessageManager.getInstance().addMessage(10, 0, message.toString(), waitTime);
        }
        return false;
    }
    
    /**
     * Returns 2 for the listed ids, 1 for 7249 and 0 for any other id.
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
    
    /**
     * Moves from max toward min by (strength + stat 4) / 256 of the range, never going below min.
     * Example: min 20, max 40 and a combined stat of 128 give 40 - 10 = 30. A combined stat of 600
     * gives 40 - 46 = -6, which is clamped to 20. computeAmount uses it for its fixed-range items.
     */
    private static int scaleByStat(int min, int max) {
        int stat = ItemSender.getInstance().strength + CharacterManager.getInstance().getStats().getValue(4);
        int range = max - min;
        int reduction = (int)((float) stat * range / 256.0f);
        int result = max - reduction;
        
        return Math.max(result, min);
    }
    
    /**
     * Uses the same cast-heal format as the 5001 label, taking only a name.
     */
    private static String formatSkillName(String name) {
        return String.format(ISFramework.getString(R.string.format_skill_cast_heal_hp), new Object[] { name });
    }
    
    /**
     * Same heal format as the 5001 label: the name first, then the level argument in the amount
     * position.
     */
    private static String formatSkillLevel(String name, int level) {
        return String.format(ISFramework.getString(R.string.format_skill_heal_hp), new Object[] { name, Integer.valueOf(level) });
    }
    
    /**
     * The format takes by before name. showAction passes the skill name as name and the target's
     * name as by.
     */
    private static String formatSkillUse(String name, String by) {
        return String.format(ISFramework.getString(R.string.format_skill_use_on), new Object[] { by, name });
    }
    
    /**
     * Reports whether actions holds a task with the given code. Without checkAll, the scan runs
     * only when offline, or when online with the cursor inactive and a mode other than 1;
     * otherwise it returns false whatever the list holds. The Forced wrappers pass checkAll true
     * to skip that gate.
     */
    private boolean hasSkill(int skill, boolean checkAll) {
        if (checkAll || (!Cursor.getInstance().isActive() || !CharacterManager.getInstance().isOnline()) && (!CharacterManager.getInstance().isOnline() || CharacterManager.getInstance().getMode() != 1)) {
            for (int i = 0; i < actions.size(); ++i) {
                if (((Task) actions.get(i)).getCode() == skill) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static String formatStatusName(String name) {
        return String.format(ISFramework.getString(R.string.format_skill_cast_drain_hp), new Object[] { name });
    }
    
    /**
     * Name then value, in the MP-heal format. Used in the 9001 label.
     */
    private static String formatStatusValue(String name, int value) {
        return String.format(ISFramework.getString(R.string.format_skill_heal_mp), new Object[] { name, Integer.valueOf(value) });
    }
    
    /**
     * Name then action: the caster's name and the skill name in the 'target uses' format shared by
     * most target roles.
     */
    private static String formatStatusUse(String name, String action) {
        return String.format(ISFramework.getString(R.string.format_skill_target_use_exclamation), new Object[] { name, action });
    }
    
    /**
     * One-argument format naming the caster, placed before formatSkillLevel in the 5004 and 7222
     * labels when someone else cast on the player.
     */
    private static String formatStatusEnd(String name) {
        return String.format(ISFramework.getString(R.string.format_skill_wide_care), new Object[] { name });
    }
    
    public static boolean isBelowLimit(int count) {
        // The threshold is twice count, plus one unless hasSkill252 holds. For example, count 5
        // needs fewer than 10 or 11 action points.
        int hpThreshold = instance.hasSkill252() ? count + count : count + count + 1;
        
        return CharacterManager.getInstance().getPlayer().getSp() < hpThreshold;
    }
    
    /**
     * Checks MP for a few ids. Any id not listed, or one that passes its check, is usable. Example
     * for 7099: a max MP of 400 needs current MP above 100 + 20 = 120.
     */
    public static Boolean isSkillUsable(int skill) {
        switch (skill) {
            case 7081: {
                short sp = ItemSender.getInstance().getSp();
                int bonus = ItemSender.getInstance().getMaxMp();
                
                // Current MP must exceed SP + 44 + max MP / 100. Example: SP 10 and max MP 500
                // give a bar of 59, so 59 MP is refused and 60 is allowed.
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
                
                // Needs more than a tenth of max MP: with 300 max, 30 is refused and 31 is
                // allowed.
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
                // Half of max MP is required only when the map's current target is the player;
                // targeting anyone else skips the check.
                if (MapInfo.getInstance().getTargetId() == ItemSender.getInstance().getId() && ItemSender.getInstance().getMp() <= ItemSender.getInstance().getMaxMp() / 2) {
                    return Boolean.valueOf(false);
                }
                break;
            }
        }
        return Boolean.valueOf(true);
    }
    
    /**
     * Returns an AnimationState ordinal: CRITICAL1 for the listed ids, ATTACK for 7210 and
     * USE_SKILL otherwise.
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
     * Returns false only for the listed ids. Every other id, including unknown ones, counts as
     * cancelable.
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
    
    /**
     * Returns milliseconds. With stat 42 at zero the result is base * 100. Otherwise the base is
     * reduced by stat 42 * base / 200 (computed as reduction / 10000) and floored at 10. Example:
     * base 30 with stat 20 gives 30000 / 10000 = 3, so 27 and 2700 ms. Base 10 with stat 20 gives
     * 9, raised to 10, so 1000 ms.
     */
    private static int calcCooldown(int baseCooldown) {
        int reduction = CharacterManager.getInstance().getStats().getValue(42) * baseCooldown * 50;
        
        if (reduction == 0) {
            return baseCooldown * 100;
        }
        int finalCooldown = baseCooldown - reduction / 100 / 100;
        int reducedCooldown = Math.max(finalCooldown, 10);
        
        return reducedCooldown * 100;
    }
    
    /**
     * Returns false for the listed ids and true otherwise. handlePacket starts another player's
     * skill animation only when this returns true.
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
     * Each hasEffect method scans activeEffects for an entry with a matching base id whose status
     * predicate holds. The predicate differs per method: 39 here, 54 for 7078 and 7049, 1 for 7214
     * and 58 for 7096.
     */
    public final boolean hasEffect7082() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (activeEffects.get(i).isStatus39() && activeEffects.get(i).getBaseId() == 7082) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7078() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (activeEffects.get(i).isStatus54() && activeEffects.get(i).getBaseId() == 7078) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7049() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (activeEffects.get(i).isStatus54() && activeEffects.get(i).getBaseId() == 7049) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7214() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (activeEffects.get(i).isStatus1() && activeEffects.get(i).getBaseId() == 7214) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasEffect7096() {
        for (int i = 0; i < activeEffects.size(); ++i) {
            if (activeEffects.get(i).isStatus58() && activeEffects.get(i).getBaseId() == 7096) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the value for the given scheme and level, adjusted by the
     * status bonuses 34 (increase) and 106 (reduction). Unknown schemes give 0.
     */
    public final int calcValue(int _schemeId, int _level) {
        int result = 1;
        // value starts at 100 and result at 1. Ids whose case assigns nothing carry 100 into the
        // adjustment below: 7072, 7076, 7247, 7264, 7064 without item 9299, and 7265 when statAx
        // is 7265.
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
            // 5001 and 6001 scale from zero, so level 0 yields 0 and the method returns 0.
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
            // A decreasing formula: level 2 gives 28 and level 6 gives -4. A negative value still
            // goes through the adjustment but fails the final value > 0 test, so the method
            // returns 1.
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
            // Clamped to at least 1 here so that the value is non-zero. The scheme's own return
            // further down reads statP again.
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
            // Any held copy of item 9299 lowers the value to 1; otherwise the default 100 stays.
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
            // A different map uses the larger base and the smaller stat share. Example with statA
            // 200: the same map gives 100 + 40 = 140, a different map gives 200 + 20 = 220.
            if (MapInfo.getInstance().getMapId() == ItemSender.getInstance().getMapId()) {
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
            // Falls as statC rises. A statC of 513 gives 0, so the method returns 0; above that
            // the value is negative and the method returns 1.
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
            // Stays at the default 100 when statAx already equals 7265; otherwise it becomes 1000.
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
            // Level 5 gives exactly 0, which returns 0. Level 6 gives -16, which returns 1.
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

        // Zero values skip every adjustment and return 0. This covers 7085, 7212 and the
        // level-zero cases.
        if (value != 0) {
            // 보정값 추가

            int checkAbs = CharacterManager.getInstance().getStats().getValue(34);
            int checkRed = CharacterManager.getInstance().getStats().getValue(106);

            // Both adjustments are integer percentages applied in turn. Example: a value of 200
            // with stat 34 at 10 becomes 220, then stat 106 at 5 takes 11 off, giving 209.
            if (checkAbs != 0)
                value = value + value * checkAbs / 100;
            if (checkRed != 0)
                value = value - value * checkRed / 100;

            switch (_schemeId) {
            case 7049: {
                // 7049 discards the adjusted value and returns statP when it exceeds 1, otherwise
                // 1.
                int statP = ItemSender.getInstance().getStatP();
                if (statP > 1)
                    result = statP;
                return result;
            }

            case 7068:
                // 7068's adjusted value is halved when the inventory holds item 10458, so 120
                // becomes 60. A non-positive value leaves result at 1 before the halving, which
                // then gives 0.
                if (value > 0)
                    result = value;
                if (Inventory.getInstance().getItems(10458).size() > 0)
                    result /= 2;
                return result;

            case 7210:
                // Added after the percentage adjustments, so this statA bonus is not scaled by
                // them. Example: a value of 32 and statA 250 give 37.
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

    /**
     * Advances timers by _time. While CharacterManager reports isLoaded, nothing ticks. Expired
     * active effects are pinned at 0, except 7011 entries, whose zero crossing triggers one stat
     * refresh. A code 252 action plays an effect on each tick where it crosses the 3000 boundary.
     */
    public final void update(int _time) {
        if (CharacterManager.getInstance().isLoaded()) {
            return;
        }

        boolean refreshStat = false;
        for (int i = 0; i < activeEffects.size(); ++i) {
            activeEffects.get(i).reduceTime(_time);

            if (activeEffects.get(i).timeMs < 0L) {
                // Expired 7011 effects are left as they are rather than reset to 0. The update in
                // which one expires triggers the stat refresh.
                if (activeEffects.get(i).isId7011()) {
                    // Example: timeMs 30 and _time 50 leave -20, and -20 + 50 = 30 is
                    // non-negative, so this tick crossed zero. On the next tick -70 + 50 is
                    // negative, and no refresh follows.
                    refreshStat |= activeEffects.get(i).timeMs + _time >= 0L;
                } else {
                    activeEffects.get(i).resetTime(0);
                }
            }
        }
        if (refreshStat) {
            CharacterManager.getInstance().refresh();
        }
        // actions holds the tasks that hasSkill scans. They tick here too, and an entry whose time
        // goes negative is pinned at 0 rather than removed.
        for (int i = 0; i < actions.size(); ++i) {
            ((Task) actions.get(i)).reduceTime(_time);

            if (((Task) actions.get(i)).getSeconds() < 0 ) {
                ((Task) actions.get(i)).resetTime(0);
            } else {
                // Only a task still running with code 252 can trigger this, and only on a tick for
                // which crossesBoundary reports true with 3000.
                if(((Task) actions.get(i)).getCode() == 252 && ((Task) actions.get(i)).crossesBoundary(3000,
                        _time)) {
                    ActionDispatcher.getInstance().play(7006, 9, 1,
                            ItemSender.getInstance().getPosition(),
                            ItemSender.getInstance().getPosition(), 0f);
                }
            }
        }
        // This method does not reduce cooldown times; it only resets any entry whose seconds are
        // already negative to 0.
        for (int i = 0; i < cooldowns.size(); ++i) {
            if (cooldowns.get(i).getSeconds() < 0) {
                cooldowns.get(i).resetTime(0);
            }
        }
    }


  /**
   * Removes the entry with the task's code and announces that it ended. Code -1 only posts the
   * all-buffs-deleted line and removes nothing, and 7011 tasks are ignored. The list is chosen by
   * the same range checks as enqueueSorted, and it is re-sorted afterwards whether or not a match
   * was found.
   */
  public final void post(Task task) {
    if (task.getCode() == -1) {
      MessageManager.getInstance().addMessage(8, 0, ISFramework.getActivity().getString(R.string.skill_buff_alldelete));
    } else if (!task.isId7011()) {
      // Pick the list that holds entries of this kind
      Vector list;
      if (task.isRangeD()) {
        list = actions;
      } else if (task.isRangeC()) {
        list = cooldowns;
      } else if (task.isRangeB()) {
        list = cooldowns;
      } else if (task.isRangeA() || task.isRangeE() || task.isStatus1001() || task.isStatus1000() || task.isStatus2000()) {
        list = activeEffects;
      } else {
        list = extraEffects;
      }

      // Only the first entry with a matching code is handled; the break after removal ends the
      // scan.
      for (int i = 0; i < list.size(); i++) {
        Task t = (Task) list.get(i);
        if (t.getCode() == task.getCode()) {
          // RangeE entries get the generic format_skill_end line naming the entry. Other kinds go
          // on to the checks below.
          if (t.isRangeE()) {
            MessageManager.getInstance().addMessage(8, 0, String.format(ISFramework.getString(R.string.format_skill_end), t.getDisplayName()));
          } else {
            // A 7103 entry with time left is removed silently. This skips the end line, the
            // fortune notice and the 7059/7247 reset, but the list is still re-sorted after the
            // loop.
            if (t.getBaseId() == 7103 && t.getSeconds() > 0) {
              list.remove(i);
              break;
            }

            if (t.isRangeF()) {
              MessageManager.getInstance().addMessage(8, 0, String.format(ISFramework.getString(R.string.format_skill_end), t.getDisplayName()));
            } else if (t.isStatus73()) {
              MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.buff_treasure_end));
            } else {
              // Each code maps to a name string followed by one of three suffixes. Codes absent
              // from the switch (0, 59 to 62, 64 to 73, 75, and anything above 76 except 1001)
              // show nothing. Any exception while formatting is swallowed, and removal still goes
              // ahead.
              short code = t.getCode();
              String item = ISFramework.getString(R.string.skill_end_effect);
              String partner = ISFramework.getString(R.string.skill_return_default);
              String holy = ISFramework.getString(R.string.skill_break);

              try {
                switch (code) {
                  case 1:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_in_up_hp) + item);
                    break;
                  case 2:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_in_up_mp) + item);
                    break;
                  case 3:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_get_exp) + partner);
                    break;
                  case 4:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_power) + partner);
                    break;
                  case 5:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_defense) + partner);
                    break;
                  case 6:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_attack_space) + partner);
                    break;
                  case 7:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_maxhp) + partner);
                    break;
                  case 8:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_maxmp) + partner);
                    break;
                  case 9:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_magic_speed) + partner);
                    break;
                  case 10:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_tolerant_poizen) + item);
                    break;
                  case 11:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_str) + partner);
                    break;
                  case 12:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_int) + partner);
                    break;
                  case 13:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_dex) + partner);
                    break;
                  case 14:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_vit) + partner);
                    break;
                  case 15:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_agi) + partner);
                    break;
                  case 16:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_luk) + partner);
                    break;
                  case 17:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_magic_defense) + partner);
                    break;
                  case 18:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_cryticaldamage) + partner);
                    break;
                  case 19:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_attack_speed) + partner);
                    break;
                  case 20:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_drain) + item);
                    break;
                  case 21:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_reflect) + item);
                    break;
                  case 22:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_guard) + item);
                    break;
                  case 23:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_tolerant_paralisys) + item);
                    break;
                  case 24:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_food) + item);
                    break;
                  case 25:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_dodge) + partner);
                    break;
                  case 26:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_hit) + partner);
                    break;
                  case 27:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_revival_effect) + holy);
                    break;
                  case 28:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_auto_skill) + partner);
                    break;
                  case 29:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_hate) + partner);
                    break;
                  case 30:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_fire) + item);
                    break;
                  case 31:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_water) + item);
                    break;
                  case 32:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_wind) + item);
                    break;
                  case 33:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_earth) + item);
                    break;
                  case 34:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_shine) + item);
                    break;
                  case 35:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_dark) + item);
                    break;
                  case 36:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_cover) + item);
                    break;
                  case 37:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_sutemi) + item);
                    break;
                  case 38:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_tolerant_dark) + item);
                    break;
                  case 39:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_special) + item);
                    break;
                  case 40:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_skill) + item);
                    break;
                  case 41:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_magic_attack) + partner);
                    break;
                  case 42:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_mp_cost) + partner);
                    break;
                  case 43:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_stoneskin) + item);
                    break;
                  case 44:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_attribution_defense) + item);
                    break;
                  case 45:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_power_up) + item);
                    break;
                  case 46:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_tired) + partner);
                    break;
                  case 47:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_care_up).concat(item));
                    break;
                  case 48:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_attribution_attack).concat(item));
                    break;
                  case 49:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_range_protect).concat(item));
                    break;
                  case 50:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_delay_name).concat(item));
                    break;
                  case 51:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_faint_protect).concat(item));
                    break;
                  case 52:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_limit_break).concat(item));
                    break;
                  case 53:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_song).concat(item));
                    break;
                  case 54:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_special_state).concat(item));
                    break;
                  case 55:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_mirage).concat(item));
                    break;
                  case 56:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_no_tired).concat(item));
                    break;
                  case 57:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_range).concat(item));
                    break;
                  case 58:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_heart_head).concat(item));
                    break;
                  case 63:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.buff_drop).concat(item));
                    break;
                  case 74:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_Halloween).concat(item));
                    break;
                  case 76:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_enhance).concat(item));
                    break;
                  case 1001:
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.skill_power_up) + item);
                    break;
                  default:
                    break;
                }
              } catch (Exception e) {
                // a failed notice is skipped
              }
            }
          }

          // Runs for every matching entry that gets this far, whatever its kind: code 200 posts
          // the fortune end line unless the fortune state is 3.
          if (t.getCode() == 200 && NativeConnection.getFortuneState() != 3) {
            MessageManager.getInstance().addMessage(10, 0, ISFramework.getString(R.string.fortune_end), 0);
          }

          // Ending a 7059 or 7247 entry also resets the sender's values to zero.
          if (t.getBaseId() == 7059 || t.getBaseId() == 7247) {
            ItemSender.getInstance().reset(0, 0);
          }

          list.remove(i);
          break;
        }
      }

      Collections.sort(list, new TaskComparator(this));
    }
  }


    /**
     * Inserts a task into the list picked by its range, replacing the first entry with the same
     * code so each code appears once, then sorts with TaskComparator. On the activeEffects route,
     * the code 150 entry is moved back to the front after sorting, and a skill_over line may be
     * posted.
     */
    public final void enqueueSorted(Task task, boolean warnOnOverflow) {
        Vector pool;
        boolean isToggle = false;
        if (task.isRangeD()) {
            pool = this.actions;
        } else if (task.isRangeC()) {
            pool = cooldowns;
        } else if (task.isRangeB()) {
            pool = cooldowns;
        } else if (task.isRangeA() || task.isRangeE() ||
                task.isStatus1001() || task.isStatus1000() || task.isStatus2000()) {
            pool = activeEffects;
            // Posted whenever the flag is set and the task is player-owned, before the
            // replacement; the list's size is not checked.
            if (warnOnOverflow && task.isPlayerOwned()) {
                MessageManager.getInstance().addMessage(11, 0, ISFramework.getString(R.string.skill_over));
            }
            isToggle = true;
        } else {
            pool = extraEffects;
            isToggle = false;
        }
        for (int index = 0; index < pool.size(); index++) {
            if (((Task) pool.get(index)).getCode() == task.getCode()) {
                pool.remove(index);
                break;
            }
        }
        pool.add(task);
        Collections.sort(pool, new TaskComparator(this));
        if (isToggle) {
            // the task with code 150 is always kept at the front
            Task focus = null;
            // Sorting may move the code 150 entry, so it is pulled out and reinserted at index 0.
            // getRank relies on finding it in this list.
            for (int index = 0; index < activeEffects.size(); index++) {
                if (activeEffects.get(index).getCode() == 150) {
                    focus = (Task) activeEffects.get(index);
                    activeEffects.remove(index);
                    break;
                }
            }
            if (focus != null) {
                activeEffects.add(0, focus);
            }
        }
    }

    /**
     * Adds the item only when findActive finds no active item with its id.
     */
    public final void addPendingAction(ItemStats action) {
        if (findActive(action.getItemId()) == null) {
            activeItems.add(action);
        }
    }

    /**
     * Entry point for one result packet. packet.duration is the caster id, packet.tag the skill id
     * and packet.level the caster kind (0 for a player, 1 for a monster). Slots are refreshed,
     * visibility is checked, and the packet then goes either to showResult or through the command
     * loop, which ends with the caster's animation.
     */
    public final void handlePacket(CommandList packet) {
        // Starts true and is passed through every show call, which may clear it, so the use line
        // appears once per packet.
        boolean showTimed = true;
        byte rank = packet.level;
        updateSlots();
        // A 5006 packet whose first command is type 5 is shown as record 5002's effect instead of
        // its own result. It also stops another player's skill animation from starting.
        boolean skipSkill = packet.tag == 5006 && packet.commands.size() > 0
                && ((Command) packet.commands.get(0)).type == 5;
        // Nothing is shown unless display-all is on, the player cast the skill, or a party member
        // did.
        if (CraftManager.getInstance().isDisplayAll() || packet.duration == ItemSender.getPlayer().getId()
                || PartyManager.getInstance().getPartyMembers().findMember(packet.duration) != null) {
            // Tags of 27004 and above take the showResult path. In the player's own packet, each
            // type 4 command first adds one spellburst line.
            if (27004 <= packet.tag) {
                ItemInfo item1 = NativeConnection.loadItem(packet.tag);
                if (item1 != null) {
                    for (int index = 0; index < packet.commands.size(); index++) {
                        if (((Command) packet.commands.get(index)).type == 4
                                && packet.duration == ItemSender.getPlayer().getId()) {
                            showMessage(ISFramework.getString(R.string.skill_spellburst) + ISFramework.getString(R.string.skill_bikkuri), 0, true);
                        }
                    }
                    showResult(item1, packet);
                }
            } else {
                RenderableBase caster;
                boolean inParty;
                boolean isSelf;
                int effectTime;
                // Rank 0 casters are players. The local player gets effectTime 700 and isSelf.
                // Another player must be known locally; that caster also gets 700, and inParty is
                // set when the player is in the party.
                if (rank == 0) {
                    if (packet.duration == ItemSender.getPlayer().getId()) {
                        caster = ItemSender.getPlayer();
                        effectTime = 700;
                        inParty = false;
                        isSelf = true;
                    } else {
                        OtherPlayer other = CraftManager.getInstance().findPlayer(packet.duration);
                        caster = other;
                        if (caster == null) {
                            return;
                        }
                        if (!skipSkill) {
                            RenderableBase target = null;
                            if (packet.commands.size() > 0) {
                                if (((Command) packet.commands.get(0)).type == 1) {
                                    target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(0)).targetId);
                                } else if (((Command) packet.commands.get(0)).type == 0) {
                                    if (((Command) packet.commands.get(0)).targetId == ItemSender.getPlayer().getId()) {
                                        target = ItemSender.getPlayer();
                                    } else {
                                        target = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(0)).targetId);
                                    }
                                }
                            }
                            // When isPassiveSkill returns true, the other player's skill animation
                            // starts, aimed at the first command's target when one resolves. 7078
                            // never starts one, and 7075 passes the first command's value as the
                            // extra argument.
                            if (isPassiveSkill(packet.tag)) {
                                if (packet.tag != 7075) {
                                    if (target != null) {
                                        if (packet.tag != 7078) {
                                            other.startSkill(packet.tag, target, 0);
                                        }
                                    } else if (packet.tag != 7078) {
                                        other.startSkillNoTarget(packet.tag, 0);
                                    }
                                } else {
                                    int att1 = ((Command) packet.commands.get(0)).value;
                                    if (target != null) {
                                        other.startSkill(packet.tag, target, att1);
                                    } else {
                                        other.startSkillNoTarget(packet.tag, att1);
                                    }
                                }
                            }
                        }
                        inParty = PartyManager.getInstance().getPartyMembers().findMember(packet.duration) != null;
                        effectTime = 700;
                        isSelf = false;
                    }
                } else {
                    // Ranks other than 0 and 1 end here after drawing at most one number.
                    if (rank != 1) {
                        // Only a 6002 packet with exactly one command shows anything: a number on
                        // the monster named by that command, when it is known locally.
                        Unit monster = packet.tag == 6002 && packet.commands.size() == 1
                                ? ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(0)).targetId) : null;
                        if (monster != null) {
                            EffectPlayer.showNumber(monster.getPosition(),
                                    -1, ((Command) packet.commands.get(0)).value, 0, (byte) 1);
                        }
                        return;
                    }
                    // Rank 1 casters are monsters. Nothing is shown if the monster is unknown, and
                    // their effects play with no delay.
                    caster = ConnectionManager.getInstance().findMonster(packet.duration);
                    if (caster == null) {
                        return;
                    }
                    effectTime = 0;
                    inParty = false;
                    isSelf = false;
                }
                // Writes packet data into the slots that showAction reads, and adjusts timing or
                // the tag itself before the record lookup below.
                switch (packet.tag) {
                    case 7136:
                        if (packet.commands.size() == 3) {
                            // Three commands select the 17136 display. Slot 0 gets the override id
                            // and the first command, slots 1 and 2 the other two. The record is
                            // relabelled 17136 and the caster is registered with ActionDispatcher.
                            setSlot(0, true, 17136, ((Command) packet.commands.get(0)).targetId, ((Command) packet.commands.get(0)).value);
                            setSlot(1, true, -1, ((Command) packet.commands.get(1)).targetId, ((Command) packet.commands.get(1)).value);
                            setSlot(2, true, -1, ((Command) packet.commands.get(2)).targetId, ((Command) packet.commands.get(2)).value);
                            NativeConnection.getRecordById(packet.tag).setItemId(17136);
                            ActionDispatcher.getInstance().registerCaster(packet.duration, effectTime);
                            break;
                        }
                        if (packet.commands.size() == 1) {
                            setSlot(0, true, -1, ((Command) packet.commands.get(0)).targetId, ((Command) packet.commands.get(0)).value);
                        }
                        break;
                    case 7198:
                        if (packet.commands.size() == 2) {
                            // Slot 1's value becomes the hit count for showAction's 7198 split.
                            setSlot(1, true, -1, 0, ((Command) packet.commands.get(1)).value);
                        }
                        break;
                    case 7244:
                    case 7250:
                    case 7252:
                    case 7253:
                        effectTime = 0;
                        break;
                    case 20000:
                    case 20001:
                        if (packet.commands.size() >= 2) {
                            slots[0].enabled = true;
                            slots[0].mode = ((Command) packet.commands.get(1)).targetId;
                            slots[0].value = ((Command) packet.commands.get(1)).value;
                        }
                        slots[0].commandTag = packet.tag;
                        // The original tag is kept in slots[0].commandTag and the packet is
                        // rewritten to 7047, so the record lookup and every later tag test treat
                        // it as 7047.
                        packet.tag = 7047;
                        break;
                    default:
                        break;
                }
                ItemStats item = NativeConnection.getRecordById(packet.tag);
                // Records whose rank is 7003 play without delay.
                if (item.getRank() == 7003) {
                    effectTime = 0;
                }
                // Record 7047's rank, grade and unlock level are overwritten unless the stored
                // commandTag is 20001.
                if (item.getItemId() == 7047 && slots[0].commandTag != 20001) {
                    item.setRank(5);
                    item.setGrade(31);
                    item.setUnlockLevel(3);
                }
                if (skipSkill) {
                    // For the player's own packet, the effect plays on the player. For another
                    // caster, it plays on that player with the first command's target id. The
                    // animation plays in both cases.
                    ItemStats effectItem = NativeConnection.getRecordById(5002);
                    if (packet.duration == ItemSender.getPlayer().getId()) {
                        ActionDispatcher.getInstance().playSkillEffect(effectItem, caster.getPosition(), caster.getPosition(), packet.duration, effectTime);
                    } else {
                        RenderableBase owner = CraftManager.getInstance().findPlayer(packet.duration);
                        if (owner != null) {
                            ActionDispatcher.getInstance().playSkillEffect(effectItem, owner.getPosition(), owner.getPosition(),
                                    ((Command) packet.commands.get(0)).targetId, effectTime);
                        }
                    }
                    AnimationManager.getInstance().play(effectItem, effectTime);
                } else if (packet.commands.size() == 0 && item.getItemId() != 7210) {
                    boolean playAnimation;
                    boolean playEffect;
                    switch (item.getItemId()) {
                        case 7096:
                            // 7096 cast by the player plays neither the effect nor the animation.
                            // Cast by anyone else, it plays both with no delay.
                            if (isSelf) {
                                playAnimation = false;
                                playEffect = false;
                                break;
                            }
                            playAnimation = true;
                            effectTime = 0;
                            playEffect = true;
                            break;
                        default:
                            playAnimation = true;
                            playEffect = true;
                            break;
                    }
                    if (playEffect) {
                        ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(), caster.getPosition(), packet.duration, effectTime);
                    }
                    if (playAnimation) {
                        AnimationManager.getInstance().play(item, effectTime);
                    }
                    showAction(item, isSelf, inParty, packet.duration, caster, packet.duration, caster, 0, true, effectTime);
                } else {
                    // 7059 and 7247 skip this block and go to the stone-skin handling at the end.
                    if (packet.tag != 7059 && packet.tag != 7247) {
                        // 7265 has its own display. Commands before the first type 12 entry
                        // describe the first hit, and that entry's value picks the variant name;
                        // unknown values fall back to the first name.
                        if (packet.tag == 7265) {
                            int splitIndex = 0;
                            int amount = 0;
                            int targetId = 0;
                            String useMessage = ISFramework.getString(R.string.skill_spellburst) + ISFramework.getString(R.string.skill_bikkuri);
                            boolean hasType4 = false;
                            int variant = 0;
                            // commands before the type 12 entry describe the first hit
                            for (int index = 0; index < packet.commands.size(); index++) {
                                if (((Command) packet.commands.get(index)).type == 4) {
                                    hasType4 = true;
                                }
                                if (((Command) packet.commands.get(index)).type == 12) {
                                    variant = ((Command) packet.commands.get(index)).value;
                                    splitIndex = index;
                                    break;
                                }
                            }
                            String variantName;
                            switch (variant) {
                                case 0:
                                    variantName = ISFramework.getString(R.string.skill_imperialray);
                                    break;
                                case 1:
                                    variantName = ISFramework.getString(R.string.skill_imperialblast);
                                    break;
                                case 2:
                                    variantName = ISFramework.getString(R.string.skill_imperialfire);
                                    break;
                                case 3:
                                    variantName = ISFramework.getString(R.string.skill_imperialfreeze);
                                    break;
                                case 4:
                                    variantName = ISFramework.getString(R.string.skill_imperialgrom);
                                    break;
                                case 5:
                                    variantName = ISFramework.getString(R.string.skill_imperialpetra);
                                    break;
                                default:
                                    variantName = ISFramework.getString(R.string.skill_imperialray);
                                    break;
                            }
                            // The last type 1 command before the split decides the first hit's
                            // amount and monster. With no type 12 command, splitIndex stays 0 and
                            // this loop reads nothing.
                            for (int index = 0; index < splitIndex; index++) {
                                if (((Command) packet.commands.get(index)).type == 1) {
                                    amount = ((Command) packet.commands.get(index)).value;
                                    targetId = ((Command) packet.commands.get(index)).targetId;
                                }
                            }
                            Unit actor = ConnectionManager.getInstance().findMonster(targetId);
                            // The player's own cast shows an optional spellburst line and the
                            // variant line. Variant 0 then plays the item's animation and effect;
                            // the other variants play animation 202 with the named effect file.
                            if (isSelf) {
                                if (hasType4) {
                                    showMessage(useMessage, effectTime, true);
                                }
                                showMessage(variantName + ISFramework.getString(R.string.skill_bikkuri), effectTime, true);
                                if (variant == 0) {
                                    AnimationManager.getInstance().play(item, effectTime);
                                    ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(),
                                            actor.getPosition(), packet.duration, effectTime);
                                } else {
                                    AnimationManager.getInstance().playById(202, effectTime);
                                    ActionDispatcher.getInstance().playNamedEffect(item, "effect_7265_2.d4d", caster.getPosition(),
                                            actor.getPosition(), effectTime);
                                }
                                for (int index = 0; index < splitIndex; index++) {
                                    if (((Command) packet.commands.get(index)).type == 1) {
                                        amount = ((Command) packet.commands.get(index)).value;
                                        targetId = ((Command) packet.commands.get(index)).targetId;
                                    }
                                }
                                Unit newCaster = ConnectionManager.getInstance().findMonster(targetId);
                                showMessage(formatCount(newCaster.getName(), amount), effectTime, true);
                                EffectPlayer.showNumber(newCaster.getPosition(), -1, amount, effectTime, (byte) 1);
                                // Continues from the type 12 entry to the end. Each type 4 adds a
                                // spellburst line, and each type 1 adds a damage line and a style
                                // 1 number.
                                for (; splitIndex < packet.commands.size(); splitIndex++) {
                                    if (((Command) packet.commands.get(splitIndex)).type == 4) {
                                        showMessage(useMessage, effectTime, true);
                                    }
                                    if (((Command) packet.commands.get(splitIndex)).type == 1) {
                                        int value = ((Command) packet.commands.get(splitIndex)).value;
                                        int hitId = ((Command) packet.commands.get(splitIndex)).targetId;
                                        Unit hitTarget = ConnectionManager.getInstance().findMonster(hitId);
                                        showMessage(formatCount(hitTarget.getName(), value), effectTime, true);
                                        EffectPlayer.showNumber(hitTarget.getPosition(), -1, value, effectTime, (byte) 1);
                                    }
                                }
                                return;
                            }
                            // A party member's cast shows one use line naming the variant and
                            // makes the same effect choice. Every type 1 command then gets a line
                            // and a style 2 number.
                            if (inParty) {
                                showMessage(formatStatusUse(caster.getName(), variantName), effectTime, true);
                                if (variant == 0) {
                                    AnimationManager.getInstance().play(item, effectTime);
                                    ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(),
                                            actor.getPosition(), packet.duration, effectTime);
                                } else {
                                    AnimationManager.getInstance().playById(202, effectTime);
                                    ActionDispatcher.getInstance().playNamedEffect(item, "effect_7265_2.d4d", caster.getPosition(),
                                            actor.getPosition(), effectTime);
                                }
                                for (int index = 0; index < packet.commands.size(); index++) {
                                    if (((Command) packet.commands.get(index)).type == 1) {
                                        int value = ((Command) packet.commands.get(index)).value;
                                        int hitId = ((Command) packet.commands.get(index)).targetId;
                                        Unit hitTarget = ConnectionManager.getInstance().findMonster(hitId);
                                        String msg3 = String.format(ISFramework.getString(R.string.format_skill_give_damage_to_from), caster.getName(),
                                                hitTarget.getName(), Integer.valueOf(value));
                                        MessageManager.getInstance().addMessage(10, 0, msg3, effectTime);
                                        EffectPlayer.showNumber(hitTarget.getPosition(), -1, value, effectTime, (byte) 2);
                                    }
                                }
                                return;
                            }
                            // Any other caster shows numbers only, in style 2, for type 1
                            // commands.
                            for (int index = 0; index < packet.commands.size(); index++) {
                                int hitId = ((Command) packet.commands.get(index)).targetId;
                                Unit hitTarget = ConnectionManager.getInstance().findMonster(hitId);
                                if (((Command) packet.commands.get(index)).type == 1) {
                                    int value = ((Command) packet.commands.get(index)).value;
                                    EffectPlayer.showNumber(hitTarget.getPosition(), -1, value, effectTime, (byte) 2);
                                }
                            }
                            return;
                        }
                        for (int index = 0; index < packet.commands.size(); index++) {
                            // For 7136 only the first command is shown, because the rest were
                            // consumed by setSlot.
                            if (index <= 0 || packet.tag != 7136) {
                                boolean targetIsSelf;
                                boolean targetInParty;
                                RenderableBase target;
                                // Type 0 targets a player. When it is the local player,
                                // targetIsSelf is forced true so that showAction shows the
                                // receiver's view. Another player's target counts as party when
                                // that player is in the party.
                                if (((Command) packet.commands.get(index)).type == 0) {
                                    if (((Command) packet.commands.get(index)).targetId == ItemSender.getPlayer().getId()) {
                                        target = ItemSender.getPlayer();
                                        targetIsSelf = true;
                                        targetInParty = inParty;
                                    } else {
                                        target = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(index)).targetId);
                                        if (PartyManager.getInstance().getPartyMembers().findMember(((Command) packet.commands.get(index)).targetId) != null) {
                                            targetInParty = true;
                                            targetIsSelf = isSelf;
                                        } else {
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        }
                                    }
                                } else if (((Command) packet.commands.get(index)).type == 1) {
                                    target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                    // For 7099 the previous command's target decides the display.
                                    // If it is the player, lines appear along with a 7206 effect
                                    // on the monster and a 7099 effect on the player. If it is
                                    // another known player, only the 7099 effect plays. target is
                                    // then nulled so that no generic display follows.
                                    if (packet.tag == 7099) {
                                        if (index - 1 >= 0 && index - 1 < packet.commands.size()) {
                                            if (((Command) packet.commands.get(index - 1)).targetId == ItemSender.getPlayer().getId()) {
                                                showMessage(item.getName() + ISFramework.getString(R.string.skill_bikkuri), effectTime, showTimed);
                                                ItemStats newItemStats = NativeConnection.getRecordById(7206);
                                                ActionDispatcher.getInstance().playSkillEffect(newItemStats, target.getPosition(), target.getPosition(), packet.duration, 0.0F);
                                                EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value, effectTime,
                                                        (byte) 1);
                                                showMessage(formatCount(target.getName(), ((Command) packet.commands.get(index)).value), effectTime, showTimed);
                                                ItemStats newStats2 = NativeConnection.getRecordById(7099);
                                                ActionDispatcher.getInstance().playSkillEffect(newStats2, ItemSender.getPlayer().getPosition(),
                                                        ItemSender.getPlayer().getPosition(), packet.duration, 0.0F);
                                            } else {
                                                ItemStats newItemStats = NativeConnection.getRecordById(7099);
                                                int newTargetId = ((Command) packet.commands.get(index - 1)).targetId;
                                                if (CraftManager.getInstance().findPlayer(newTargetId) != null) {
                                                    EffectType position3 = CraftManager.getInstance().findPlayer(newTargetId).getPosition();
                                                    ActionDispatcher.getInstance().playSkillEffect(newItemStats, position3, position3, packet.duration, 0.0F);
                                                }
                                            }
                                        }
                                        targetInParty = inParty;
                                        target = null;
                                        targetIsSelf = isSelf;
                                    } else {
                                        targetInParty = inParty;
                                        targetIsSelf = isSelf;
                                    }
                                } else {
                                    // Type 3 commands carry per-skill counters. Each tag below
                                    // handles them, and the loop moves on without reaching the
                                    // generic display.
                                    if (((Command) packet.commands.get(index)).type == 3) {
                                        if (packet.tag == 7072) {
                                            if (isSelf) {
                                                String useText = item.getName() + ISFramework.getString(R.string.skill_bikkuri);
                                                // The value is shown out of 3 and stored as the
                                                // player state's turn count.
                                                String counterText = useText + "[" + ((Command) packet.commands.get(index)).value + "/3]";
                                                CharacterManager.getInstance().getPlayerState().setTurnCount(((Command) packet.commands.get(index)).value);
                                                showMessage(counterText, effectTime, showTimed);
                                            } else if (inParty) {
                                                showMessage(formatStatusUse(caster.getName(), item.getName()), effectTime, showTimed);
                                            }
                                            RenderableBase target2 = packet.duration == ItemSender.getPlayer().getId()
                                                    ? ItemSender.getPlayer()
                                                    : CraftManager.getInstance().findPlayer(packet.duration);
                                            ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(), target2.getPosition(), packet.duration, effectTime);
                                            continue;
                                        }
                                        if (packet.tag == 7050) {
                                            showMessage(String.format(ISFramework.getString(R.string.skill_castbarrier),
                                                    Integer.valueOf(((Command) packet.commands.get(index)).targetId)), effectTime, showTimed);
                                            continue;
                                        }
                                        if (packet.tag == 7044) {
                                            showMessage(String.format(ISFramework.getString(R.string.skill_penetrait),
                                                    Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                            continue;
                                        }
                                        if (packet.tag == 7133) {
                                            // Slot 0 is filled here rather than in the tag switch,
                                            // just before showAction reads it. The effect plays
                                            // only outside mode 2 and with a positive value.
                                            slots[0].value = ((Command) packet.commands.get(index)).value;
                                            slots[0].mode = ((Command) packet.commands.get(index)).targetId;
                                            if (slots[0].mode != 2 && slots[0].value > 0) {
                                                ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(), caster.getPosition(), packet.duration, effectTime);
                                            }
                                            showTimed = showAction(item, isSelf, inParty, packet.duration, caster, packet.duration, caster, 0, showTimed, effectTime);
                                            continue;
                                        }
                                        if (packet.tag == 7099) {
                                            AnimationManager.getInstance().play(item, effectTime);
                                            ActionDispatcher.getInstance().playSkillEffect(item, caster.getPosition(), caster.getPosition(), packet.duration, 0.0F);
                                        }
                                        continue;
                                    }
                                    if (((Command) packet.commands.get(index)).type != 4) {
                                        if (((Command) packet.commands.get(index)).type == 6) {
                                            // Type 6 commands are counter hits on monsters. Any
                                            // exception here is logged with the skill id, and the
                                            // command continues with no target, so one bad command
                                            // does not stop the packet.
                                            try {
                                                target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                                if (target == null) {
                                                    continue;
                                                }
                                                if (packet.tag == 7069) {
                                                    // 7069's text uses the first command's value while
                                                    // its number uses this command's. With exactly two
                                                    // commands, the number takes the critical colour,
                                                    // and the text is the critical line only when the
                                                    // second command is type 7.
                                                    int amount = ((Command) packet.commands.get(0)).value;
                                                    String name2 = target.getName();
                                                    if (isSelf) {
                                                        String msg3;
                                                        int numberColor;
                                                        if (packet.commands.size() == 2) {
                                                            if (((Command) packet.commands.get(1)).type == 7) {
                                                                msg3 = String.format(ISFramework.getString(R.string.skill_counter_crytical), name2,
                                                                        Integer.valueOf(amount));
                                                            } else {
                                                                msg3 = "";
                                                            }
                                                            numberColor = -32768;
                                                        } else {
                                                            msg3 = String.format(ISFramework.getString(R.string.skill_counter), name2,
                                                                    Integer.valueOf(amount));
                                                            numberColor = -1;
                                                        }
                                                        showMessage(msg3, effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), numberColor, ((Command) packet.commands.get(index)).value,
                                                                effectTime, (byte) 1);
                                                    }
                                                    showTimed = false;
                                                    continue;
                                                }
                                                if (packet.tag == 7043) {
                                                    if (isSelf) {
                                                        String msg2;
                                                        // A type 7 command anywhere in the packet selects
                                                        // the critical line and colour for 7043.
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(R.string.skill_counter_crytical), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                    ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(R.string.skill_counter), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -1,
                                                                    ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                        }
                                                        showMessage(msg2, effectTime, showTimed);
                                                        showTimed = false;
                                                    }
                                                    continue;
                                                }
                                                if (packet.tag == 7103) {
                                                    // When the player cast 7103, the reflect and
                                                    // skill-end lines are posted, plus a warning while
                                                    // the player is in the ATTACK state. Record 7043 is
                                                    // then replayed with unlock level 1, and an effect
                                                    // travels from the monster to the player.
                                                    if (isSelf) {
                                                        showMessage(String.format(ISFramework.getString(R.string.skill_tsubame_gaeshi_crytical), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(0)).value)), effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                        String msg = String.format(ISFramework.getString(R.string.skill_reflect));
                                                        MessageManager.getInstance().addMessage(8, 0, msg + ISFramework.getString(R.string.skill_end_effect));
                                                        String msg6 = String.format(ISFramework.getString(R.string.format_skill_end), item.getName());
                                                        MessageManager.getInstance().addMessage(10, 0, msg6);
                                                        if (ItemSender.getPlayer().getState()
                                                                == AnimationState.ATTACK.ordinal()) {
                                                            String shieldWarn = String.format(ISFramework.getString(R.string.skill_ukenagashi));
                                                            MessageManager.getInstance().addMessage(10, 0, shieldWarn);
                                                        }
                                                        item = NativeConnection.getRecordById(7043);
                                                        item.setUnlockLevel(1);
                                                        ActionDispatcher.getInstance()
                                                                .playEffectAt(item.getRank(), item.getMp(), 1,
                                                                ItemSender.getPlayer().getPosition(),
                                                                ItemSender.getPlayer().getPosition(),
                                                                new EffectType(0.0F,
                                                                ItemSender.getPlayer().getScale().toVector().y, 0.0F), 0.0F,
                                                                -1.0F);
                                                        AnimationManager.getInstance().play(item, effectTime);
                                                        ActionDispatcher.getInstance()
                                                                .play(101, 2, 2, target.getPosition(),
                                                                ItemSender.getPlayer().getPosition(), 500.0F);
                                                        showTimed = false;
                                                        continue;
                                                    }
                                                    if (inParty) {
                                                        showMessage(formatStatusUse(caster.getName(), item.getName()), effectTime, showTimed);
                                                    }
                                                    continue;
                                                }
                                                if (packet.tag == 7132) {
                                                    if (isSelf) {
                                                        showMessage(String.format(ISFramework.getString(R.string.format_skill_fire_art_aura_damage), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                                        showTimed = false;
                                                    }
                                                    continue;
                                                }
                                                if (packet.tag == 7060) {
                                                    if (isSelf) {
                                                        MessageManager.getInstance().addMessage(10, 0,
                                                                String.format(ISFramework.getString(R.string.skill_stamparring), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)));
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                    }
                                                    continue;
                                                }
                                                targetInParty = inParty;
                                                targetIsSelf = isSelf;
                                            } catch (Exception ex) {
                                                ErrorLogger.log(ex, "SkillID = " + (int) packet.tag);
                                                targetInParty = inParty;
                                                target = null;
                                                targetIsSelf = isSelf;
                                            }
                                        } else {
                                            if (((Command) packet.commands.get(index)).type != 5) {
                                                continue;
                                            }
                                            // Type 5 commands name a player. Tags 7078, 7065 and
                                            // 7097 add their own effects when they apply, and the
                                            // command then continues to the generic display.
                                            target = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(index)).targetId);
                                            if (packet.tag == 7078) {
                                                if (packet.duration == ItemSender.getPlayer().getId()) {
                                                    target = ItemSender.getPlayer();
                                                    ActionDispatcher.getInstance()
                                                            .playEffectAt(5001, 1, 1, target.getPosition(), target.getPosition(), target.getScale().toVector(), 0.0F, -1.0F);
                                                    showMessage(formatMessage(item.getName()), effectTime, showTimed);
                                                } else {
                                                    target = CraftManager.getInstance().findPlayer(packet.duration);
                                                    ActionDispatcher.getInstance()
                                                            .playEffectAt(5001, 1, 1, target.getPosition(), target.getPosition(), target.getScale().toVector(), 0.0F, -1.0F);
                                                }
                                            }
                                            if (packet.tag == 7065 && packet.duration == ItemSender.getPlayer().getId()) {
                                                showMessage(ISFramework.getString(R.string.skill_loserpain_endure_enemy_dmg), effectTime, showTimed);
                                                showTimed = false;
                                                ActionDispatcher.getInstance()
                                                        .play(5000, 9, 1, ItemSender.getPlayer().getPosition(),
                                                        ItemSender.getPlayer().getPosition(), 0.0F);
                                            }
                                            if (packet.tag == 7097 && packet.duration == ItemSender.getPlayer().getId()) {
                                                showMessage(formatMessage(item.getName()), 0, showTimed);
                                                showTimed = false;
                                                ActionDispatcher.getInstance()
                                                        .play(3000, 9, 1, ItemSender.getPlayer().getPosition(),
                                                        ItemSender.getPlayer().getPosition(), 0.0F);
                                            }
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        }
                                    } else {
                                        // Type 4 commands target a monster; in the player's own
                                        // cast they add a spellburst line.
                                        target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                        if (isSelf) {
                                            showMessage(ISFramework.getString(R.string.skill_spellburst) + ISFramework.getString(R.string.skill_bikkuri), effectTime, showTimed);
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        } else {
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        }
                                    }
                                }
                                if (target != null) {
                                    // these skills play their effect only for the first command
                                    int[] firstOnlySkills = {5004, 7081, 7244, 7253};
                                    boolean playEffect = true;
                                    if (index != 0) {
                                        for (int skill = 0; skill < firstOnlySkills.length; skill++) {
                                            if (packet.tag == firstOnlySkills[skill]) {
                                                playEffect = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (playEffect) {
                                        // Plays the travelling effect for this target. 7092 and
                                        // 9005 skip it only when the player cast on themselves,
                                        // and 7096 never plays it. 7264 uses its own effect call
                                        // and sets effectTime to 250 for the rest of the packet,
                                        // including later numbers and the closing animation.
                                        switch (packet.tag) {
                                            case 7075:
                                                item.setParameter(((Command) packet.commands.get(0)).value);
                                                // falls through
                                            default:
                                                ActionDispatcher.getInstance()
                                                        .playSkillEffect(item, caster.getPosition(), target.getPosition(), ((Command) packet.commands.get(index)).targetId, effectTime);
                                                break;
                                            case 7092:
                                            case 9005:
                                                if (packet.duration == ItemSender.getPlayer().getId() && (packet.duration
                                                        != ItemSender.getPlayer().getId()
                                                        || ((Command) packet.commands.get(index)).targetId == ItemSender.getPlayer().getId())) {
                                                    break;
                                                }
                                                ActionDispatcher.getInstance()
                                                        .playSkillEffect(item, caster.getPosition(), target.getPosition(), ((Command) packet.commands.get(index)).targetId, effectTime);
                                                break;
                                            case 7096:
                                                break;
                                            case 7264:
                                                effectTime = 250;
                                                ActionDispatcher.getInstance()
                                                        .playEffectAt(item.getRank(), item.getMp(), 2, caster.getPosition(), target.getPosition(),
                                                        new EffectType(0.0F, caster.getScale().y, 0.0F), 250.0F,
                                                        -1.0F);
                                                break;
                                        }
                                        if (item.getItemId() == 7013) {
                                            // Every 7013 target also receives effect 7013 with 66
                                            // on the monster, matching the 66 delay showAction
                                            // uses for this id.
                                            ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId).applyEffect(7013, 66);
                                        }
                                    }
                                    if (packet.tag == 9001) {
                                        // 9001 commands come in pairs; only the second of each
                                        // pair, at an odd index, is shown.
                                        if (index % 2 == 1) {
                                            showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                    ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                        }
                                    } else {
                                        if (packet.tag == 9013) {
                                            try {
                                                // 9013 shows one summary for the whole packet. The
                                                // second command's targetId is the hit count, and
                                                // the break ends the command loop after the first
                                                // target, even when the second command is missing.
                                                Command partner = (Command) packet.commands.get(1);
                                                showSimpleAction(item, targetIsSelf, targetInParty, caster, target, ((Command) packet.commands.get(index)).value, partner.targetId, showTimed, effectTime);
                                                break;
                                            } catch (ArrayIndexOutOfBoundsException ex) {
                                                break;
                                            }
                                        }
                                        // 5004 is shown only for targets that are the player or
                                        // party members.
                                        if (packet.tag == 5004) {
                                            if (ItemSender.getPlayer().getId() == ((Command) packet.commands.get(index)).targetId
                                                    || PartyManager.getInstance().getPartyMembers().findMember(((Command) packet.commands.get(index)).targetId) != null) {
                                                showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                        ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                            }
                                        } else {
                                            // 7014 skips the tag-specific blocks and goes straight
                                            // to showAction.
                                            if (packet.tag != 7014) {
                                                if (packet.tag == 2002) {
                                                    int hitOffset = 0;
                                                    // The hit count comes from the second command, or
                                                    // from the third when any type 4 command is present.
                                                    // hitOffset tells showHitAction which index posts
                                                    // the HIT line.
                                                    Command bonus = (Command) packet.commands.get(1);
                                                    for (int index2 = 0; index2 < packet.commands.size(); index2++) {
                                                        if (((Command) packet.commands.get(index2)).type == 4) {
                                                            bonus = (Command) packet.commands.get(2);
                                                            hitOffset = 1;
                                                            break;
                                                        }
                                                    }
                                                    showTimed = showHitAction(item, targetIsSelf, targetInParty, caster, target, index, hitOffset, ((Command) packet.commands.get(index)).value, bonus.value, showTimed,
                                                            effectTime);
                                                    continue;
                                                }
                                                if (packet.tag == 7077) {
                                                    // For 7077, the use line appears once at index 0,
                                                    // then each command gets a line and a number.
                                                    // Critical wording and colour apply when any type 7
                                                    // command exists. Numbers use a fixed delay of 200
                                                    // while lines use effectTime.
                                                    if (isSelf) {
                                                        if (index == 0) {
                                                            showMessage(formatMessage(item.getName()), 200, showTimed);
                                                        }
                                                        String msg2;
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_me_critical_damage), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                    ((Command) packet.commands.get(index)).value, 200, (byte) 1);
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_me_normal_damage), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -1,
                                                                    ((Command) packet.commands.get(index)).value, 200, (byte) 1);
                                                        }
                                                        showMessage(msg2, effectTime, showTimed);
                                                        continue;
                                                    }
                                                    if (inParty) {
                                                        if (index == 0) {
                                                            showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                        }
                                                        showMessage(String.format(ISFramework.getString(R.string.format_native_other_normal_damage), caster.getName(), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value,
                                                                200, (byte) 2);
                                                        continue;
                                                    }
                                                    EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value,
                                                            200, (byte) 15);
                                                    continue;
                                                }
                                                // 7102 and 7104 read the first command's value for
                                                // their numbers. delay is 66 only when the record's
                                                // id is 7013, otherwise 200.
                                                if (packet.tag == 7102) {
                                                    int delay;
                                                    if (item.getItemId() == 7013) {
                                                        delay = 66;
                                                    } else {
                                                        delay = 200;
                                                    }
                                                    if (isSelf) {
                                                        showMessage(formatMessage(item.getName()), delay, showTimed);
                                                        String msg2;
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_me_critical_damage), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_me_normal_damage), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                        }
                                                        showMessage(msg2, effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(0)).value,
                                                                delay, (byte) 1);
                                                        showTimed = false;
                                                        continue;
                                                    }
                                                    if (inParty) {
                                                        showMessage(formatStatusUse(caster.getName(), item.getName()), delay, showTimed);
                                                        String msg2;
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_other_critical_damage), caster.getName(), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(R.string.format_native_other_normal_damage), caster.getName(), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                        }
                                                        showMessage(msg2, effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(0)).value,
                                                                delay, (byte) 2);
                                                        continue;
                                                    }
                                                    EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(0)).value, delay,
                                                            (byte) 15);
                                                    continue;
                                                }
                                                if (packet.tag == 7104) {
                                                    int delay;
                                                    if (item.getItemId() == 7013) {
                                                        delay = 66;
                                                    } else {
                                                        delay = 200;
                                                    }
                                                    if (isSelf) {
                                                        // An active 7197 item adds the tired line first.
                                                        if (findActive(7197) != null) {
                                                            showMessage(ISFramework.getString(R.string.skill_garyuutennsei_tired), delay, showTimed);
                                                        }
                                                        showMessage(formatMessage(item.getName()), delay, showTimed);
                                                        showMessage(String.format(String.format(ISFramework.getString(R.string.format_native_me_normal_damage), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(0)).value))), delay, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(0)).value, delay, (byte) 1);
                                                        // After the player's own 7104, an entry value of 0
                                                        // posts the exhaustion line with points / 10.
                                                        // Otherwise, a second command with targetId 1 posts
                                                        // the weapon-break line. The status and skill menus
                                                        // are then refreshed.
                                                        if (DataTable.getInstance().getEntry(ItemSender.getPlayer().getId()).getValue() == 0) {
                                                            String msg4 = String.format(ISFramework.getString(R.string.skill_garyuutennsei_exhaustion),
                                                                    Integer.valueOf(ItemSender.getPlayer().getPoints()
                                                                    / 10));
                                                            MessageManager.getInstance().addMessage(8, 0, msg4);
                                                        } else if (packet.commands.size() > 1 && ((Command) packet.commands.get(1)).targetId == 1) {
                                                            String msg4 = String.format(ISFramework.getString(R.string.skill_garyuutennsei_weapon_break));
                                                            MessageManager.getInstance().addMessage(8, 0, msg4);
                                                        }
                                                        StatusMenu.refresh();
                                                        SkillMenu.refresh();
                                                        CharacterManager.getInstance().getPlayerState().addEffect((byte) 1, 128, (byte) 70);
                                                        showTimed = false;
                                                        continue;
                                                    }
                                                    if (inParty) {
                                                        showMessage(formatStatusUse(caster.getName(), item.getName()), delay, showTimed);
                                                        showMessage(String.format(ISFramework.getString(R.string.format_native_other_normal_damage), caster.getName(), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(0)).value, delay, (byte) 2);
                                                        continue;
                                                    }
                                                    EffectPlayer.showNumber(target.getPosition(), -32768, ((Command) packet.commands.get(0)).value,
                                                            delay, (byte) 15);
                                                    continue;
                                                }
                                                if (packet.tag == 7079) {
                                                    // 7079 commands come in pairs: even indexes are
                                                    // skipped and odd ones reach showAction.
                                                    if (index % 2 != 1) {
                                                        continue;
                                                    }
                                                } else {
                                                    // For 7244, a type 1 command is critical when the
                                                    // very next command is type 7. Type 7 commands
                                                    // themselves show nothing.
                                                    if (packet.tag == 7244) {
                                                        int numberColor = -1;
                                                        int amount = ((Command) packet.commands.get(index)).value;
                                                        boolean flagged = false;
                                                        if (((Command) packet.commands.get(index)).type == 1) {
                                                            if (index + 1 < packet.commands.size() && ((Command) packet.commands.get(index + 1)).type == 7) {
                                                                flagged = true;
                                                            } else {
                                                                flagged = false;
                                                            }
                                                            numberColor = flagged ? -32768 : -1;
                                                        }
                                                        if (((Command) packet.commands.get(index)).type == 1) {
                                                            if (isSelf) {
                                                                showMessage(formatMessage(item.getName()), 200, showTimed);
                                                                String msg2;
                                                                if (flagged) {
                                                                    msg2 = String.format(ISFramework.getString(R.string.format_native_me_critical_damage), target.getName(),
                                                                            Integer.valueOf(amount));
                                                                } else {
                                                                    msg2 = String.format(ISFramework.getString(R.string.format_native_me_normal_damage), target.getName(),
                                                                            Integer.valueOf(amount));
                                                                }
                                                                showMessage(msg2, effectTime, true);
                                                                EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200,
                                                                        (byte) 1);
                                                                showTimed = false;
                                                                continue;
                                                            }
                                                            if (inParty) {
                                                                showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                                String msg2;
                                                                if (flagged) {
                                                                    msg2 = String.format(ISFramework.getString(R.string.format_native_other_critical_damage), caster.getName(),
                                                                            target.getName(), Integer.valueOf(amount));
                                                                } else {
                                                                    msg2 = String.format(ISFramework.getString(R.string.format_native_other_normal_damage), caster.getName(),
                                                                            target.getName(), Integer.valueOf(amount));
                                                                }
                                                                showMessage(msg2, effectTime, true);
                                                                EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200,
                                                                        (byte) 2);
                                                                showTimed = false;
                                                                continue;
                                                            }
                                                            EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200,
                                                                    (byte) 15);
                                                            continue;
                                                        }
                                                        if (((Command) packet.commands.get(index)).type != 7) {}
                                                        continue;
                                                    }
                                                    if (packet.tag == 7245 || packet.tag == 7264) {
                                                        // Each target is delayed by a further 200 per index;
                                                        // with effectTime 250, index 2 shows at 650.
                                                        showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                                ((Command) packet.commands.get(index)).value, showTimed, effectTime + index * 200);
                                                        continue;
                                                    }
                                                    if (packet.tag == 7250) {
                                                        boolean flagged;
                                                        // 7250 treats a two-command packet as critical. Only
                                                        // the first command is shown, because break leaves
                                                        // the command loop.
                                                        if (packet.commands.size() == 2) {
                                                            flagged = true;
                                                        } else {
                                                            flagged = false;
                                                        }
                                                        int numberColor;
                                                        if (flagged) {
                                                            numberColor = -32768;
                                                        } else {
                                                            numberColor = -1;
                                                        }
                                                        int amount = ((Command) packet.commands.get(0)).value;
                                                        if (isSelf) {
                                                            showMessage(formatMessage(item.getName()), 200, showTimed);
                                                            String msg2;
                                                            if (flagged) {
                                                                msg2 = String.format(ISFramework.getString(R.string.format_native_me_critical_damage), target.getName(),
                                                                        Integer.valueOf(amount));
                                                            } else {
                                                                msg2 = String.format(ISFramework.getString(R.string.format_native_me_normal_damage), target.getName(),
                                                                        Integer.valueOf(amount));
                                                            }
                                                            showMessage(msg2, 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200, (byte) 1);
                                                            break;
                                                        }
                                                        if (inParty) {
                                                            showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                            String msg2;
                                                            if (flagged) {
                                                                msg2 = String.format(ISFramework.getString(R.string.format_native_other_critical_damage), caster.getName(),
                                                                        target.getName(), Integer.valueOf(amount));
                                                            } else {
                                                                msg2 = String.format(ISFramework.getString(R.string.format_native_other_normal_damage), caster.getName(),
                                                                        target.getName(), Integer.valueOf(amount));
                                                            }
                                                            showMessage(msg2, 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200, (byte) 2);
                                                            break;
                                                        }
                                                        EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200, (byte) 15);
                                                        break;
                                                    }
                                                    if (packet.tag == 7252) {
                                                        boolean flagged;
                                                        // 7252 adds the dark-element line when the second of
                                                        // exactly two commands is type 11 with value 6. As
                                                        // with 7250, only the first target is shown.
                                                        if (packet.commands.size() == 2 && ((Command) packet.commands.get(1)).type == 11
                                                                && ((Command) packet.commands.get(1)).value == 6) {
                                                            flagged = true;
                                                        } else {
                                                            flagged = false;
                                                        }
                                                        int amount = ((Command) packet.commands.get(0)).value;
                                                        if (isSelf) {
                                                            showMessage(formatMessage(item.getName()), 200, showTimed);
                                                            showMessage(formatCount(target.getName(), amount), 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), -1, amount, 200, (byte) 1);
                                                            if (flagged) {
                                                                showMessage(String.format(ISFramework.getString(R.string.native_state_element_dark), target.getName()), 200,
                                                                        showTimed);
                                                            }
                                                            break;
                                                        }
                                                        if (inParty) {
                                                            showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                            showMessage(formatLabel(caster.getName(), target.getName(), amount), 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), -1, amount, 200, (byte) 2);
                                                            if (flagged) {
                                                                showMessage(String.format(ISFramework.getString(R.string.native_state_element_dark), target.getName()), 200,
                                                                        showTimed);
                                                            }
                                                            break;
                                                        }
                                                        EffectPlayer.showNumber(target.getPosition(), -1, amount, 200, (byte) 15);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Every tag not handled above ends here, and
                                            // showAction's switch decides its result.
                                            showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                    ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                        }
                                    }
                                }
                            }
                        }
                        // After all commands, the caster's animation plays unless a type 6 command
                        // was present or this switch vetoes it. 7065 plays only for the player's
                        // cast, 7092, 7096 and 9005 only for other casters and without delay, and
                        // 7210 never.
                        boolean animate3 = true;
                        switch (item.getItemId()) {
                            case 7065:
                                if (!isSelf) {
                                    animate3 = false;
                                }
                                break;
                            case 7092:
                            case 7096:
                            case 9005:
                                if (isSelf) {
                                    animate3 = false;
                                }
                                effectTime = 0;
                                break;
                            case 7210:
                                animate3 = false;
                                break;
                            default:
                                break;
                        }
                        if (!containsType(packet, 6) && animate3) {
                            AnimationManager.getInstance().play(item, effectTime);
                        }
                        return;
                    }
                    // Stone-skin packets (7059 and 7247). With two commands, if the first targets
                    // the player, the stone skin is updated from the second command and the use
                    // line and animation play. Otherwise, when the player cast it, a label names
                    // the receiving member.
                    if (packet.commands.size() == 2) {
                        if (((Command) packet.commands.get(0)).targetId == ItemSender.getPlayer().getId()) {
                            ItemSender.getPlayer().updateStoneSkin(((Command) packet.commands.get(1)).value, ((Command) packet.commands.get(1)).targetId);
                            // A diagnostic line on channel 4, shown only to GM players, reporting
                            // the second command's targetId.
                            if (ItemSender.getPlayer().isGm()) {
                                MessageManager.getInstance().addMessage(4, 0,
                                        "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3000" + ((Command) packet.commands.get(1)).targetId);
                            }
                            showMessage(item.getName() + ISFramework.getString(R.string.skill_bikkuri), effectTime, true);
                            AnimationManager.getInstance().play(item, effectTime);
                        } else if (isSelf) {
                            RenderableBase member = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(0)).targetId);
                            if (member != null) {
                                StringBuffer buffer = new StringBuffer(30).append(formatPair(item.getName(), member.getName()));
                                MessageManager.getInstance().addMessage(10, 0, buffer.toString(), effectTime);
                                AnimationManager.getInstance().play(item, effectTime);
                            }
                        }
                    } else if (packet.commands.size() == 1) {
                        // With one command, GM players see diagnostics, and the player's stone
                        // skin is always updated from that command.
                        if (ItemSender.getPlayer().isGm()) {
                            int id8 = ((Command) packet.commands.get(0)).targetId;
                            int value9 = ((Command) packet.commands.get(0)).value;
                            if (id8 > 0 && value9 == 0) {
                                MessageManager.getInstance().addMessage(4, 0,
                                        "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3067\u306f\u8010\u3048\u5207\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3000");
                            } else if (id8 > 0) {
                                // The reported figure is the stone-skin maximum minus the
                                // command's value. Example: a maximum of 500 and a value of 320
                                // give 180.
                                int value8 = ItemSender.getPlayer().getStoneSkinMax() - value9;
                                MessageManager.getInstance().addMessage(4, 0,
                                        "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3078\u306e\uff80\uff9e\uff92\uff70\uff7c\uff9e\u3000"
                                        + value8);
                                MessageManager.getInstance().addMessage(4, 0, "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u6b8b\u308a\u3000" + value9);
                            }
                        }
                        ItemSender.getPlayer().updateStoneSkin(((Command) packet.commands.get(0)).value, ((Command) packet.commands.get(0)).targetId);
                    }
                }
            }
        }
    }


	/**
	 * Returns a cast time in milliseconds, or 0 for a null record. A per-id base delay is chosen,
	 * zeroed for some ids while a status-61 effect is active, and scaled by stat 42 with a floor
	 * of 100. It may be lengthened at random, then gets per-id additions, wait and minimum
	 * adjustments. The incoming delay matters only for 2001, 4001, 6002 and 7501.
	 */
	public final int computeDelay(final ItemStats pianoStats, int delay) {
		int time = 0;
		if (pianoStats != null) {
			boolean berserk = false;
			final int level   = ItemSender.getInstance().level;
			final int general = CharacterManager.getInstance().getStats().getValue(4);
			CharacterManager.getInstance().getStats().getValue(42);
			// Jobs 83 and 131 count as berserk. Berserk removes the extra wait for 1002, 2002,
			// 4002 and 7090, and shortens 3002.
			if (ItemSender.getInstance().getJob() == 83 || ItemSender.getInstance().getJob() == 131) {
				berserk = true;
			}
			int wait = 0;
			int waitMin = -1;
			switch (pianoStats.getItemId()) {
			case 1001:
				delay = 10;
				break;
			case 1002:
				// Example: level 40 and stat 4 at 20 give 60 - 15 = 45, floored at 1.
				delay = Math.max(60 - (level + general) / 4, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 2001:
				delay += pianoStats.getDefense();
				break;
			case 2002:
				delay = Math.max(50 - (int)((level + general) / 4.5f), 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 3001:
				// Level is capped at 256. Example: level 100 and stat 27 give 127 * 100 / 255 =
				// 49, then 49 * 20 / 100 = 9, so 11. Any job other than 83 adds 10, and the
				// record's defense is added last.
				delay = 20 - (((level > 256) ? 256 : level) + general) * 100 / 255 * 20 / 100;
				if (ItemSender.getInstance().getJob() != 83) {
					delay += 10;
				}
				delay += pianoStats.getDefense();
				break;
			case 3002:
				if (berserk) {
					delay = 10;
					break;
				}
				delay = 20;
				break;
			case 4001:
				// Doubles the incoming delay and adds 5, so an incoming 5 gives 15.
				delay = delay * 2 + 5;
				break;
			case 4002:
				delay = Math.max(50 - (level + general) / 5, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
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
			case 7075:
			case 7076:
			case 7079:
			case 7085:
			case 7092:
			case 7096:
			case 7191:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7200:
			case 7205:
			case 7206:
			case 7209:
			case 7213:
			case 7217:
			case 7218:
			case 7248:
			case 7249:
			case 9001:
			case 9005:
			case 9007:
			case 9008:
			case 9010:
			case 9012:
			case 9014:
			case 9015:
				delay = 0;
				break;
			case 5005:
				delay = 1;
				break;
			case 5007:
				// Example: stat 4 at 30 and level 100 give 130 / 2.6 = 50, so 46. wait adds 800 ms
				// later, and the scaled time is doubled for 5007.
				delay = 96 - (int)((CharacterManager.getInstance().getStats().getValue(4) + level) / 2.6f);
				wait = 8;
				delay = Math.max(delay, 1);
				break;
			case 6001:
				delay = 1;
				break;
			case 6002:
				break;
			case 7011:
			case 7038:
			case 7041:
			case 7044:
			case 7045:
			case 7048:
			case 7057:
			case 7062:
			case 7063:
			case 7064:
			case 7067:
			case 7070:
			case 7072:
			case 7103:
			case 7105:
			case 7133:
			case 7136:
			case 7197:
			case 7199:
			case 7207:
			case 7208:
			case 7211:
			case 7214:
			case 7221:
			case 7247:
			case 7251:
			case 9002:
			case 9011:
			case 9016:
			case 9100:
				delay = 1;
				break;
			case 7012:
				delay = 1;
				break;
			case 7013:
				delay = 1;
				break;
			case 7014:
				delay = 1;
				break;
			case 7021:
				delay = 1;
				break;
			case 7039:
				delay = 1;
				break;
			case 7047:
				delay = 1;
				break;
			case 7049:
				delay = 1;
				break;
			case 7058:
				delay = 1;
				break;
			case 7066:
				delay = 1;
				break;
			case 7068:
				delay = 1;
				break;
			case 7073:
				delay = 1;
				break;
			case 7074:
				delay = 1;
				break;
			case 7077:
				delay = 1;
				break;
			case 7082:
				delay = 1;
				break;
			case 7083:
				delay = 1;
				break;
			case 7087:
				delay = 1;
				break;
			case 7090:
				delay = Math.max(50 - (level + general) / 6, 1);
				if (!berserk) {
					wait = 10;
					break;
				}
				break;
			case 7094:
				// Example: dexterity 50, level 60 and stat 10 give (50 + 3 + 60 + 10) / 8 = 15, so
				// 30 - 15 = 15.
				delay = 8 + 22 - (ItemSender.getInstance().dexterity + 3 + level + general) / 8;
				// a negative result is treated like the default case
				if (delay < 0) {
					delay = 0;
					break;
				}
				break;
			// Unlisted ids get no base delay. Where default sits among the cases does not change
			// which case matches.
			default:
				delay = 0;
				break;
			case 7102:
				delay = 1;
				break;
			case 7106:
				delay = 1;
				break;
			case 7132:
				// interpolatePosition shortens these delays as strength grows, and waitMin later
				// floors the final time at waitMin * 100 ms.
				delay = interpolatePosition(20, 60, 1, 255);
				waitMin = 20;
				break;
			case 7134:
				delay = interpolatePosition(10, 30, 1, 250);
				waitMin = 10;
				break;
			case 7135:
				delay = interpolatePosition(10, 20, 1, 250);
				waitMin = 10;
				break;
			case 7198:
				delay = 1;
				break;
			case 7210:
				delay = 1;
				break;
			case 7244:
				delay = 1;
				break;
			case 7245:
				delay = interpolatePosition(10, 20, 1, 256);
				waitMin = 10;
				break;
			case 7246:
				delay = interpolatePosition(10, 50, 1, 256);
				waitMin = 10;
				break;
			case 7250:
				delay = 1;
				break;
			case 7252:
				delay = 1;
				break;
			case 7253:
				delay = 1;
				break;
			case 7264:
				delay = interpolatePosition(0, 20, 1, 256);
				break;
			case 7265:
				delay = Math.max(50 - (level + general) / 5, 1);
				break;
			case 7501:
				break;
			case 9003:
				delay = 1;
				break;
			case 9004:
				delay = 1;
				break;
			case 9006:
				delay = 1;
				break;
			case 9009:
				delay = 1;
				break;
			case 9013:
				delay = 1;
				break;
			}
			// while any effect reports isStatus61, the base delay of these actions is dropped
			boolean statusActive = false;
			int cur = 0;
			// One status-61 entry is enough; the scan stops at the first.
			while (cur < activeEffects.size()) {
				final Task task = (Task)activeEffects.get(cur);
				if (task.isStatus61()) {
					statusActive = true;
					break;
				}
				cur++;
			}
			if (statusActive) {
				switch (pianoStats.getItemId()) {
				case 1001:
				case 1002:
				case 2001:
				case 2002:
				case 3001:
				case 3002:
				case 4001:
				case 4002:
				case 5005:
				case 5007:
				case 6001:
				case 6002:
				case 7090:
				case 7132:
				case 7134:
				case 7135:
				case 7245:
				case 7246:
				case 7264:
				case 7501:
					delay = 0;
					break;
				default:
					break;
				}
			}
			// Each delay unit is worth 100 - stat 42 milliseconds, and the total is never less
			// than 100. Example: delay 45 with stat 10 gives 4050, while delay 1 with stat 10
			// gives 90, raised to 100. A zero delay keeps time at 0.
			if (delay != 0) {
				final int b = CharacterManager.getInstance().getStats().getValue(42);
				time = Math.max(100, (100 - b) * delay);
				if (pianoStats.getItemId() == 5007) {
					time *= 2;
				}
			}
			// With task 252 present and a record speed of 3, there is a chance of 50 - dexterity /
			// 10 - intelligence / 10 percent, at least 10, that a random extra is added.
			if (hasSkill252() && pianoStats.getSpeed() == 3) {
				int prob = 50 - ItemSender.getInstance().dexterity / 10 - ItemSender.getInstance().intelligence / 10;
				if (prob < 10) {
					prob = 10;
				}
				MessageManager.begin();
				final String message = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u5224\u5b9a:" + prob + "%\u306e\u767a\u751f\u7387";
				MessageManager.end();
				if (Math.random() * 100.0 < prob) {
					// (int)(random * 11) ranges from 0 to 10, so the extra is 1000 to 2000 ms in
					// steps of 100.
					final int zitter = (int)(Math.random() * 11.0) * 100 + 1000;
					MessageManager.begin();
					final String zitterMessage = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u767a\u751f:" + zitter + " msec";
					MessageManager.end();
					time += zitter;
				}
			}
			// Per-id additions on top of the scaled time: calcCooldown for several ids, floors for
			// 7094 and 3002, and 7104 replaces everything so far with 1000.
			switch (pianoStats.getItemId())
			{
			case 1002:
				time += calcCooldown(30);
				break;
			case 2002:
				time += calcCooldown(20);
				break;
			case 4002:
				time += calcCooldown(10);
				break;
			case 7265:
				time += calcCooldown(40);
				break;
			case 7090:
				time += calcCooldown(40);
				break;
			case 7094:
				if (time < 100) {
					time = 100;
				}
				time += calcCooldown(10);
				break;
			case 7104:
				time = 1000;
				break;
			case 3002:
				if (time < 1000) {
					time = 1000;
				}
				break;
			}
			// Example: 1002 for a non-berserk job has wait 10, which adds 1000 ms.
			time += wait * 100;
			// Example: 7132 with a computed time of 1500 is raised to waitMin 20 * 100 = 2000.
			if (waitMin != -1 && waitMin * 100 > time) {
				time = waitMin * 100;
			}
			// A 7264 time between 100 and 1000 becomes 1000. A time of 0 stays 0, and anything
			// above 1000 is kept.
			if (pianoStats.getItemId() == 7264 && 100 <= time && time <= 1000) {
				time = 1000;
			}
		} else {
			time = 0;
		}
		return time;
	}

    /**
     * activeItems is filled through addPendingAction, read by findActive, getActiveAt and
     * getItemValue, and trimmed by removeActive. damageList is filled through addItem and read by
     * findPassive and getPassiveItems. Both add methods refuse a second item with an id already
     * present.
     */
    private Vector<ItemStats> activeItems = new Vector<ItemStats>();
    private Vector<ItemStats> damageList = new Vector<ItemStats>();
    /**
     * enqueueSorted and post choose among the four task vectors by range. rangeD goes to actions,
     * rangeC and rangeB share cooldowns, rangeA, rangeE and the listed status kinds go to
     * activeEffects, and anything else goes to extraEffects. The getters return these fields
     * themselves, so callers see and can change the live lists.
     */
    private Vector<Task> activeEffects = new Vector<Task>();
    private Vector actions = new Vector<>();
    private Vector<Task> cooldowns = new Vector<Task>();
    private Vector extraEffects = new Vector<>();



    /**
     * Empties all six lists; the slots and the active flag are left as they are.
     */
    public final void clearAll() {
        activeItems.clear();
        damageList.clear();
        activeEffects.clear();
        actions.clear();
        cooldowns.clear();
        extraEffects.clear();
    }

    /**
     * The same duplicate guard as addPendingAction, applied to damageList.
     */
    public final void addItem(ItemStats item) {
        ItemStats findPassive = this.findPassive(item.getItemId());
        if (findPassive == null) {
            this.damageList.add(item);
        }
    }

    // Returns the per-item amount times 100; items outside the table give 0.
    public final int computeAmount(ItemStats item, int n) {
        // A null item returns 0. Otherwise each id adjusts defense, starting from the record's own
        // defense, and the final line turns it into the result. An id outside the switch sets
        // defense to 0 but still takes the minimum path, so it returns max(1000, stat 38 * 100).
        int floor = 0;
        int minValue = 10;
        int applyMinimum = 1;
        if(item == null) {
            return 0;
        }

        short strength = ItemSender.getInstance().strength;
        int stat = CharacterManager.getInstance().getStats().getValue(4);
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
                // Example: strength plus stat 4 of 45 gives 45 / 4.5 = 10, so 40, never below 0,
                // plus 40 gives 80.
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
                // Example: a record defense of 50 with strength plus stat 4 of 60 gives 50 - 10 -
                // 2 = 38.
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
                // Example: 3000 level points give (20 + 10) * 10 = 300. The capacity, stat 39 plus
                // base, is stored on ItemSender as a side effect. The returned figure uses stat 38
                // plus base, at least 10, with no floor and no second stat 38 added.
                int base = (ItemSender.getInstance().getLevelPoints() / 150 + 10) * 10;
                int capacity = CharacterManager.getInstance().getStats().getValue(39) + base;
                if(capacity < minValue) {
                    capacity = minValue;
                }

                ItemSender.getInstance().setCapacity(capacity);
                int value = CharacterManager.getInstance().getStats().getValue(38) + base;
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
                if(Inventory.getInstance().getItems(10458).size() > 0) {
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
                // agility * 10 / 128 is subtracted, so agility 64 takes 5 off.
                defense = defense + n - ItemSender.getInstance().agility * 10 / 128;
                break;
            }
            case 7081: {
                defense += n / 2;
                break;
            }
            case 7092: {
                applyMinimum = 0;
                int baseStat = CharacterManager.getInstance().getStats().getValue(38);
                if(MapInfo.getInstance().getMapId() == ItemSender.getInstance().getMapId()) {
                    // Example: strength plus stat 4 of 150 gives a near bonus of 40 - 20 = 20 and
                    // a far bonus of 70 - 35 = 35. Each total is floored at 10 before adding 20 or
                    // 50.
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
                // The current target monster's level picks the scale: below 4, defense + n; 4 to
                // 6, half of that; 7 and above, a quarter. Example: defense 40 and n 20 give 60,
                // 30 or 15.
                Unit stall = ConnectionManager.getInstance().findMonster(ItemSender.getInstance().getTargetId());
                if(stall.getLevel() < 4) {
                    defense += n;
                    break;
                }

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
                // Subtracts 10 for every two levels of the current target, so a level 7 monster
                // removes 30.
                defense -= ConnectionManager.getInstance().findMonster(ItemSender.getInstance().getTargetId()).getLevel() / 2 * 10;
                break;
            }
            case 7198: {
                // Ignores the record's defense: the result is ten times the character's level.
                defense = CharacterManager.getInstance().getStats().getLevel() * 10;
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
                int isJob17 = ItemSender.getInstance().getJob() == 17 ? 1 : 0;
                int isJob25 = ItemSender.getInstance().getJob() == 25 ? 1 : 0;
                // Jobs 17 and 25 halve the record's defense before n is added.
                if((isJob17 | isJob25) != 0) {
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
                defense = 0;
            }
        }

        // With the minimum applied, the result is (stat 38 + defense) * 100, at least 1000: stat
        // 38 of 5 and defense 3 give 800, which is raised to 1000. The ids that clear applyMinimum
        // return defense * 100, with no stat 38 and no floor.
        return applyMinimum != 0 ? Math.max(1000, (CharacterManager.getInstance().getStats().getValue(38) + defense) * 100) : defense * 100;
    }

    /**
     * Returns copy() of the first active item with this id, or null when none matches.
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

    /**
     * Returns the type of active item 7040, or 0 when that item is absent.
     */
    public final int getItemValue(int n) {
        ItemStats item = this.findActive(7040);
        return item != null ? item.getType() : 0;
    }

    public final Vector getExtraEffects() {
        return this.extraEffects;
    }

    /**
     * Scans cooldowns, the list getHiddenEffects returns, for an entry with code 200.
     */
    public final Boolean hasHiddenStatus200() {
        Iterator<Task> it = this.cooldowns.iterator();
        while(it.hasNext()) {
            if(it.next().getCode() == 200) return true;
        }
        return false;
    }

    /**
     * Removes only the first active item with this id.
     */
    public final void removeActive(int n) {
        int i;
        for(i = 0; i < this.activeItems.size(); ++i) {
            if(this.activeItems.get(i).getItemId() == n) {
                this.activeItems.remove(i);
                break;
            }
        }
    }


    /**
     * Reads the code 150 entry that enqueueSorted keeps at the front. Example: 30 seconds gives 30
     * / 12 + 1 = 3, zero or negative seconds give 1, and no entry gives 0.
     */
    public final int getRank() {
        for (Task effect : this.activeEffects) {
            if (effect.getCode() == 150) {
                return effect.getSeconds() > 0 ? effect.getSeconds() / 12 + 1 : 1;
            }
        }
        return 0;
    }

    /**
     * A negative or too-large index returns null instead of throwing.
     */
    public final ItemStats getActiveAt(int n) {
        if(n >= 0 && this.activeItems.size() > n) {
            return this.activeItems.get(n);
        }

        return null;
    }

    /**
     * The non-forced checks go through hasSkill's online and cursor gate; the Forced variants
     * further down scan actions unconditionally.
     */
    public final boolean hasSkill251() {
        return this.hasSkill(251, false);
    }
    public final boolean hasSkill252() {
        return this.hasSkill(252, false);
    }
    public final boolean hasSkill254() {
        return this.hasSkill(254, false);
    }
    public final boolean hasSkill253() {
        return this.hasSkill(253, false);
    }
    public final boolean hasSkill255() {
        return this.hasSkill(255, false);
    }
    /**
     * True for ids 7199, 7063 and 7197 while any active effect reports status 45; other ids are
     * never blocked.
     */
    public final boolean isBlockedByStatus45(int id) {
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
    public final boolean hasSkill256() {
        return this.hasSkill(256, false);
    }
    /**
     * Same shape, using status 46 and ids 7199, 7104 and 7063.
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
    public final boolean hasSkill257() {
        return this.hasSkill(257, false);
    }

    public final boolean hasSkill258() {
        return this.hasSkill(258, false);
    }

    public final boolean hasSkill259() {
        return this.hasSkill(259, false);
    }

    public final boolean hasSkill260() {
        return this.hasSkill(260, false);
    }

    public final boolean hasSkill251Forced() {
        return this.hasSkill(251, true);
    }

    public final boolean hasSkill252Forced() {
        return this.hasSkill(252, true);
    }

    public final boolean hasSkill254Forced() {
        return this.hasSkill(254, true);
    }

    public final boolean hasSkill253Forced() {
        return this.hasSkill(253, true);
    }

    /**
     * A positive stat 62 is enough on its own. Otherwise, any active 7011 or special-id effect
     * counts.
     */
    public final boolean hasUsableEffect() {
        if (CharacterManager.getInstance().getStats().getValue(62) <= 0) {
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

    /**
     * True when any active effect is a 7011 entry.
     */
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
    /**
     * True while an active effect has status 19 and base id 7067.
     */
    public final boolean hasCriticalState() {
        for (int i = 0; i < this.activeEffects.size(); ++i) {
            if (!this.activeEffects.get(i).isStatus19() || this.activeEffects.get(i).getBaseId() != 7067) continue;
            return true;
        }
        return false;
    }
}
