package com.galnenia.iruna_alpha.battle;

import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.RenderableBase;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import java.util.Vector;

/**
 * 行動、効果の管理及び表示を担当するクラス
 *
 */
public final class ActionNotifier {
    /**
     * Five slots, of which this method reads slots[0] to slots[2]. slots[0] is dereferenced for
     * every non-null itemStats, so the entries must be filled before showAction runs.
     */
    private ActionSlot[] slots = new ActionSlot[5];
    /**
     * Set by the 7133 branch when slots[0].value is 0 outside mode 2; nothing in this class resets
     * it.
     */
    public boolean countCleared = false;
    private Vector entries = new Vector<>();

    /**
     * 行動結果のメッセージと数値エフェクトを表示する
     */
    private boolean showAction(ItemStats itemStats, boolean isSource, boolean isTarget, int activeId, RenderableBase activeRenderable, int targetId, RenderableBase targetRenderable, int amount, boolean useItem, int p)
	{
        // A null itemStats skips all display and returns useItem unchanged.
        if (itemStats != null)
		{
            // Collects the branch's label so it is queued once after the switch; 30 is only the
            // starting capacity and the buffer grows as needed.
            StringBuffer sbLabel = new StringBuffer(30);

            // スロットに指定があればアイテムIDを差し替える
            if(slots[0].itemId != -1){
                // This replaces the id on the caller's ItemStats object before either switch runs.
                // Both the effect-mask step and the display branch therefore follow the slot's id,
                // and the change is still on the object after return. slots[0] must be filled
                // whenever itemStats is non-null, because it is read here unconditionally.
                itemStats.setItemId(slots[0].itemId);
            }

			// Runs before the display switch and for every role: the listed ids clear the player's
			// effect mask. 3002 and 7090 appear in both switches, so they get the clear and also
			// their own display branch.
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
                    // The common three-way pattern. The source gets a count label and a number
                    // with byte 1. The target gets a use message, a label and a number with byte
                    // 2. Any other role sees only the number, with byte 15. Many cases below
                    // repeat it with different colours or extra messages.
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
                    break;
                }
                // Only the source resets the dispatcher. Every role then falls through into the
                // 1002 branch, which does all of the display for 4002 as well.
                case 4002:
                    if (isSource) {
                        ActionDispatcher.getInstance();
                        ActionDispatcher.reset();
                    }
                    // 1002 の処理へ続く
                case 1002:
                {
                    // In this shared branch only the target path clears useItem; the source and
                    // other roles return it as passed.
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                    } else if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        useItem = false;
                    } else {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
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
                        sbLabel.append(String.format(ISFramework.getString(2131035461), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
                }
                case 2002:
                {
                    if (isSource) {
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
                }
                case 5001:
                case 5002:
                {
                    // Source and target build the same label; only the last argument to showNumber
                    // differs.
                    if( isSource ) {
                        String s = String.format(ISFramework.getString(2131034966), activeRenderable.getName());
                        sbLabel.append(s + String.format(ISFramework.getString(2131034968), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        String s = String.format(ISFramework.getString(2131034966), activeRenderable.getName());
                        sbLabel.append(s + String.format(ISFramework.getString(2131034968), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 15);
					break;
                }
                case 5003:
                {
                    if (isSource) {
                        // A self-target shows two fixed messages and clears useItem. A different
                        // target only builds the label and leaves useItem untouched.
                        if (targetId == ItemSender.getInstance().getId()) {
                            showMessage(ISFramework.getString(2131034742), p, useItem);
                            showMessage(ISFramework.getString(2131034743), p, useItem);
                            useItem = false;
                            break;
                        }
                        sbLabel.append(String.format(ISFramework.getString(2131034963), targetRenderable.getName()));
                    }
                    break;
                }
                case 5004:
                {
                    // Runs before the role checks and applies to every role. When the player is
                    // the target, the text depends on whether the player was also the actor, and
                    // useItem is cleared. The number effect below is still chosen by role.
                    if (targetId == ItemSender.getInstance().getId()) {
                        if (activeId == ItemSender.getInstance().getId()) {
                            showMessage(formatSkillName(activeRenderable.getName()), p, useItem);
                            sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
                        } else {
                            sbLabel.append(formatStatusEnd(activeRenderable.getName()) + formatSkillLevel(targetRenderable.getName(), amount));
                        }
                        useItem = false;
                    }
                    if( isSource ) {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 15);
                    break;
                }
				case 5006:
				{
                    // Pattern shared by several cases below. When the source targets the player
                    // itself, it shows the item name plus fixed text and clears useItem. Otherwise
                    // it only builds a label naming the target and leaves useItem as passed.
                    // Targets and other roles see nothing.
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
                            showMessage(ISFramework.getString(2131035034), p, useItem);
                            useItem = false;
                            break;
                        }
                        sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
                case 5007:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                        useItem = false;
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        useItem = false;
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
                    break;
                }
				case 6003:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
                            showMessage(ISFramework.getString(2131035042), p, useItem);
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
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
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
					// These ids ignore the passed p and use 200, or 66 for 7013. The override also
					// applies to the label queued after the switch.
					p = 200;
					if( itemStats.getItemId() == 7013 )
					{
						p = 66;
					}
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						useItem = false;
						break;
                    }
					if (isTarget)
					{
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
				case 7014:
				{
					if (isSource) {
						// When the player targets itself, the source sees only the value label.
						// Otherwise the count text goes straight to MessageManager instead of into
						// sbLabel, so nothing is queued after the switch.
						if (targetId == ItemSender.getInstance().getId()) {
							sbLabel.append(formatValue("" + amount));
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
							break;
						}
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						MessageManager.getInstance().addMessage(10, 0, formatCount(targetRenderable.getName(), amount), 0);
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						break;
					}
					if (isTarget) {
						// パーティメンバー以外が対象のときだけ表示する
						if (PartyManager.getInstance().getParty().findMember(targetId) == null) {
							showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
							MessageManager.getInstance().addMessage(10, 0, formatCount(targetRenderable.getName(), amount), 0);
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						}
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
                case 7019:
                {
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
			                showMessage(ISFramework.getString(2131035035), p, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7021:
				{
					// p is set to 200 only so that the label after the switch uses it; every call
					// inside this branch passes 200 directly.
					p = 200;
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), 200, useItem);
						sbLabel.append(String.format(ISFramework.getString(2131034990), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, 200, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), 200, useItem);
						sbLabel.append(String.format(ISFramework.getString(2131034992), activeRenderable.getName(), targetRenderable.getName(), amount));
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
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035036), p, useItem);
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
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035037), p, useItem);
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
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035038), p, useItem);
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
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035039), p, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
				case 7033:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(2131034726);
						showMessage(st, p, useItem);
						showMessage(ISFramework.getString(2131035033), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7035:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035040), p, useItem);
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
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035041), p, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
                    break;
				}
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
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                    }
					break;
				}
				case 7041:
				{
					if (isSource) {
                        showMessage(itemStats.getName() + ISFramework.getString(2131034726), p, useItem);
                        useItem = false;
                        break;
                    }
                    if(isTarget)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                    }
                    break;
				}
				case 7043:
				case 7103:
				{
					if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
                            useItem = false;
                            break;
                        }
                        showMessage(String.format(ISFramework.getString(2131035475), targetRenderable.getName()), p, useItem);
                        useItem = false;
					}
					break;
				}
				case 7045:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131035332), p, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
				}
				case 7046:
				{
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        useItem = false;
                    }
					break;
				}
			    case 7047:
			    case 20000:
			    case 20001:
			    {
					String s = itemStats.getName();

					// Slot data applies only when slots[0].enabled is set. In mode 1 the name of
					// record 7093 replaces the item name, but only in the source's message. The
					// record is looked up for every role, though only the source uses it.
					if(slots[0].enabled){
						if(slots[0].mode == 1){
							ItemStats record = NativeConnection.getRecordById(7093);
							// 使用者だけカード名を差し替える
							if(isSource){
                                s = record.getName();
							}
						}
	                    int currentWeapon = ItemSender.getInstance().getWeaponType();
	                    // Adds an effect only for slot value 0 or 1, and only when the player's
	                    // weapon type is 131. This happens for every role, and the value is cast
	                    // to byte.
	                    if((slots[0].value == 0 || slots[0].value == 1) && currentWeapon == 131){
							CharacterManager.getInstance().getPlayerState().addEffect((byte) slots[0].value, 64, (byte) 10);
	                    }
	                }

					if (isSource) {
						// Only 7047, 20000 and 20001 reach this case, so one of the three checks
						// always replaces strLevel and the empty starting value never reaches the
						// message.
						String strLevel = "";
						if(itemStats.getItemId() == 7047){
							strLevel = ISFramework.getString(2131035478);
						}
						if(itemStats.getItemId() == 20000){
							strLevel = ISFramework.getString(2131035479);
						}
						if(itemStats.getItemId() == 20001){
							strLevel = ISFramework.getString(2131035480);
						}
						showMessage(s + ISFramework.getString(2131034726) + " " + strLevel, p, useItem);
						sbLabel.append(String.format(ISFramework.getString(2131034990), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						break;
					}
					// s is replaced only on the source path, which breaks before this point, so
					// the target always sees the item's own name.
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), s), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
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
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        sbLabel.append(formatCount(targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
                        useItem = false;
                        break;
                    }
                    if (isTarget) {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                        sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
                        EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
                        useItem = false;
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
				case 7051:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(2131034726);
							showMessage(st, p, useItem);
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
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131035466), p, useItem);
						useItem = false;
					}
					break;
				}
                case 7054:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131035337), p, useItem);
						useItem = false;
					}
					break;
				}
                case 7055:
				case 7076:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        useItem = false;
                    }
					break;
				}
                case 7057:
                case 7067:
                {
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        useItem = false;
                        break;
                    }
					if (isTarget)
					{
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
				}
				case 7058:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(2131034726);
						showMessage(st, p, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						String st = String.format(ISFramework.getString(2131035493), activeRenderable.getName());
						showMessage(st + ISFramework.getString(2131034726), p, useItem);
						sbLabel.append(String.format(ISFramework.getString(2131035483), activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
						useItem = false;
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
				case 7068:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, p, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, p, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFFFF8000, amount, p, (byte) 15);
					break;
				}
				case 7075:
				case 7220:
				{
                    if (isSource) {
                        showMessage(itemStats.getName() + ISFramework.getString(2131034726), p, useItem);
                        useItem = false;
                    }
					break;
				}
				case 7079:
				{
                    // Source and target see the same message and both pass byte 1. useItem is
                    // cleared after this if/else for every role, including when the client is
                    // neither.
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
					}
                    else if (isTarget)
           			{
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
					}
                    useItem = false;
                    break;
				}
				case 7084:
				{
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            String st = itemStats.getName() + ISFramework.getString(2131034726);
                            showMessage(st, p, useItem);
                            showMessage(ISFramework.getString(2131035444), p, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(formatPair(itemStats.getName(), targetRenderable.getName()));
                    }
					break;
				}
				case 7085:
				{
					// Shows both messages whatever the role and leaves useItem as passed.
					showMessage(formatMessage(itemStats.getName()), p, useItem);
					showMessage(ISFramework.getString(2131035823), p, useItem);
					break;
				}
				case 7090:
				{
					// Checked before the role. When the player is the target, only the skill-level
					// label is built and no number effect appears, whatever the role.
					if (targetId == ItemSender.getInstance().getId()) {
						sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
						break;
					}
					if (isSource) {
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
				case 7092:
				{
                    // This branch never clears useItem. A self-target shows two messages; for any
                    // other target the pair message appears only when the player is also the
                    // actor.
                    if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            showMessage(formatMessage(itemStats.getName()), p, useItem);
                            showMessage(ISFramework.getString(2131035465), p, useItem);
                            break;
                        }
                        if (activeId == ItemSender.getInstance().getId())
                        {
							showMessage(formatPair(itemStats.getName(), targetRenderable.getName()), p, useItem);
						}
                    }
					break;
				}
				case 7094:
				{
					if (isSource) {
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
					}
					break;
				}
                case 7096:
                {
                    if (isSource) {
                        // A positive amount queues a formatted message at p + 50 and dispatches
                        // record 1001 from the player's position to that same position at p + 500.
                        // Zero or a negative amount falls back to the plain item-name message.
                        if (amount > 0) {
                            MessageManager messages = MessageManager.getInstance();
                            messages.addMessage(8, 0, String.format(ISFramework.getString(2131036262), amount), null, p + 50);
                            ItemStats record = NativeConnection.getRecordById(1001);
                            ItemSender player = ItemSender.getInstance();
                            ActionDispatcher.getInstance().dispatch(record, player.getPosition(), player.getPosition(), player.getId(), p + 500);
                            break;
                        }
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
                        break;
                    }
                    // For every non-source role, a message appears only when amount is not
                    // positive; a positive amount shows nothing here.
                    if (amount <= 0)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                    }
					break;
				}
				case 7101:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
					}
					break;
				}
				case 7105:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
				}
                case 7106:
                case 9003:
                case 9017:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
				}
                case 7132:
                {
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 1);
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
			    case 7133:
				{
                    if (isSource) {
                        // The turn count is set from slots[0].value before any message branch, so
                        // it is updated even when no message is shown.
                        CharacterManager.getInstance().getPlayerState().setTurnCount(slots[0].value);
                        // Outside mode 2, a value of 0 only raises countCleared and shows no
                        // message; nothing here clears the flag again. Mode 2 sends its text
                        // straight to MessageManager instead of going through showMessage.
                        if (slots[0].mode != 2) {
                            if (slots[0].value == 0) {
                                countCleared = true;
                            } else {
                                String st = String.format(ISFramework.getString(2131035484), slots[0].value);
                                if (getInstance().hasExtraNotice()) {
                                    st = st + ISFramework.getString(2131035540);
                                }
                                showMessage(formatMessage(itemStats.getName()) + st, p, useItem);
                            }
                        }
                        else
                        {
                            String st;
                            if (slots[0].value == 0)
                            {
                                st = ISFramework.getString(2131035487);
                            }
                            else
                            {
                                st = String.format(ISFramework.getString(2131035485), slots[0].value);
                            }
                            MessageManager.getInstance().addMessage(8, 0, st);
                        }
                        useItem = false;
                        break;
                    }
                    if (isTarget)
                    {
                        showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
                    }
					break;
				}
				case 7136:
				case 17136:
				{
					if (isSource) {
						// Both ids show slots[0].value rather than amount. Only 17136 goes on to
						// show slots[1].value and the turn count as well.
						if (itemStats.getItemId() == 7136) {
							int value = slots[0].value;
							showMessage(formatMessage(itemStats.getName()), p, useItem);
							String st = String.format(ISFramework.getString(2131034966), activeRenderable.getName());
							showMessage(st + String.format(ISFramework.getString(2131034968), activeRenderable.getName(), value), p, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, slots[0].value, p, (byte) 1);
							break;
						}
						if (itemStats.getItemId() == 17136) {
							// Must stay ahead of the final message, which reads the turn count
							// back through getTurnCount.
							CharacterManager.getInstance().getPlayerState().setTurnCount(slots[2].mode);
							int value = slots[0].value;
							showMessage(formatMessage(itemStats.getName()), p, useItem);
							String st = String.format(ISFramework.getString(2131034966), activeRenderable.getName());
							showMessage(st + String.format(ISFramework.getString(2131034968), activeRenderable.getName(), value), p, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, value, p, (byte) 1);
							// The second value is shown with p + 200, offset from the first
							// number, which uses p.
							int secondValue = slots[1].value;
							String st2 = String.format(ISFramework.getString(2131035490), activeRenderable.getName());
							showMessage(st2 + String.format(ISFramework.getString(2131034968), activeRenderable.getName(), secondValue), p, useItem);
							EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, secondValue, p + 200, (byte) 1);
							MessageManager messages = MessageManager.getInstance();
							messages.addMessage(8, 0,
									String.format(ISFramework.getString(2131035489),
									CharacterManager.getInstance().getPlayerState().getTurnCount()));
						}
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
				}
				case 7191:
				{
					// Acts only when this client is the source or the target and the player is the
					// target. Any other combination shows nothing and leaves useItem as passed.
					if ((!isSource && !isTarget) || targetId != ItemSender.getInstance().getId()) {
						break;
					}
					String st = itemStats.getName() + ISFramework.getString(2131034726);
					showMessage(st, p, useItem);
					showMessage(ISFramework.getString(2131035335), p, useItem);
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
					// Same gate as 7191: the player must be the target and this client must be the
					// source or the target, or the branch does nothing.
					if ((!isSource && !isTarget) || targetId != ItemSender.getInstance().getId()) {
						break;
					}
					String st = itemStats.getName() + ISFramework.getString(2131034726);
					showMessage(st, p, useItem);
					useItem = false;
					break;
				}
				case 7197:
                {
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						// The source adds this effect before useItem is cleared; target and other
						// roles add nothing.
						CharacterManager.getInstance().getPlayerState().addEffect((byte) 0, 128, (byte) 50);
						useItem = false;
						break;
                    }
					if (isTarget)
					{
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
					}
					break;
                }
				case 7198:
				{
					// hitCount comes from slots[1]. If it is zero or negative the loop shows no
					// hits, but the label still carries the full amount, because it is appended
					// before the loop uses up amount.
					int hitCount = slots[1].value;
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						sbLabel.append(formatCount(targetRenderable.getName(), amount));
						// Moves the first hit 400 earlier and steps each later hit by 50. p keeps
						// the shifted value, so the label queued after the switch uses it too.
						// Example: p 1000 with 3 hits shows them at 600, 650 and 700, and the
						// label is queued with 750.
						p -= 400;
						// ダメージを回数分に分けて表示する
						for (int i = 0; i < hitCount; i++) {
							// Splits the total so the parts always add up to the original amount.
							// Each hit takes what is left divided by the hits still to come, so
							// rounding remainders land on the later hits. Example: amount 10 over
							// 3 hits gives 10/3 = 3, then 7/2 = 3, then 4/1 = 4. The divisor never
							// reaches zero inside the loop because i stays below hitCount.
							int hit = amount / (hitCount - i);
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, hit, p, (byte) 1, true);
							amount -= hit;
							p += 50;
						}
						useItem = false;
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						sbLabel.append(formatLabel(activeRenderable.getName(), targetRenderable.getName(), amount));
						// Same split as the source branch, but the hits are 60 apart. Example: p
						// 1000 with 3 hits gives 600, 660 and 720, and the label goes out with
						// 780.
						p -= 400;
						for (int i = 0; i < hitCount; i++) {
							int hit = amount / (hitCount - i);
							EffectPlayer.showNumber(targetRenderable.getPosition(), -1, hit, p, (byte) 2, true);
							amount -= hit;
							p += 60;
						}
						useItem = false;
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), -1, amount, p, (byte) 15);
					break;
				}
				case 7199:
				{
					if (isSource) {
						String st = itemStats.getName() + ISFramework.getString(2131034726);
						showMessage(st, p, useItem);
						useItem = false;
						break;
					}
					if (isTarget) {
						String st = itemStats.getName() + ISFramework.getString(2131034726);
						showMessage(st, p, useItem);
						useItem = false;
					}
					break;
				}
				case 7200:
				{
					if (isSource) {
						// A self-target also resets the dispatcher after its two messages; a
						// different target only builds the label.
						if (targetId == ItemSender.getInstance().getId()) {
							showMessage(formatMessage(itemStats.getName()), p, useItem);
							showMessage(ISFramework.getString(2131035472), p, useItem);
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
							String st = itemStats.getName() + ISFramework.getString(2131034726);
							showMessage(st, p, useItem);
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
							String st = itemStats.getName() + ISFramework.getString(2131034726);
							showMessage(st, p, useItem);
							showMessage(ISFramework.getString(2131035334), p, useItem);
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
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131035463), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7218:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131035464), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7222:
				{
                    // Same structure as 5004. The player-as-target text is built for any role
                    // before the role decides which number effect is shown.
                    if (targetId == ItemSender.getInstance().getId()) {
                        if (activeId == ItemSender.getInstance().getId()) {
                            showMessage(formatSkillName(activeRenderable.getName()), p, useItem);
                            sbLabel.append(formatSkillLevel(activeRenderable.getName(), amount));
                        } else {
                            // When another actor targets the player, the end-of-status text comes
                            // before the target's skill-level text in one label.
                            sbLabel.append(formatStatusEnd(activeRenderable.getName()) + formatSkillLevel(targetRenderable.getName(), amount));
                        }
                        useItem = false;
                    }
                    if( isSource ) {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
                        break;
                    }
                    if( isTarget )
                    {
                        EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 2);
                        break;
                    }
                    EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 15);
                    // Even when the player is the target, the number effect still follows the role
                    // checks above.
                    break;
				}
				case 7248:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							// An amount of exactly 1 adds an extra line for a self-target; any
							// other amount shows only the item-name line.
							if (amount == 1) {
								String st = itemStats.getName() + ISFramework.getString(2131034726);
								showMessage(st, p, useItem);
								showMessage(ISFramework.getString(2131036154), p, useItem);
								useItem = false;
								break;
							}
							String st = itemStats.getName() + ISFramework.getString(2131034726);
							showMessage(st, p, useItem);
							useItem = false;
							break;
						}
						showMessage(formatSkillUse(itemStats.getName(), targetRenderable.getName()), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7249:
				{
					if (isSource) {
						if (targetId == ItemSender.getInstance().getId()) {
							String st = itemStats.getName() + ISFramework.getString(2131034726);
							showMessage(st, p, useItem);
							// As in 7248, the extra line for a self-target appears only when
							// amount is exactly 1.
							if (amount == 1) {
								showMessage(ISFramework.getString(2131036155), p, useItem);
							}
							useItem = false;
							break;
						}
						showMessage(formatSkillUse(itemStats.getName(), targetRenderable.getName()), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7251:
				{
					// Only a source that targets the player itself shows anything; every other
					// case leaves useItem as passed.
					if (isSource && targetId == ItemSender.getInstance().getId()) {
						String st = itemStats.getName() + ISFramework.getString(2131034726);
						showMessage(st, p, useItem);
						showMessage(ISFramework.getString(2131036153), p, useItem);
						useItem = false;
					}
					break;
				}
				case 7254:
				{
					// Shown only to the source, and only while GameFlags.eventMode is nonzero.
					if (isSource && GameFlags.eventMode != 0) {
						showMessage(ISFramework.getString(2131036131), p, useItem);
						useItem = false;
					}
					break;
				}
                case 9001:
				{
                    if (isSource) {
						sbLabel.append(formatSkillName(activeRenderable.getName()) +
												formatStatusValue(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF0000FF, amount, p, (byte) 1);
						break;
                    }
                    if (isTarget) {
						sbLabel.append(formatSkillName(activeRenderable.getName()) +
												formatStatusValue(targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF0000FF, amount, p, (byte) 2);
						break;
                    }
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 15);
					break;
				}
                case 9002:
				{
                    if (isSource) {
                        showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131034971), p, useItem);
						useItem = false;
                    }
					break;
				}
				case 9005:
				{
					if (isSource) {
                        if (targetId == ItemSender.getInstance().getId()) {
                            showMessage(ISFramework.getString(2131034739), p, useItem);
                            showMessage(ISFramework.getString(2131034740), p, useItem);
                            useItem = false;
                            break;
                        }
						sbLabel.append(String.format(ISFramework.getString(2131035477), targetRenderable.getName()));
					}
					break;
				}
				case 9007:
				{
					if (isSource && targetId == ItemSender.getInstance().getId())
					{
                        showMessage(ISFramework.getString(2131034733), p, useItem);
                        showMessage(ISFramework.getString(2131034734), p, useItem);
                        useItem = false;
					}
					break;
				}
				case 9008:
				{
					if (isSource && targetId == ItemSender.getInstance().getId())
					{
                        showMessage(ISFramework.getString(2131034735), p, useItem);
                        showMessage(ISFramework.getString(2131034736), p, useItem);
                        useItem = false;
					}
					break;
				}
				case 9010:
				{
					if (isSource)
					{
                        showMessage(ISFramework.getString(2131034737), p, useItem);
                        showMessage(ISFramework.getString(2131034738), p, useItem);
                        useItem = false;
					}
					break;
				}
				case 9011:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						showMessage(ISFramework.getString(2131034972), p, useItem);
						useItem = false;
					}
					break;
				}
				case 9012:
				{
                    // Only a source that targets the player itself shows these messages and clears
                    // useItem.
                    if (isSource && targetId == ItemSender.getInstance().getId()) {
                        String st = itemStats.getName() + ISFramework.getString(2131034726);
                        showMessage(st, p, useItem);
                        showMessage(ISFramework.getString(2131035032), p, useItem);
                        useItem = false;
                    }
                    break;
				}
				case 9014:
				{
					if (isSource && targetId == ItemSender.getInstance().getId()) {
						showMessage(ISFramework.getString(2131034731), p, useItem);
						showMessage(ISFramework.getString(2131034732), p, useItem);
						useItem = false;
					}
					break;
				}
				case 9016:
				{
					if (isSource) {
						showMessage(formatMessage(itemStats.getName()), p, useItem);
						sbLabel.append(String.format(ISFramework.getString(2131034968), targetRenderable.getName(), amount));
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 1);
						break;
					}
					if (isTarget) {
						showMessage(formatStatusUse(activeRenderable.getName(), itemStats.getName()), p, useItem);
						EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 2);
						break;
					}
					EffectPlayer.showNumber(targetRenderable.getPosition(), 0xFF00FF00, amount, p, (byte) 15);
					break;
				}
				default:
					break;
			}

            // メッセージ出力
            if( sbLabel.length() != 0 ) {
                // The label is queued only when a branch has built one; branches that only call
                // showMessage leave it empty. It goes out with p as the branch left it, and
                // several branches overwrite p: 200, 66, or the shifted value left by the 7198
                // hits.
                MessageManager.getInstance().addMessage(10, 0, sbLabel.toString(), p);
            }
		}

		// Returns the useItem argument as the branch left it. Many branches clear it after showing
		// their own messages. Unmatched ids, and the cases that never assign it, return it as
		// passed.
		return useItem;
	}

}
