package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceHolder;
import com.galnenia.iruna_alpha.animation.AnimationManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.battle.AttackInfo;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.MapList;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.monster.ConnectionManager;
import com.galnenia.iruna_alpha.monster.Unit;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.belrafen.irunaq.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// Reads attack results and monster updates from the data delivered by the native layer,
// and declares the native calls into the game library.
public class NativeConnection {
	public static int mode = 1;

	/**
	 * Reads one attack result: attacker id, magic type and a count of defenders, each showing
	 * damage, miss or guard feedback and queuing log lines.
	 */
	private static void readAttackResult(DataInputStream inputStream)
			throws IOException {
		int playerID = ItemSender.getInstance().getPlayerId();
		MapList groupList = PartyManager.getInstance().getGroup();
		int attackerID = inputStream.readInt();
		// Read as unsigned, so magicType ranges from 0 to 255.
		int magicType = inputStream.readByte() & 0xFF;
		int currPlayerDamage = 200;

		// If the attacker is neither a known attacker nor loadable, the defender records are still
		// consumed but nothing is displayed.
		Unit unit = ConnectionManager.getInstance().findAttacker(attackerID);
		if (unit == null) {
			unit = loadMonster(attackerID, false);
		}
		AttackInfo attackInfo;
		if (unit != null)
			attackInfo = ConnectionManager.getInstance().getAttackInfo(unit.getTypeId() % 100, magicType);
		else
			attackInfo = null;
		int originalDefenderNum = inputStream.readInt();

		Vector damageMsgs = new Vector();
		for (int i = 0; i < originalDefenderNum; i++) {
			int defenderID = inputStream.readInt();
			int damage = inputStream.readInt();
			int defenderState = inputStream.readInt();
			int resultFlags = inputStream.readInt();
			short combo = inputStream.readShort();
			// Every field of a defender record (18 bytes: id, damage, state, flags, combo) is read
			// before this skip, so the stream stays aligned even when the attacker could not be
			// resolved.
			if (unit == null)
				continue;
			boolean isInGroup = groupList.findMember(defenderID) != null;
			// Damage is computed from the first defender only, and every later defender reuses
			// that value. It stays 200 when there are no defenders or the attacker is unknown.
			if (i == 0) {
				// the native result is offset by 500
				currPlayerDamage = ConnectionManager.getInstance().calculateDamage(defenderID,
						attackerID, damage, magicType, resultFlags)
						- 500;
			}
			if (defenderID == playerID) {
				ItemSender.getInstance().setAttacker(unit);
				// Adding 500 restores the raw result. For example, a calculateDamage of 1700 is
				// stored as 1200, and 1700 is passed here.
				ItemSender.getInstance().receiveAttack(defenderState,
						currPlayerDamage + 500);

				// The divide and after-image notices apply only when the player is not the first
				// defender. Flag 16 is checked before flag 8, so only one notice is added.
				// Inserting at index 0 puts it ahead of every message already queued.
				if (attackInfo != null && i != 0) {
					if ((attackInfo.flags & 16) != 0) {
						R.string strings = ResourceHolder.stringTable;
						damageMsgs
								.insertElementAt(
										String
												.format(
														ISFramework
																.getString(R.string.make_divide_over),
														new Object[] { unit
																.getName() }), 0);
					}

					else if ((attackInfo.flags & 8) != 0) {
						R.string strings = ResourceHolder.stringTable;
						damageMsgs.insertElementAt(String.format(ISFramework
								.getString(R.string.make_after_image), new Object[] { unit
								.getName() }), 0);
					}
				}
			}
			StringBuilder messageLog = new StringBuilder();
			PartyMemberView recipientMember = CraftManager.getInstance()
					.findCharacter(defenderID);
			// Only the player or a character CraftManager knows gets feedback. Because of this
			// guard, recipientMember is non-null in every branch where the defender is not the
			// player.
			if (playerID == defenderID || recipientMember != null) {
				// Zero damage counts as a miss only without flag 32. With flag 32 set, a
				// zero-damage hit still takes the damage path.
				if (damage == 0 && (resultFlags & 32) == 0) {
					if (playerID != defenderID) {
						if (isInGroup) {
							// Flag 64 selects the alternate colour and style 1 for a group
							// member's MISS text; otherwise style 2 is used.
							if ((resultFlags & 64) != 0) {
								EffectPlayer.showText(recipientMember.getEffectTarget(),
										-8388480, "MISS",
										(byte) 1);
							} else {
								EffectPlayer.showText(recipientMember.getEffectTarget(),
										-65536,
										"MISS",
										(byte) 2);
							}
						}

						else if (CraftManager.getInstance().isShowingAllDamage()) {
							EffectPlayer.showText(recipientMember.getEffectTarget(),
									-65536,
									"MISS",
									(byte) 15);
						}
						// For other characters the guard is reported whenever flag 16 is set,
						// independent of the miss text shown above.
						if ((resultFlags & 16) != 0) {
							ActionDispatcher.getInstance().notifyGuard(defenderID,
									currPlayerDamage);
						}
					} else {
						// For the player, flag 4 takes precedence: when it is set, the guard
						// notification is not sent.
						if ((resultFlags & 4) != 0) {
							R.string strings = ResourceHolder.stringTable;
							damageMsgs
									.add(ISFramework
											.getString(R.string.stand_ka));
						} else if ((resultFlags & 16) != 0) {
							ActionDispatcher.getInstance().notifyGuard(defenderID,
									currPlayerDamage);
						}
						// Flag 64 selects the alternate colour for the player's MISS text.
						if ((resultFlags & 64) != 0) {
							EffectPlayer.showText(ItemSender.getInstance().getEffectTarget(),
									-8388480,
									"MISS", (byte) 1);
						} else {
							EffectPlayer.showText(ItemSender.getInstance().getEffectTarget(),
									-65536,
									"MISS", (byte) 1);
						}
					}
				} else {
					// messages address the player directly unless a named other character was hit
					boolean isMultiAttack = playerID == defenderID || recipientMember == null
							|| recipientMember.getName().length() <= 0;

					boolean hasCrit = (resultFlags & 2) != 0;

					if (playerID != defenderID) {
						if (isInGroup) {
							// Flag 8 shows the same effect for a group member as for the player
							// below, using skill 7043 at unlock level 1 and the member's own
							// target and angle.
							if ((resultFlags & 8) != 0
									&& recipientMember != null) {
								R.string strings = ResourceHolder.stringTable;
								damageMsgs
										.add(String
												.format(
														ISFramework
																.getString(R.string.chakra_rime),
														new Object[] { recipientMember
																.getName() }));
								ItemStats effect = loadSkill(7043, false);
								effect.setUnlockLevel(1);
								ActionDispatcher
										.getInstance()
										.playEffect(
												effect.getRank(),
												effect.getMp(),
												1,
												recipientMember.getEffectTarget(),
												recipientMember.getEffectTarget(),
												recipientMember.getTransform().getAngle(),
												0f, -1f);
								AnimationManager.getInstance().play(effect, 0);
							}
							EffectPlayer.showDamage(recipientMember.getEffectTarget(),
									-65536, damage, currPlayerDamage,
									(byte) 2);
						} else if (CraftManager.getInstance().isShowingAllDamage()) {
							EffectPlayer.showDamage(recipientMember.getEffectTarget(),
									-65536, damage, currPlayerDamage,
									(byte) 15);
						}
					} else {
						if ((resultFlags & 8) != 0) {
							R.string strings = ResourceHolder.stringTable;
							damageMsgs.add(ISFramework
									.getString(R.string.chakra_rime_player));
							ItemStats effect = loadSkill(7043, false);
							effect.setUnlockLevel(1);
							ActionDispatcher
									.getInstance()
									.playEffect(
											effect.getRank(),
											effect.getMp(),
											1,
											ItemSender.getInstance().getEffectTarget(),
											ItemSender.getInstance()
													.getEffectTarget(),
											ItemSender.getInstance().getTransform()
													.getAngle(), 0f, -1f);
							AnimationManager.getInstance().play(effect, 0);
						}
						// The recovery messages need all three conditions: flag 1, skill 107
						// learned at level 1 or higher, and damage above zero.
						if ((resultFlags & 1) != 0
								&& CharacterManager.getInstance().getSkillLevel(107) > 0
								&& damage > 0) {
							ItemStats effect = loadSkill(7103, false);
							R.string strings = ResourceHolder.stringTable;
							String recieveddam = String.format(ISFramework
									.getString(R.string.skill_recieved_dam));

							MessageManager messages = MessageManager.getInstance();
							R.string strings2 = ResourceHolder.stringTable;
							messages.addMessage(8, 0, recieveddam + ISFramework
									.getString(R.string.ni));

							R.string strings3 = ResourceHolder.stringTable;
							String healName = String
									.format(
											ISFramework
													.getString(R.string.your_name_skill_recover_hp),
											new Object[] { effect.getName() });
							MessageManager.getInstance().addMessage(10, 0, healName);
						}
						// To reach this point with zero damage, flag 32 must be set. The MISS text
						// is then shown in addition to the damage number.
						if ((resultFlags & 64) != 0 && damage == 0) {
							EffectPlayer.showText(ItemSender.getInstance().getEffectTarget(),
									-32768, "MISS", (byte) 1);
						}
						EffectPlayer.showDamage(ItemSender.getInstance().getEffectTarget(),
								-65536, damage, currPlayerDamage,
								(byte) 1);
					}
					// Exactly one of the four formats below is appended. The crit flag picks the
					// wording, and isMultiAttack picks the second-person form or the form with the
					// hit character's name.
					if (isMultiAttack && hasCrit) {
						R.string strings = ResourceHolder.stringTable;
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_critical_attack_damage_hit_with_you),
												new Object[] { unit
														.getName(), new Integer(damage) }));
					}

					if (isMultiAttack && !hasCrit) {
						R.string strings = ResourceHolder.stringTable;
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_attack_damage_hit_with_you),
												new Object[] { unit
														.getName(), new Integer(damage) }));
					}
					if (!isMultiAttack && hasCrit) {
						R.string strings = ResourceHolder.stringTable;
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_critical_attack_damage),
												new Object[] { recipientMember
														.getName(), unit
														.getName(), new Integer(damage) }));
					}
					if (!isMultiAttack && !hasCrit) {
						R.string strings = ResourceHolder.stringTable;
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_attack_damage),
												new Object[] { recipientMember
														.getName(), unit
														.getName(), new Integer(damage) }));
					}
					// Characters outside the group can still get a damage popup, but their log
					// line is not queued.
					if (playerID == defenderID || groupList.findMember(defenderID) != null)
						damageMsgs.add(messageLog.toString());
					// The combo count message is shown only when the player was hit.
					if (combo > 0 && playerID == defenderID) {
						R.string strings = ResourceHolder.stringTable;
						damageMsgs
								.add(String
										.format(
												ISFramework
														.getString(R.string.rensakuatack),
												new Object[] { unit
														.getName(), new Short(combo) }));
					}
				}
			}
		}
		// Messages go out in list order, so notices inserted at index 0 appear first. All of them
		// use the same currPlayerDamage value.
		for (int i = 0; i < damageMsgs.size(); i++) {
			MessageManager.getInstance().addTimedMessage(10, 0,
					(String) damageMsgs.get(i), currPlayerDamage);
		}
	}

	/**
	 * Each native declaration must keep the name, parameter types and class binding that the game
	 * library exports. Renaming a method or moving this class breaks linking at call time.
	 */
	public static native void friendInvite(int characterId);

	public static native void friendJoin(int characterId);

	public static native void friendLaterJoin(int characterId);

	public static native void friendNotJoin(int characterId);

	public static native void friendRemove(int characterId);

	/**
	 * Field order must match the native record exactly: three leading fields, then a string, then
	 * sixteen ints. Any change shifts every later field.
	 */
	private static Formation readPlayerInfo(DataInputStream inputStream)
			throws IOException {
		Formation groupInfo = new Formation();
		groupInfo.id = inputStream.readInt();
		groupInfo.characterId = inputStream.readInt();
		groupInfo.name = readString(inputStream);
		groupInfo.level = inputStream.readInt();
		groupInfo.job = inputStream.readInt();
		groupInfo.hp = inputStream.readInt();
		groupInfo.maxHp = inputStream.readInt();
		groupInfo.mp = inputStream.readInt();
		groupInfo.maxMp = inputStream.readInt();
		groupInfo.strength = inputStream.readInt();
		groupInfo.intelligence = inputStream.readInt();
		groupInfo.vitality = inputStream.readInt();
		groupInfo.agility = inputStream.readInt();
		groupInfo.dexterity = inputStream.readInt();
		groupInfo.experience = inputStream.readInt();
		groupInfo.posX = inputStream.readInt();
		groupInfo.posY = inputStream.readInt();
		groupInfo.mapId = inputStream.readInt();
		groupInfo.status = inputStream.readInt();
		return groupInfo;
	}

	/**
	 * Looks up a skill record through loadSkill, always passing false as the second argument.
	 */
	public static ItemStats getRecordById(int id) {
		return loadSkill(id, false);
	}

	/**
	 * The buffer holds five count-prefixed sections in fixed order: id changes, statuses, moves,
	 * states and removals. A short or malformed buffer throws partway through. The exception is
	 * logged, and any updates already applied are kept.
	 */
	public static void applyMonsterData() {
		try {
			byte[] monsterData = getMonsterData();
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					monsterData);
			DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);
			ConnectionManager monsterManager = ConnectionManager
					.getInstance();
			MapInfo mapInfo = MapInfo.getInstance();
			int groupId = PartyManager.getInstance().getGroup().getId();
			// Both target ids are captured before the change loop. Each record's retargeting is
			// checked against these starting values, not against changes made by earlier records.
			int targetId = ItemSender.getInstance()
					.getTargetMonsterId();
			int subTargetId = ItemSender.getInstance()
					.getSubTargetMonsterId();
			int changeCount = dataInputStream.readInt();

			// Each change record is 12 bytes: old id, new id and owner id.
			for (int index = 0; index < changeCount; ++index) {
				int oldId = dataInputStream.readInt();
				int newId = dataInputStream.readInt();
				int ownerId = dataInputStream.readInt();
				Unit oldUnit = monsterManager.getMonster(oldId);
				Unit newUnit = monsterManager.getMonster(newId);
				if (oldUnit == null) {
					oldUnit = loadMonster(oldId, false);
				}
				if (oldUnit != null) {
					// No monster exists yet under the new id. If it is the map's current target in
					// mode 1, it is transferred only when our group owns it; otherwise the new id
					// is stored on the old unit.
					if (newUnit == null) {
						if ((mapInfo.getMode() == 1)
								&& (mapInfo.getTargetId() == oldId)) {
							if (ownerId == groupId) {
								monsterManager.transferMonster(oldId, newId, ownerId);

								mapInfo.setTarget(newId, 1);
								mapInfo.setWaiting(false);
							} else {
								oldUnit.setNextId(newId);
							}
						} else if (oldUnit.isLoaded())
							monsterManager.transferMonster(oldId, newId, ownerId);
						else {
							loadMonster(newId, false);
						}
						// The player's main target and sub-target follow the new id only when our
						// group owns the monster.
						if (ownerId == groupId) {
							if (targetId == oldId) {
								ItemSender.getInstance()
										.setTargetMonsterId(newId);
							}
							if (subTargetId == oldId) {
								ItemSender.getInstance()
										.setSubTargetMonsterId(newId);
							}
						}
					} else if (newId == oldId) {
						if (ownerId == 0) {
							monsterManager.releaseMonster(newId);
						} else if ((mapInfo.getMode() == 1)
								&& (mapInfo.getTargetId() == newId)
								&& (ownerId != groupId)) {
							mapInfo.clearTarget();
						}
						oldUnit.setOwnerId(ownerId);
					} else {
						monsterManager.removeMonster(oldId);
					}
				} else if (newUnit != null) {
					newUnit.setOwnerId(ownerId);
				} else if (GameFlags.playMode == 1) {
					Unit storedUnit = ConnectionManager.getInstance()
							.getStoredMonster(oldId);
					if (storedUnit != null) {
						storedUnit.setNextId(newId);
					}
				} else {
					loadMonster(newId, true);
				}

			}

			int statusCount = dataInputStream.readInt();
			// Each status record is 7 bytes: an id and three unsigned bytes, each from 0 to 255.
			for (int index = 0; index < statusCount; ++index) {
				int monsterId = dataInputStream.readInt();
				int status1 = dataInputStream.readByte() & 0xFF;
				int status2 = dataInputStream.readByte() & 0xFF;
				int status3 = dataInputStream.readByte() & 0xFF;
				Unit statusUnit = monsterManager.getMonster(monsterId);
				if (statusUnit == null) {
					statusUnit = loadMonster(monsterId, false);
				}
				if (statusUnit == null)
					continue;
				statusUnit.setStatus(status1, status2, status3);
			}

			int moveCount = dataInputStream.readInt();
			for (int index = 0; index < moveCount; ++index) {
				int monsterId = dataInputStream.readInt();
				Unit movingUnit = monsterManager.getMonster(monsterId);
				if (movingUnit == null) {
					movingUnit = loadMonster(monsterId, false);
				}
				// The position values are read even when no unit exists, so each move record
				// always consumes 22 bytes.
				short moveTime = dataInputStream.readShort();
				// coordinates arrive in 1/256 units
				float f1 = dataInputStream.readInt() / 256;
				float f2 = dataInputStream.readInt() / 256;
				float f3 = dataInputStream.readInt() / 256;
				float f4 = dataInputStream.readInt() / 256;
				if (movingUnit != null) {
					// The move time is scaled by 100. For example, 15 becomes 1500.
					movingUnit.moveTo(f1, f2, f3, f4, moveTime * 100);
				}
			}
			int stateCount = dataInputStream.readInt();
			// Each state record is 8 bytes. Unknown monsters that cannot be loaded are skipped.
			for (int index = 0; index < stateCount; ++index) {
				int monsterId = dataInputStream.readInt();
				int state = dataInputStream.readInt();
				Unit stateUnit = monsterManager.getMonster(monsterId);
				if (stateUnit == null) {
					stateUnit = loadMonster(monsterId, false);
				}
				if (stateUnit == null)
					continue;
				stateUnit.setState(state);
			}

			// Removals run last, so a monster loaded by an earlier section of the same buffer can
			// still be removed here.
			int removeCount = dataInputStream.readInt();
			for (int index = 0; index < removeCount; ++index) {
				int monsterId = dataInputStream.readInt();
				ConnectionManager.getInstance().removeMonster(
						monsterId);
			}

			dataInputStream.close();
			byteArrayInputStream.close();
		} catch (Exception exception) {
			ErrorLogger.log(exception);
		}
	}

	public static native int getAccompanyPet();

	public static native int getAreaChangeState();

	public static native void getAroundCookie();

	public static native byte[] getGalneniaToken(String userId,
			String password);

	public static native byte[] getAvatarCatalog();

	public static native int getAvatarUUID();

	public static native byte[] getBanData();

	public static native byte[] getBuffList();

	public static native int getChangeFlag();

	public static native int[] getChargeIslandItemList();

	public static native byte[] getChargeItemList();

	public static native int getChargeItemNetStatus();

	public static native byte[] getChatInfo();

	public static native byte[] getCultivationData();

	public static native byte[] getCultivationHarvestItemData();

	public static native byte[] getCultivationInitDataList();

	public static native int getCultivationNetState(int index);

	private static native byte[] getDBIslandItem(int id);

	private static native byte[] getDBItem(int id);

	private static native byte[] getDBMonster(int id, int level);

	private static native byte[] getDBMonsterAttack(int id);

	private static native byte[] getDBScriptObject(int id, int type);

	private static native byte[] getDBSkill(int id);

	private static native byte[] getDBSkillByOldID(int oldId);

	public static native int getDebugChItemLen();

	public static native int getDebugComState();

	public static native int getDownloadFileNum();

	public static native int getDownloadedFileNum();

	public static native int getEnviromentValue(int key);

	public static native byte getEquipAppendResult();

	public static native byte[] getEquipList();

	public static native byte getEquipStrengthResult();

	public static native int getEventExeState();

	private static native byte[] getEventFlag();

	public static native byte[] getFortuneInfo();

	public static native int getFortuneParam();

	public static native int getFortuneState();

	public static native byte[] getFriendList();

	public static native byte[] getGMCommand();

	public static native byte[] getGoogleAuthToken(String account);

	private static native byte[] getGroupAddMemberData();

	private static native byte[] getGroupChangeMasterData();

	public static native int getGroupChatState(int index);

	public static native int getGroupCreateResult();

	private static native byte[] getGroupEraseMemberData();

	public static native byte[] getGroupInfoData();

	public static native int getGroupJoinResult();

	public static native byte[] getGroupListData();

	public static native int getGroupRemoveResult();

	private static native byte[] getGroupRequestData();

	private static native byte[] getGroupRespondNotJoinData();

	public static native char getGuildCreateState();

	private static native byte[] getGuildInfomation();

	public static native byte[] getGuildLevelInformation();

	private static native byte[] getGuildMemberList();

	public static native byte[] getGuildSkillInformation();

	public static native byte[] getGuildSkillPortalInformation();

	public static native byte[] getGuildStorageItemData();

	public static native byte[] getHarvestList();

	private static native byte[] getIslandMonsterData(int id);

	public static native byte[] getIslandPetListNative();

	public static native int[] getIslandPoint();

	public static native byte[] getItemList();

	public static native void getItemListinIsland();

	public static native int getLoginState();

	public static native byte[] getLogoutTimer();

	private static native byte[] getMialBody(int mailId, String sender);

	public static native String getMigrationError();

	public static native int getMigrationState();

	public static native int getMiniMailError();

	public static native int getMiniMailMax();

	private static native byte[] getMiniMailTitleList();

	public static native byte[] getMissionData();

	public static native byte[] getMonster(int id);

	public static native byte[] getMonsterData();

	private static native byte[] getMonsterHyperMode();

	public static native byte[] getMonsterPosition();

	public static native byte[] getOtherShelfItemListData();

	public static native byte[] getPartyInvite();

	public static native byte[] getPartyList();

	private static native byte[] getPetAttackDamageData();

	private static native byte[] getPetDamageData();

	public static native int getPetDropItem();

	private static native byte[] getPetHealData();

	private static native byte[] getPetHpMpChangeData();

	public static native byte[] getPetListData();

	public static native int getPetNetState();

	public static native int getPetNewSkill();

	public static native int getPetState(int index);

	public static native byte[] getPetTrainingResult();

	public static native int[] getPlanterObjDataList();

	public static native byte[] getPlayerFigure();

	private static native byte[] getProductDrawMaterialData(int id);

	private static native byte[] getProductDrawSkillData(int id);

	public static native int getProductGoodsID(int id);

	public static native boolean getProductPlural(int id);

	public static native int[] getProductProbability(int id);

	private static native int getProductRecipe(int[] materials);

	private static native byte[] getProductRecipeData(int id,
			int index);

	private static native byte[] getProductResultData();

	private static native byte[] getProductSkillData();

	public static native int getProductState();

	public static native boolean getProductType(int id);

	public static native int getRecipeLevel(int id);

	public static native void getSavePoint();

	private static native byte[] getServerEventRequest();

	public static native byte[] getServerList();

	public static native byte[] getServerMessage();

	public static native byte[] getServerNotice();

	public static native void getServerStatus();

	public static native byte[] getServerValue();

	public static native int getShopResult();

	public static native int getShopState();

	public static native byte[] getSkillExercise();

	public static native byte[] getSkillExerciseNew();

	public static native byte[] getSkillList();

	public static native int getSkillState();

	public static native int getStallAllocation();

	public static native byte[] getStallDialogData();

	public static native int getStallDialogUpdateResult();

	public static native int getStallItemBuy();

	public static native int getStallMoneyResult();

	public static native byte[] getStallShelfInfoData();

	public static native byte[] getStallShelfItemListData();

	public static native int getStallState(int index);

	public static native int getStallUpdateResult();

	private static native byte[] getStampData();

	public static native byte[] getStartPoint();

	public static native int getStorageAllSize();

	public static native void getStorageItem(int storage, int slot,
			int count);

	public static native byte[] getStorageItemData(int storage);

	public static native void getStorageItemList(int storage);

	public static native void getStorageList();

	public static native String getStorageName(int storage);

	public static native int getStorageSize(int storage);

	private static native byte[] getTradeOtherItemList();

	public static native int[] getTradeState();

	public static native void getTreasure(int id);

	public static native int[] getTreasurePos();

	public static native int[] getTreasureRes();

	public static native int getTreasureState();

	public static native void getTreasureStateReset();

	public static native short getUserJob();

	public static native byte[] getUserStatus();

	public static native int[] getUserTmpStatus();

	public static native byte[] getVicinagePosition();

	public static native int[] getWarpArea();

	public static native byte[] getblacklistList();

	public static native byte[] getclientDataBin(int id);

	public static native int getislandError();

	public static native byte[] getislandListfromNative();

	public static native int[] getislandObj();

	public static native int getislandState();

	public static native void guildAssignment(int characterId);

	public static native void guildChangeAuthority(int characterId, char authority);

	public static native void guildCreate(String name);

	public static native void guildDissolution();

	public static native void guildInvite(int characterId);

	public static native void guildJoin(int guildId);

	public static native void guildKick(int characterId);

	public static native void guildLaterJoin(int guildId);
}
