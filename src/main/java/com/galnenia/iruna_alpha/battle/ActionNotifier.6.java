package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.SkillMenu;
import com.galnenia.iruna_alpha.Menu.StatusMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.anim.AnimationManager;
import com.galnenia.iruna_alpha.avatar.AnimationState;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.OtherPlayer;
import com.galnenia.iruna_alpha.avatar.RenderableBase;
import com.galnenia.iruna_alpha.effect.ActionDispatcher;
import com.galnenia.iruna_alpha.effect.EffectPlayer;
import com.galnenia.iruna_alpha.effect.MessageManager;
import com.galnenia.iruna_alpha.math.EffectType;
import com.galnenia.iruna_alpha.monster.ConnectionManager;
import com.galnenia.iruna_alpha.monster.Unit;
import com.galnenia.iruna_alpha.scene.CharacterManager;
import com.galnenia.iruna_alpha.world.CraftManager;

import java.util.Collections;
import java.util.Vector;

/**
 * Turns battle command packets into effects, animations, numbers and messages. It also keeps the
 * task pools that enqueueSorted files tasks into.
 */
public final class ActionNotifier {
    /**
     * Only slots 0 to 2 are written here. Slot 0 also holds the tag of a 20000 or 20001 packet,
     * which the 7047 check reads.
     */
    private ActionSlot[] slots = new ActionSlot[5];
    public boolean active = false;
    private Vector activeItems = new Vector();
    private Vector damageList = new Vector();
    private Vector activeEffects = new Vector();
    private Vector actions = new Vector();
    private Vector cooldowns = new Vector();
    private Vector extraEffects = new Vector();

    /**
     * Files a task into one pool by its range, checked in the order D, C, B, then A, E and the
     * status codes. A task that matches several ranges lands in the first one. C and B share the
     * cooldown pool. In its pool the task replaces any task with the same code, the pool is
     * re-sorted with TaskComparator, and in activeEffects the code 150 task is then moved to the
     * front.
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
            if (warnOnOverflow && task.isPlayerOwned()) {
                // The message goes out before the duplicate check. Refreshing a player-owned task
                // that is already in activeEffects shows it again.
                MessageManager.getInstance().addMessage(11, 0, ISFramework.getString(2131034720));
            }
            isToggle = true;
        } else {
            pool = extraEffects;
            isToggle = false;
        }
        // Every add first removes a task with the same code. A pool filled only through this
        // method therefore holds at most one task per code, so stopping at the first match is
        // enough.
        for (int index = 0; index < pool.size(); index++) {
            if (((Task) pool.get(index)).getCode() == task.getCode()) {
                pool.remove(index);
                break;
            }
        }
        pool.add(task);
        // Collections.sort is stable, so among tasks the comparator ranks equal, the new one stays
        // last.
        Collections.sort(pool, new TaskComparator(this));
        // This runs after the sort because the sort would otherwise move the code 150 task away
        // from the front. Only the first task with code 150 is moved.
        if (isToggle) {
            // the task with code 150 is always kept at the front
            Task focus = null;
            for (int index = 0; index < activeEffects.size(); index++) {
                if (((Task) activeEffects.get(index)).getCode() == 150) {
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
     * Adds the action only when findActive finds nothing for its item id. A second action for the
     * same id is dropped; it does not replace the first.
     */
    public final void addPendingAction(ItemStats action) {
        if (findActive(action.getItemId()) == null) {
            activeItems.add(action);
        }
    }

    /**
     * Handles one command packet. packet.level picks the kind of caster, packet.tag the skill, and
     * packet.duration is the caster id. Each command carries a type, a target id and a value.
     * showTimed starts true and is passed to showMessage. Branches clear it once they have shown a
     * message, so later messages of the same packet pass false.
     */
    public final void handlePacket(CommandList packet) {
        boolean showTimed = true;
        byte rank = packet.level;
        // This runs before any filtering, so slots are updated even for packets that are then
        // ignored.
        updateSlots();
        // skipSkill is true only for tag 5006 whose first command is type 5. This implies at least
        // one command, so reading the first command's target further down stays in range.
        boolean skipSkill = packet.tag == 5006 && packet.commands.size() > 0
                && ((Command) packet.commands.get(0)).type == 5;
        // Only packets from the local player or a party member are shown, unless
        // CraftManager.showsAll() is set. Any other packet ends here.
        if (CraftManager.getInstance().showsAll() || packet.duration == ItemSender.getPlayer().getId()
                || PartyManager.getInstance().getParty().findMember(packet.duration) != null) {
            // Tags from 27004 up go through loadItem and showResult instead of the skill records.
            // Nothing happens when loadItem returns null.
            if (27004 <= packet.tag) {
                ItemInfo item1 = NativeConnection.loadItem(packet.tag);
                if (item1 != null) {
                    // One message per type 4 command, and only when the local player is the
                    // caster.
                    for (int index = 0; index < packet.commands.size(); index++) {
                        if (((Command) packet.commands.get(index)).type == 4
                                && packet.duration == ItemSender.getPlayer().getId()) {
                            showMessage(ISFramework.getString(2131035462) + ISFramework.getString(2131034726), 0, true);
                        }
                    }
                    showResult(item1, packet);
                }
            } else {
                RenderableBase caster;
                boolean inParty;
                boolean isSelf;
                int effectTime;
                // rank 0 is a player caster, and both player branches delay output by 700. rank 1
                // is a monster caster with no delay. Any other rank only ever shows the single
                // 6002 number below.
                if (rank == 0) {
                    if (packet.duration == ItemSender.getPlayer().getId()) {
                        caster = ItemSender.getPlayer();
                        effectTime = 700;
                        inParty = false;
                        isSelf = true;
                    } else {
                        OtherPlayer other = CraftManager.getInstance().findPlayer(packet.duration);
                        caster = other;
                        // A caster not known locally drops the packet with nothing shown.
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
                            // Only passive skills start an animation on the other player here.
                            // 7078 starts none. 7075 passes the first command's value as the extra
                            // argument, while the others pass 0.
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
                        inParty = PartyManager.getInstance().getParty().findMember(packet.duration) != null;
                        effectTime = 700;
                        isSelf = false;
                    }
                } else {
                    if (rank != 1) {
                        // Only a 6002 packet with exactly one command shows anything: a number on
                        // the monster named by that command.
                        if (packet.tag == 6002 && packet.commands.size() == 1) {
                            EffectPlayer.showNumber(
                                    ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(0)).targetId).getPosition(),
                                    -1, ((Command) packet.commands.get(0)).value, 0, (byte) 1);
                        }
                        return;
                    }
                    caster = ConnectionManager.getInstance().findMonster(packet.duration);
                    if (caster == null) {
                        return;
                    }
                    effectTime = 0;
                    inParty = false;
                    isSelf = false;
                }
                // Per-tag preparation before the shared handling. This switch can rewrite
                // packet.tag, the slots and effectTime.
                switch (packet.tag) {
                    case 7136:
                        if (packet.commands.size() == 3) {
                            // Three commands fill slots 0 to 2. Only slot 0 carries 17136, which
                            // is also set as the item id on the record fetched for 7136.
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
                            // Slot 1 takes the second command's value with target id 0. Slot 0 is
                            // left alone.
                            setSlot(1, true, -1, 0, ((Command) packet.commands.get(1)).value);
                        }
                        break;
                    case 7244:
                    case 7250:
                    case 7252:
                    case 7253:
                        // These tags play with no delay, even from a player caster.
                        effectTime = 0;
                        break;
                    case 20000:
                    case 20001:
                        if (packet.commands.size() >= 2) {
                            slots[0].active = true;
                            slots[0].targetId = ((Command) packet.commands.get(1)).targetId;
                            slots[0].value = ((Command) packet.commands.get(1)).value;
                        }
                        slots[0].commandTag = packet.tag;
                        // Both 20000 and 20001 continue as tag 7047 from here on. The original tag
                        // survives only in slots[0].commandTag, which the 7047 check below reads
                        // to tell 20001 apart.
                        packet.tag = 7047;
                        break;
                    default:
                        break;
                }
                ItemStats item = NativeConnection.getRecordById(packet.tag);
                // A record with rank 7003 also plays without delay.
                if (item.getRank() == 7003) {
                    effectTime = 0;
                }
                // This runs for every 7047 record whose slot 0 tag is not 20001. A 20000 packet
                // therefore gets rank 5, grade 31 and unlock level 3 written onto the record
                // before any effect plays.
                if (item.getItemId() == 7047 && slots[0].commandTag != 20001) {
                    item.setRank(5);
                    item.setGrade(31);
                    item.setUnlockLevel(3);
                }
                // The 5002 record is played instead of the packet's own. For another caster, the
                // first command's target id is passed.
                if (skipSkill) {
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
                            // 7096 from the local player plays neither effect nor animation, only
                            // showAction. From others it plays both without delay.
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
                    // 7059 and 7247 skip the command loop and go to the stone skin handling at the
                    // end.
                    if (packet.tag != 7059 && packet.tag != 7247) {
                        // 7265 splits the commands at the first type 12 entry, whose value picks
                        // the variant name; values outside 0 to 5 use the variant 0 name. Commands
                        // before the split describe the first hit, and a type 4 command anywhere
                        // up to the split sets hasType4. Example: [type 1 target A value 30, type
                        // 4, type 12 value 2, type 1 target B value 12] gives splitIndex 2 and
                        // variant 2. The first hit is A for 30, and B for 12 is shown afterwards.
                        if (packet.tag == 7265) {
                            int splitIndex = 0;
                            int amount = 0;
                            int targetId = 0;
                            String useMessage = ISFramework.getString(2131035462) + ISFramework.getString(2131034726);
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
                                    variantName = ISFramework.getString(2131036252);
                                    break;
                                case 1:
                                    variantName = ISFramework.getString(2131036253);
                                    break;
                                case 2:
                                    variantName = ISFramework.getString(2131036254);
                                    break;
                                case 3:
                                    variantName = ISFramework.getString(2131036255);
                                    break;
                                case 4:
                                    variantName = ISFramework.getString(2131036256);
                                    break;
                                case 5:
                                    variantName = ISFramework.getString(2131036257);
                                    break;
                                default:
                                    variantName = ISFramework.getString(2131036252);
                                    break;
                            }
                            // If several type 1 commands come before the split, the last one
                            // becomes the first hit.
                            for (int index = 0; index < splitIndex; index++) {
                                if (((Command) packet.commands.get(index)).type == 1) {
                                    amount = ((Command) packet.commands.get(index)).value;
                                    targetId = ((Command) packet.commands.get(index)).targetId;
                                }
                            }
                            Unit actor = ConnectionManager.getInstance().findMonster(targetId);
                            if (isSelf) {
                                if (hasType4) {
                                    showMessage(useMessage, effectTime, true);
                                }
                                showMessage(variantName + ISFramework.getString(2131034726), effectTime, true);
                                // Variant 0 uses the record's own animation and effect. Every
                                // other variant uses animation 202 and effect_7265_2.d4d, aimed at
                                // the first hit target.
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
                                // This continues from the split entry itself. The type 12 entry is
                                // neither type 1 nor type 4, so it is passed over.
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
                            // The party view lists every type 1 command, before and after the
                            // split, each as its own delayed message with number style 2.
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
                                        String msg3 = String.format(ISFramework.getString(2131034959), caster.getName(),
                                                hitTarget.getName(), Integer.valueOf(value));
                                        MessageManager.getInstance().addDelayedMessage(10, 0, msg3, effectTime);
                                        EffectPlayer.showNumber(hitTarget.getPosition(), -1, value, effectTime, (byte) 2);
                                    }
                                }
                                return;
                            }
                            // Bystanders see only the numbers. The monster lookup runs for every
                            // command but is used only for type 1.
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
                            // For 7136 only the first command is walked. Any others were already
                            // written into slots 1 and 2 above.
                            if (index <= 0 || packet.tag != 7136) {
                                boolean targetIsSelf;
                                boolean targetInParty;
                                RenderableBase target;
                                // Type 0 targets a player. A local target counts as self and keeps
                                // the caster's party flag. Another player counts as in party when
                                // a member. Otherwise both flags follow the caster.
                                if (((Command) packet.commands.get(index)).type == 0) {
                                    if (((Command) packet.commands.get(index)).targetId == ItemSender.getPlayer().getId()) {
                                        target = ItemSender.getPlayer();
                                        targetIsSelf = true;
                                        targetInParty = inParty;
                                    } else {
                                        target = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(index)).targetId);
                                        if (PartyManager.getInstance().getParty().findMember(((Command) packet.commands.get(index)).targetId) != null) {
                                            targetInParty = true;
                                            targetIsSelf = isSelf;
                                        } else {
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        }
                                    }
                                } else if (((Command) packet.commands.get(index)).type == 1) {
                                    target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                    if (packet.tag == 7099) {
                                        // The first command has no predecessor and shows nothing
                                        // here. Otherwise the preceding command's target decides
                                        // between the local-player branch and an effect on another
                                        // player.
                                        if (index - 1 >= 0 && index - 1 < packet.commands.size()) {
                                            if (((Command) packet.commands.get(index - 1)).targetId == ItemSender.getPlayer().getId()) {
                                                showMessage(item.getName() + ISFramework.getString(2131034726), effectTime, showTimed);
                                                ItemStats newItemStats = NativeConnection.getRecordById(7206);
                                                ActionDispatcher.getInstance().playSkillEffect(newItemStats, target.getPosition(), target.getPosition(), packet.duration, 0.0F);
                                                EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value, effectTime,
                                                        (byte) 1);
                                                showMessage(formatCount(target.getName(), ((Command) packet.commands.get(index)).getCount()), effectTime, showTimed);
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
                                        // Clearing target keeps 7099 monster commands out of the
                                        // shared effect and showAction step below. Their whole
                                        // output is handled in this block.
                                        target = null;
                                        targetIsSelf = isSelf;
                                    } else {
                                        targetInParty = inParty;
                                        targetIsSelf = isSelf;
                                    }
                                } else {
                                    // Type 3 commands are handled per tag and always continue, so
                                    // they never reach the shared effect and showAction step.
                                    if (((Command) packet.commands.get(index)).type == 3) {
                                        if (packet.tag == 7072) {
                                            if (isSelf) {
                                                String useText = item.getName() + ISFramework.getString(2131034726);
                                                // The counter shows as [value/3], so a value of 2
                                                // shows [2/3]. The same value goes to the HUD.
                                                String counterText = useText + "[" + ((Command) packet.commands.get(index)).value + "/3]";
                                                CharacterManager.getInstance().getHud().setCounter(((Command) packet.commands.get(index)).value);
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
                                            showMessage(String.format(ISFramework.getString(2131035471),
                                                    Integer.valueOf(((Command) packet.commands.get(index)).targetId)), effectTime, showTimed);
                                            continue;
                                        }
                                        if (packet.tag == 7044) {
                                            showMessage(String.format(ISFramework.getString(2131035476),
                                                    Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                            continue;
                                        }
                                        if (packet.tag == 7133) {
                                            slots[0].value = ((Command) packet.commands.get(index)).value;
                                            slots[0].targetId = ((Command) packet.commands.get(index)).targetId;
                                            // Slot 0 keeps the command's value and target id. The
                                            // effect plays only when that target id is not 2 and
                                            // the value is positive, while showAction runs either
                                            // way.
                                            if (slots[0].targetId != 2 && slots[0].value > 0) {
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
                                            try {
                                                target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                                if (target == null) {
                                                    continue;
                                                }
                                                // 7069 puts the first command's value in the message
                                                // but shows the current command's value as the
                                                // number. With exactly two commands the colour is
                                                // -32768, and the message text appears only when the
                                                // second command is type 7. Any other command count
                                                // uses colour -1.
                                                if (packet.tag == 7069) {
                                                    int amount = ((Command) packet.commands.get(0)).value;
                                                    String name2 = target.getName();
                                                    if (isSelf) {
                                                        String msg3;
                                                        int numberColor;
                                                        if (packet.commands.size() == 2) {
                                                            if (((Command) packet.commands.get(1)).type == 7) {
                                                                msg3 = String.format(ISFramework.getString(2131035459), name2,
                                                                        Integer.valueOf(amount));
                                                            } else {
                                                                msg3 = "";
                                                            }
                                                            numberColor = -32768;
                                                        } else {
                                                            msg3 = String.format(ISFramework.getString(2131035473), name2,
                                                                    Integer.valueOf(amount));
                                                            numberColor = -1;
                                                        }
                                                        showMessage(msg3, effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), numberColor, ((Command) packet.commands.get(index)).value,
                                                                effectTime, (byte) 1);
                                                    }
                                                    // Cleared even when the caster is not the local
                                                    // player.
                                                    showTimed = false;
                                                    continue;
                                                }
                                                if (packet.tag == 7043) {
                                                    if (isSelf) {
                                                        String msg2;
                                                        // containsType looks at the whole packet, so one
                                                        // type 7 command switches the message and colour for
                                                        // every target.
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(2131035459), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                    ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(2131035473), target.getName(),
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
                                                    if (isSelf) {
                                                        showMessage(String.format(ISFramework.getString(2131035460), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(0)).value)), effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(index)).value, effectTime, (byte) 1);
                                                        String msg = String.format(ISFramework.getString(2131034768));
                                                        MessageManager.getInstance().addMessage(8, 0, msg + ISFramework.getString(2131034745));
                                                        String msg6 = String.format(ISFramework.getString(2131034973), item.getName());
                                                        MessageManager.getInstance().addMessage(10, 0, msg6);
                                                        // The extra warning appears only when the local
                                                        // player's state equals the ATTACK ordinal.
                                                        if (ItemSender.getPlayer().getState()
                                                                == AnimationState.ATTACK.ordinal()) {
                                                            String shieldWarn = String.format(ISFramework.getString(2131035529));
                                                            MessageManager.getInstance().addMessage(10, 0, shieldWarn);
                                                        }
                                                        // From here on, item is the 7043 record with unlock
                                                        // level 1, not the 7103 record. That holds for the
                                                        // remaining commands of this packet and for the
                                                        // closing animation choice.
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
                                                                .playEffect(101, 2, 2, target.getPosition(),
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
                                                        showMessage(String.format(ISFramework.getString(2131035488), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                                        showTimed = false;
                                                    }
                                                    continue;
                                                }
                                                if (packet.tag == 7060) {
                                                    if (isSelf) {
                                                        MessageManager.getInstance().addMessage(10, 0,
                                                                String.format(ISFramework.getString(2131035626), target.getName(),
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
                                            // Types 2 and anything above 6 reach here and are
                                            // skipped.
                                            if (((Command) packet.commands.get(index)).type != 5) {
                                                continue;
                                            }
                                            target = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(index)).targetId);
                                            // 7078 plays effect 5001 on the caster, looked up
                                            // again from packet.duration rather than taken from
                                            // this command. Only the local caster also gets a
                                            // message.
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
                                                showMessage(ISFramework.getString(2131035801), effectTime, showTimed);
                                                showTimed = false;
                                                ActionDispatcher.getInstance()
                                                        .playEffect(5000, 9, 1, ItemSender.getPlayer().getPosition(),
                                                        ItemSender.getPlayer().getPosition(), 0.0F);
                                            }
                                            if (packet.tag == 7097 && packet.duration == ItemSender.getPlayer().getId()) {
                                                showMessage(formatMessage(item.getName()), 0, showTimed);
                                                showTimed = false;
                                                ActionDispatcher.getInstance()
                                                        .playEffect(3000, 9, 1, ItemSender.getPlayer().getPosition(),
                                                        ItemSender.getPlayer().getPosition(), 0.0F);
                                            }
                                            targetInParty = inParty;
                                            targetIsSelf = isSelf;
                                        }
                                    } else {
                                        target = ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId);
                                        if (isSelf) {
                                            showMessage(ISFramework.getString(2131035462) + ISFramework.getString(2131034726), effectTime, showTimed);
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
                                    // The first command always plays its effect.
                                    if (index != 0) {
                                        for (int skill = 0; skill < firstOnlySkills.length; skill++) {
                                            if (packet.tag == firstOnlySkills[skill]) {
                                                playEffect = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (playEffect) {
                                        switch (packet.tag) {
                                            // 7075 stores the first command's value on the record,
                                            // then falls through to the default playback.
                                            case 7075:
                                                item.setParameter(((Command) packet.commands.get(0)).value);
                                                // falls through
                                            default:
                                                ActionDispatcher.getInstance()
                                                        .playSkillEffect(item, caster.getPosition(), target.getPosition(), ((Command) packet.commands.get(index)).targetId, effectTime);
                                                break;
                                            case 7092:
                                            case 9005:
                                                // The condition reduces to one case: the local
                                                // player is the caster and this command targets the
                                                // local player. Only that case skips the effect;
                                                // every other caster or target plays it.
                                                if (packet.duration == ItemSender.getPlayer().getId() && (packet.duration
                                                        != ItemSender.getPlayer().getId()
                                                        || ((Command) packet.commands.get(index)).targetId == ItemSender.getPlayer().getId())) {
                                                    break;
                                                }
                                                ActionDispatcher.getInstance()
                                                        .playSkillEffect(item, caster.getPosition(), target.getPosition(), ((Command) packet.commands.get(index)).targetId, effectTime);
                                                break;
                                            // 7096 plays no effect per command.
                                            case 7096:
                                                break;
                                            case 7264:
                                                // effectTime stays 250 for the rest of the packet.
                                                // The 7264 showAction below therefore delays each
                                                // hit by 250 + index * 200, so index 2 waits 650.
                                                effectTime = 250;
                                                ActionDispatcher.getInstance()
                                                        .playEffectAt(item.getRank(), item.getMp(), 2, caster.getPosition(), target.getPosition(),
                                                        new EffectType(0.0F, caster.getScale().y, 0.0F), 250.0F,
                                                        -1.0F);
                                                break;
                                        }
                                        // This is applied for each command that plays an effect.
                                        // The command's target id is looked up as a monster.
                                        if (item.getItemId() == 7013) {
                                            ConnectionManager.getInstance().findMonster(((Command) packet.commands.get(index)).targetId).applyEffect(7013, 66);
                                        }
                                    }
                                    if (packet.tag == 9001) {
                                        // Only odd indices are shown, which is the second command
                                        // of each pair.
                                        if (index % 2 == 1) {
                                            showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                    ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                        }
                                    } else {
                                        if (packet.tag == 9013) {
                                            try {
                                                Command partner = (Command) packet.commands.get(1);
                                                showLinkedAction(item, targetIsSelf, targetInParty, caster, target, ((Command) packet.commands.get(index)).value, partner.targetId, showTimed, effectTime);
                                                // This break leaves the whole command loop, so 9013
                                                // reports one linked action per packet. Vector.get
                                                // throws ArrayIndexOutOfBoundsException when there
                                                // is no second command, which also ends the loop
                                                // without showing anything.
                                                break;
                                            } catch (ArrayIndexOutOfBoundsException ex) {
                                                break;
                                            }
                                        }
                                        if (packet.tag == 5004) {
                                            // 5004 is reported only for commands that target the
                                            // local player or a party member. It is also in
                                            // firstOnlySkills, so only index 0 plays an effect.
                                            if (ItemSender.getPlayer().getId() == ((Command) packet.commands.get(index)).targetId
                                                    || PartyManager.getInstance().getParty().findMember(((Command) packet.commands.get(index)).targetId) != null) {
                                                showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                        ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                            }
                                        } else {
                                            // 7014 skips all tag cases and goes straight to
                                            // showAction.
                                            if (packet.tag != 7014) {
                                                if (packet.tag == 2002) {
                                                    int hitOffset = 0;
                                                    // This needs at least two commands, or three when
                                                    // any command is type 4. The bonus comes from index
                                                    // 1, or from index 2 with hitOffset 1 when a type 4
                                                    // command is present.
                                                    Command bonus = (Command) packet.commands.get(1);
                                                    for (int index2 = 0; index2 < packet.commands.size(); index2++) {
                                                        if (((Command) packet.commands.get(index2)).type == 4) {
                                                            bonus = (Command) packet.commands.get(2);
                                                            hitOffset = 1;
                                                            break;
                                                        }
                                                    }
                                                    showTimed = showComboAction(item, targetIsSelf, targetInParty, caster, target, index, hitOffset, ((Command) packet.commands.get(index)).value, bonus.value, showTimed,
                                                            effectTime);
                                                    continue;
                                                }
                                                // 7077 numbers always use delay 200, independent of
                                                // effectTime. The per-target message still takes
                                                // effectTime.
                                                if (packet.tag == 7077) {
                                                    if (isSelf) {
                                                        if (index == 0) {
                                                            showMessage(formatMessage(item.getName()), 200, showTimed);
                                                        }
                                                        String msg2;
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(2131034990), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(index)).value));
                                                            EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                    ((Command) packet.commands.get(index)).value, 200, (byte) 1);
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(2131034991), target.getName(),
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
                                                        showMessage(String.format(ISFramework.getString(2131034993), caster.getName(), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(index)).value)), effectTime, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value,
                                                                200, (byte) 2);
                                                        continue;
                                                    }
                                                    EffectPlayer.showNumber(target.getPosition(), -1, ((Command) packet.commands.get(index)).value,
                                                            200, (byte) 15);
                                                    continue;
                                                }
                                                if (packet.tag == 7102) {
                                                    int delay;
                                                    // The delay is 66 when the record's item id is 7013,
                                                    // and 200 otherwise.
                                                    if (item.getItemId() == 7013) {
                                                        delay = 66;
                                                    } else {
                                                        delay = 200;
                                                    }
                                                    if (isSelf) {
                                                        showMessage(formatMessage(item.getName()), delay, showTimed);
                                                        String msg2;
                                                        if (containsType(packet, 7)) {
                                                            msg2 = String.format(ISFramework.getString(2131034990), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(2131034991), target.getName(),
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
                                                            msg2 = String.format(ISFramework.getString(2131034992), caster.getName(), target.getName(),
                                                                    Integer.valueOf(((Command) packet.commands.get(0)).value));
                                                        } else {
                                                            msg2 = String.format(ISFramework.getString(2131034993), caster.getName(), target.getName(),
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
                                                        if (hasSkill(7197)) {
                                                            showMessage(ISFramework.getString(2131035469), delay, showTimed);
                                                        }
                                                        showMessage(formatMessage(item.getName()), delay, showTimed);
                                                        showMessage(String.format(String.format(ISFramework.getString(2131034991), target.getName(),
                                                                Integer.valueOf(((Command) packet.commands.get(0)).value))), delay, showTimed);
                                                        EffectPlayer.showNumber(target.getPosition(), -32768,
                                                                ((Command) packet.commands.get(0)).value, delay, (byte) 1);
                                                        // Points are divided by 10 with integer division, so
                                                        // 37 shows as 3. The other message needs a second
                                                        // command with target id 1.
                                                        if (DataTable.getInstance().getEntry(ItemSender.getPlayer().getEntryId()).getValue() == 0) {
                                                            String msg4 = String.format(ISFramework.getString(2131035468),
                                                                    Integer.valueOf(ItemSender.getPlayer().getPoints()
                                                                    / 10));
                                                            MessageManager.getInstance().addMessage(8, 0, msg4);
                                                        } else if (packet.commands.size() > 1 && ((Command) packet.commands.get(1)).targetId == 1) {
                                                            String msg4 = String.format(ISFramework.getString(2131035470));
                                                            MessageManager.getInstance().addMessage(8, 0, msg4);
                                                        }
                                                        // The status and skill menus and the HUD are
                                                        // refreshed after a local 7104.
                                                        StatusMenu.refresh();
                                                        SkillMenu.refresh();
                                                        CharacterManager.getInstance().getHud().refresh((byte) 1, 128, (byte) 70);
                                                        showTimed = false;
                                                        continue;
                                                    }
                                                    if (inParty) {
                                                        showMessage(formatStatusUse(caster.getName(), item.getName()), delay, showTimed);
                                                        showMessage(String.format(ISFramework.getString(2131034993), caster.getName(), target.getName(),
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
                                                    // 7079 shows only odd indices. Even ones are skipped
                                                    // after their effect has played.
                                                    if (index % 2 != 1) {
                                                        continue;
                                                    }
                                                } else {
                                                    if (packet.tag == 7244) {
                                                        int numberColor = -1;
                                                        int amount = ((Command) packet.commands.get(index)).value;
                                                        boolean flagged = false;
                                                        // A type 1 command followed directly by a type 7
                                                        // command gets colour -32768 and the alternate
                                                        // message. The type 7 command itself shows nothing.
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
                                                                    msg2 = String.format(ISFramework.getString(2131034990), target.getName(),
                                                                            Integer.valueOf(amount));
                                                                } else {
                                                                    msg2 = String.format(ISFramework.getString(2131034991), target.getName(),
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
                                                                    msg2 = String.format(ISFramework.getString(2131034992), caster.getName(),
                                                                            target.getName(), Integer.valueOf(amount));
                                                                } else {
                                                                    msg2 = String.format(ISFramework.getString(2131034993), caster.getName(),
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
                                                    // Each hit is delayed 200 more than the one before.
                                                    // With effectTime 700, index 0 shows at 700 and
                                                    // index 1 at 900.
                                                    if (packet.tag == 7245 || packet.tag == 7264) {
                                                        showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                                ((Command) packet.commands.get(index)).value, showTimed, effectTime + index * 200);
                                                        continue;
                                                    }
                                                    // Colour and message switch when the packet has
                                                    // exactly two commands. The amount always comes from
                                                    // the first command.
                                                    if (packet.tag == 7250) {
                                                        boolean flagged;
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
                                                                msg2 = String.format(ISFramework.getString(2131034990), target.getName(),
                                                                        Integer.valueOf(amount));
                                                            } else {
                                                                msg2 = String.format(ISFramework.getString(2131034991), target.getName(),
                                                                        Integer.valueOf(amount));
                                                            }
                                                            showMessage(msg2, 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), numberColor, amount, 200, (byte) 1);
                                                            // This is break, not continue, so 7250 handles only
                                                            // the first command that has a target and ignores
                                                            // the rest.
                                                            break;
                                                        }
                                                        if (inParty) {
                                                            showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                            String msg2;
                                                            if (flagged) {
                                                                msg2 = String.format(ISFramework.getString(2131034992), caster.getName(),
                                                                        target.getName(), Integer.valueOf(amount));
                                                            } else {
                                                                msg2 = String.format(ISFramework.getString(2131034993), caster.getName(),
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
                                                        // The extra message appears only when the packet has
                                                        // exactly two commands and the second is type 11
                                                        // with value 6.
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
                                                                showMessage(String.format(ISFramework.getString(2131036152), target.getName()), 200,
                                                                        showTimed);
                                                            }
                                                            // As with 7250, break ends the loop, so only the
                                                            // first command with a target is reported.
                                                            break;
                                                        }
                                                        if (inParty) {
                                                            showMessage(formatStatusUse(caster.getName(), item.getName()), 200, showTimed);
                                                            showMessage(formatCasterCount(caster.getName(), target.getName(), amount), 200, showTimed);
                                                            EffectPlayer.showNumber(target.getPosition(), -1, amount, 200, (byte) 2);
                                                            if (flagged) {
                                                                showMessage(String.format(ISFramework.getString(2131036152), target.getName()), 200,
                                                                        showTimed);
                                                            }
                                                            break;
                                                        }
                                                        EffectPlayer.showNumber(target.getPosition(), -1, amount, 200, (byte) 15);
                                                        break;
                                                    }
                                                }
                                            }
                                            showTimed = showAction(item, targetIsSelf, targetInParty, packet.duration, caster, ((Command) packet.commands.get(index)).targetId, target,
                                                    ((Command) packet.commands.get(index)).value, showTimed, effectTime);
                                        }
                                    }
                                }
                            }
                        }
                        // Closing animation choice. 7065 animates only for the local caster. 7092,
                        // 7096 and 9005 animate only for others and without delay. 7210 never
                        // animates. There is no animation at all when any command is type 6. item
                        // may be the 7043 record here.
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
                    // With two commands, the first names the target and the second supplies the
                    // value and id passed to updateStoneSkin. Only a local target is updated. A
                    // local caster acting on another player gets a delayed message and the
                    // animation instead.
                    if (packet.commands.size() == 2) {
                        if (((Command) packet.commands.get(0)).targetId == ItemSender.getPlayer().getId()) {
                            ItemSender.getPlayer().updateStoneSkin(((Command) packet.commands.get(1)).value, ((Command) packet.commands.get(1)).targetId);
                            if (ItemSender.getPlayer().isGm()) {
                                MessageManager.getInstance().addMessage(4, 0,
                                        "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3000" + ((Command) packet.commands.get(1)).targetId);
                            }
                            showMessage(item.getName() + ISFramework.getString(2131034726), effectTime, true);
                            AnimationManager.getInstance().play(item, effectTime);
                        } else if (isSelf) {
                            RenderableBase member = CraftManager.getInstance().findPlayer(((Command) packet.commands.get(0)).targetId);
                            if (member != null) {
                                StringBuffer buffer = new StringBuffer(30).append(formatTargetUse(item.getName(), member.getName()));
                                MessageManager.getInstance().addDelayedMessage(10, 0, buffer.toString(), effectTime);
                                AnimationManager.getInstance().play(item, effectTime);
                            }
                        }
                    } else if (packet.commands.size() == 1) {
                        // These are GM diagnostics only. The updateStoneSkin call below runs for
                        // everyone.
                        if (ItemSender.getPlayer().isGm()) {
                            int id8 = ((Command) packet.commands.get(0)).targetId;
                            int value9 = ((Command) packet.commands.get(0)).value;
                            // Nothing is shown when the first command's target id is 0 or less.
                            // With value 0 there is one message, otherwise two.
                            if (id8 > 0 && value9 == 0) {
                                MessageManager.getInstance().addMessage(4, 0,
                                        "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3067\u306f\u8010\u3048\u5207\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3000");
                            } else if (id8 > 0) {
                                // The value is subtracted from getStoneSkinMax, so a max of 500
                                // and a value of 320 give 180.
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
}
