package com.galnenia.iruna_alpha.Native;

import android.os.SystemClock;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.DrawEntry;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.IslandMonsterData;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.ProductIngredient;
import com.galnenia.iruna_alpha.battle.ProductOutput;
import com.galnenia.iruna_alpha.battle.ProductResult;
import com.galnenia.iruna_alpha.chat.MessageManager;
import com.galnenia.iruna_alpha.chat.StampManager;
import com.galnenia.iruna_alpha.island_stall.StallData;
import com.galnenia.iruna_alpha.island_stall.StallManager;
import com.galnenia.iruna_alpha.pet.PetDamage;
import com.galnenia.iruna_alpha.pet.PetEntry;
import com.galnenia.iruna_alpha.pet.PetHeal;
import com.galnenia.iruna_alpha.pet.PetHpMpChange;
import com.galnenia.iruna_alpha.pet.PetInfo;
import com.galnenia.iruna_alpha.pet.PetList;
import com.galnenia.iruna_alpha.pet.ScheduleManager;
import com.galnenia.iruna_alpha.player.FriendActions;
import com.galnenia.iruna_alpha.storage.StorageItem;
import com.galnenia.iruna_alpha.storage.StorageManager;
import com.galnenia.iruna_alpha.unit.Unit;
import com.belrafen.irunaq.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class NativeConnection {
	public static int mode = 1;

    /**
     * Native method : Set lock state of an item.
	 *
     * @param	aId				Acquisition ID.
     * @param	aIsLocked		Lock state.
     */
	public static native void ItemLock(int aId, byte aIsLocked);

    /**
     * Native method : Request sorting inventory items.
	 *
     */
    public static native void ItemSetInOrder();

    /**
     * Native method : Initialize item state.
     */
    public static native void ItemStateInit();
	
	public static void applyBanData() {
		try {
			byte[] tBanData = getBanData();
			if (tBanData != null) {
				ByteArrayInputStream tBanDataInputStream = new ByteArrayInputStream(tBanData);
				DataInputStream tBanDataReader = new DataInputStream(tBanDataInputStream);
				
				// The ban data is two shorts, type then hours.
				short tType = tBanDataReader.readShort();
				short tHours = tBanDataReader.readShort();
				FriendActions.getInstance().setBanFlags(tType, tHours);
				// Bit 0 of the type resets the ban state before the pending check below.
				if ((tType & 1) != 0) {
					FriendActions.resetBanState();
				}
				if (FriendActions.getInstance().isBanPending()) {
					FriendActions.getInstance().sendBanMessage(4, 0, 0, "");
				}
			}
		} catch (IOException error) {
			ErrorLogger.log(error);
			error.printStackTrace();
		}
	}
	
	public static void applyLogoutTimer() {
		try {
			byte[] tLogoutTimer = getLogoutTimer();
			if (tLogoutTimer != null) {
				int tResult = new DataInputStream(new ByteArrayInputStream(tLogoutTimer)).readInt();
				// Ban state is reset before the timer is stored, and two messages follow: the
				// seconds, then the logout request.
				FriendActions.resetBanState();
				FriendActions.getInstance().setLogoutTimer(tResult);
				MessageManager.getInstance().addMessage(8, 0, tResult + ISFramework.getString(R.string.MSK_AVATAR_SEC_AFTER) );
				MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.MSG_REQ_LOGOUT_TIMER) );
			}
		} catch (IOException error) {
			ErrorLogger.log(error);
			error.printStackTrace();
		}
	}
	
	public static Vector<Integer> getProductSkillList() {
		Vector<Integer> tList = new Vector<Integer>();
		try {
			byte[] tSP_Skill_Data_Array = getProductSkillData();
			ByteArrayInputStream tSpSkillDataIS = new ByteArrayInputStream(tSP_Skill_Data_Array);
			DataInputStream tStream = new DataInputStream(tSpSkillDataIS);
			// Exactly six shorts are read. On a shorter or failed read the error is logged and the
			// skills read so far are returned.
			for (int i = 0; i < 6; i++) {
			    int tSpSkillID = (int) tStream.readShort();
			    tList.add(Integer.valueOf(tSpSkillID));
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return tList;
	}
	
	public static ProductResult getProductResult() {
		ProductResult tProductResult = new ProductResult();
		try {
			byte[] tBytes = getProductResultData();
			ByteArrayInputStream tBis = new ByteArrayInputStream(tBytes);
			DataInputStream tDis = new DataInputStream(tBis);
			// The layout is three ints, then three count-prefixed sections: ingredients (ID,
			// count), draw entries (two rates), outputs (ID, count, chance).
			tProductResult.productId = tDis.readInt();
			tProductResult.productCount = tDis.readInt();
			tProductResult.productLevel = tDis.readInt();
			
			int tIngNum = tDis.readInt();
			for (int i=0; i<tIngNum; i++) {
				int tItemId = tDis.readInt();
				int tItemCount = tDis.readInt();
				
				ProductIngredient tIngredient = new ProductIngredient(tProductResult);
				tIngredient.itemId = tItemId;
				tIngredient.count = tItemCount;
				tProductResult.ingredients.add(tIngredient);
			}
			
			int tDrawNum = tDis.readInt();
			for (int i=0; i<tDrawNum; i++) {
				int tRateA = tDis.readInt();
				int tRateB = tDis.readInt();
				DrawEntry tPdcResult = new DrawEntry(tRateA, tRateB);
				tProductResult.drawEntries.add(tPdcResult);
			}
			
			int tOutPutNum = tDis.readInt();
			for (int i=0; i<tOutPutNum; i++) {
				int tItemId = tDis.readInt();
				int tCount = tDis.readInt();
				int tChance = tDis.readInt();
				
				ProductOutput tOutput = new ProductOutput(tProductResult);
				tOutput.itemId = tItemId;
				tOutput.count = tCount;
				tOutput.chance = tChance;
				tProductResult.outputs.add(tOutput);
			}
		
		} catch (Exception e) {
			// The result object is returned even after a failure, holding whatever was read before
			// it.
			ErrorLogger.log(e);
		}
		return tProductResult;
	}

	/**
	 * Read stamp data and add the stamp when its flag is set.
	 *
	 */
	public static Boolean applyStamp() {
		try {
			byte[] tData = getStampData();
			ByteArrayInputStream tIs = new ByteArrayInputStream(tData);
			DataInputStream tDs = new DataInputStream(tIs);
			
			int tStamp_seq = (int) tDs.readShort();
			int tStamp_type = (int) tDs.readShort();
			// Only a depth of exactly 1 adds the stamp and returns true; any other depth or a
			// failure returns false.
			int tStamp_depth = tDs.readByte();
			if (tStamp_depth == 1) {
				StampManager.getInstance().addStamp (new int[] {tStamp_seq, tStamp_type} );
				return true;
			}
		} catch (Exception e){
			ErrorLogger.log(e);
		}
		return false;
	}

    /**
     * Native method: initialize mail.
     */
    public static native void NativeMailInit();

	/**
	 * Load island-use charge items.
	 */
	public static void loadChargeIslandItems() {
		// The manager is cleared first, then given fresh lists once the loop ends.
		StorageManager.getInstance().clear();
		
		Vector<StorageItem> tItemList = new Vector<>();
		Vector<StorageItem> tEventList = new Vector<>();
		
		// The array holds a count at index 0, then one (item ID, flag) pair per item. For example,
		// {2, 101, 0, 50005, 1} describes two items.
		int[] tItemData = NativeConnection.getChargeIslandItemList();
		int tCount = tItemData[0];
		int tOffset = 1;
		for (int i=0; i<tCount; i++) {
			int tItemId = tItemData[tOffset];
			short tFlag = (short) tItemData[tOffset+1];
			
			ItemInfo tInfo = loadIslandItem(tItemId);
			StorageItem tStorageItem = new StorageItem(tItemId, 0, (byte) 64, tFlag);
			// The offset advances before the null check, so items with no info still consume their
			// pair.
			tOffset+=2;
			
			if (tInfo != null) {
				tStorageItem.setItemId(tItemId);
				tStorageItem.setName(tInfo.name);
				// The ID from the item info replaces the raw ID set just above.
				tStorageItem.setItemId(tInfo.itemId);
				tStorageItem.setPrice(tInfo.price);
				tStorageItem.setSellPrice(tInfo.sellPrice);
				tStorageItem.setCategory(tInfo.category);
				tStorageItem.setRank(tInfo.rank);
				tStorageItem.setLevel(tInfo.level);
				tStorageItem.setMaxCount(tInfo.maxCount);
				if (tStorageItem.getCount() > 0) {
					// Only IDs 50001 to 50020 go to the event list; both bounds are exclusive.
					if (tItemId > 50000 && tItemId < 50021) {
						tEventList.add(tStorageItem);
					} else {
						tItemList.add(tStorageItem);
					}
				}
			}
		}
		StorageManager.getInstance().setItems(tItemList);
		StorageManager.getInstance().setEventItems(tEventList);
	}
	
	public static void logChargeIslandDebug() {
		int[] tItemData = NativeConnection.getChargeIslandItemList();
		int tCount = tItemData[0];
		int tComState = NativeConnection.getDebugComState();
		int tItemLen = NativeConnection.getDebugChItemLen();
		ErrorLogger.log(new Exception(), "IslChargeItem num = " + tCount + "  ComState = " + tComState + "  itemLen = " + tItemLen);
	}

    /**
     * Native method: accompanying pet.
     *
     * @param       aId             Pet ID.
     */
    public static native void PetAccompany(int aId);

    /**
     * Native method: pet attack.
     *
     * @param       aId             Pet ID.
     */
    public static native void PetAttack(int aId);

    /**
     * Native method: pet heal.
     *
     * @param       aId             Pet ID.
     */
    public static native void PetHeal(int aId);

    /**
     * Native method: release pet.
     *
     * @param       aId             Pet ID.
     */
    public static native void PetRelease(int aId);

    /**
     * Native method: pet return.
     */
    public static native void PetReturn();

    /**
     * Native method: pet skill egg.
     *
     * @param       aSkillId        Skill ID.
     * @param       aPetId          Pet ID.
     */
    public static native void PetSkillEgg(int aSkillId, int aPetId);

    /**
     * Native method: forget a pet skill.
	 *
	 * @param	aPetId			Pet ID.
     */
	public static native void PetSkillForget(int aPetId);
	
    /**
     * Native method : initialize production.
     */
    public static native void ProductInitialize();

    /**
     * Load island-use charge items, skipping filtered items.
     */
	public static void loadChargeIslandItemsFiltered() {
		StorageManager.getInstance().clear();
		
		Vector<StorageItem> tItemList = new Vector<>();
		Vector<StorageItem> tEventList = new Vector<>();
		
		int[] tItemData = NativeConnection.getChargeIslandItemList();
		int tCount = tItemData[0];
		int tOffset = 1;
		for (int i=0; i<tCount; i++) {
			int tItemId = tItemData[tOffset];
			short tFlag = (short) tItemData[tOffset+1];
			
			ItemInfo tInfo = loadIslandItem(tItemId);
			StorageItem tStorageItem = new StorageItem(tItemId, 0, (byte) 64, tFlag);
			tOffset+=2;
			
			if (tInfo != null) {
				tStorageItem.setItemId(tItemId);
				tStorageItem.setName(tInfo.name);
				tStorageItem.setItemId(tInfo.itemId);
				tStorageItem.setPrice(tInfo.price);
				tStorageItem.setSellPrice(tInfo.sellPrice);
				tStorageItem.setCategory(tInfo.category);
				tStorageItem.setRank(tInfo.rank);
				tStorageItem.setLevel(tInfo.level);
				tStorageItem.setMaxCount(tInfo.maxCount);
				if (tStorageItem.getCount() > 0) {
					// Filtered items are dropped from both lists, not just the event list.
					if (tItemId > 50000 && tItemId < 50021 && (!tStorageItem.isFiltered())) {
						tEventList.add(tStorageItem);
					} else if (!tStorageItem.isFiltered()) {
						tItemList.add(tStorageItem);
					}
				}
			}
		}
		StorageManager.getInstance().setItems(tItemList);
		StorageManager.getInstance().setEventItems(tEventList);
	}
    
    public static void waitForIslandState() {
		double currentTime = 0.0;
		double lastTime = 0.0;
	    currentTime = lastTime = (double) SystemClock.uptimeMillis();
		// This spins without sleeping until the island state is 0 or 2. The state is queried twice
		// per pass.
		while (NativeConnection.getislandState() != 0 && NativeConnection.getislandState() != 2) {
		    currentTime = (double) SystemClock.uptimeMillis();

		    /* stop waiting after 20 seconds */
		    if (currentTime - lastTime > 20000.0) {
		        break;
		    }
		}
    }

	public static PetList getPetList() {
		PetList tList = new PetList();
		try {
			byte[] tPetListData = getPetListData();
			
			ByteArrayInputStream tInputStream = new ByteArrayInputStream(tPetListData);
			DataInputStream tDataInputStream = new DataInputStream(tInputStream);
			
			short tCurrentPet = tDataInputStream.readShort();
			short tMaxPet = tDataInputStream.readShort();
			short tPetUpgradeType = tDataInputStream.readShort();
			short tPetUpgradeErr = tDataInputStream.readShort();
			tList.info = new PetInfo(tList, tCurrentPet, tMaxPet, tPetUpgradeType, tPetUpgradeErr);
			
			int tPetNum = tDataInputStream.readInt();
			// Each pet record must follow exactly this field order. A short or reordered record
			// shifts every later read.
			for (int i=0; i<tPetNum; i++) {
				int tUniqueId = tDataInputStream.readInt();
				short tTemplateId = tDataInputStream.readShort();
				String tName = readString(tDataInputStream);
				short tLv = tDataInputStream.readShort();
				short tUp = tDataInputStream.readShort();
				// Negative bonus points are read as 0, so the divisor above is at most 100.
				short tBonusPoints = (short) Math.max(tDataInputStream.readShort(), 0);
				
				short tStr = tDataInputStream.readShort();
				short tAgi = tDataInputStream.readShort();
				short tVit = tDataInputStream.readShort();
				short tInt = tDataInputStream.readShort();
				short tDex = tDataInputStream.readShort();
				short tLuk = tDataInputStream.readShort();
				
				short tHp = tDataInputStream.readShort();
				short tMp = tDataInputStream.readShort();

				// A missing template makes the rate reads below throw. The catch then returns the
				// list holding only the pets read so far.
				IslandMonsterData tDbPet = NativeConnection.getIslandMonster(tTemplateId);
				// Growth is base stat plus rate divided by (100 minus whole tens of bonus points)
				// times level. The tens use integer division before the float step. For example,
				// 25 bonus points gives 25 / 10 = 2 and a divisor of 98; with a rate of 49 and
				// level 10 that adds 49 / 98 * 10 = 5. The int cast truncates the fraction.
				tStr = (short) (int) (tStr + tDbPet.strRate / (100f - tBonusPoints / 10 ) * tLv);
				tAgi = (short) (int) (tAgi + tDbPet.agiRate / (100f - tBonusPoints / 10 ) * tLv);
				tVit = (short) (int) (tVit + tDbPet.vitRate / (100f - tBonusPoints / 10 ) * tLv);
				tInt = (short) (int) (tInt + tDbPet.intRate / (100f - tBonusPoints / 10 ) * tLv);
				tDex = (short) (int) (tDex + tDbPet.dexRate / (100f - tBonusPoints / 10 ) * tLv);
				tLuk = (short) (int) (tLuk + tDbPet.lukRate / (100f - tBonusPoints / 10 ) * tLv);
					
				// Every stat is raised to at least 1 after growth, whatever the stream and rates
				// gave.
				tStr = (short) Math.max(tStr, 1);
				tAgi = (short) Math.max(tAgi, 1);
				tVit = (short) Math.max(tVit, 1);
				tInt = (short) Math.max(tInt, 1);
				tDex = (short) Math.max(tDex, 1);
				tLuk = (short) Math.max(tLuk, 1);
			
				PetEntry tPetEntry = new PetEntry(tList, tUniqueId, tTemplateId, tName, tLv, tUp,
						tBonusPoints, tStr, tAgi, tVit, tInt, tDex, tLuk, tHp, tMp);
				tList.entries.add(tPetEntry);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return tList;
	}

	/**
	 * Native method : send guild notice.
	 * 
	 * @param 	aNotice				Guild notice text.
	 */
	public static native void SendGuildNotice(String aNotice);

	/**
	 * Native method : Request pet feed.
     *
     * @param       aItemIdArray            Item IDs used to feed pet.
	 */
	public static native void SendPetFeed(int[] aItemIdArray);

	/**
	 * Native method : Request to hatch a pet.
	 *
     * @param       aPetId          Pet ID.
	 */
	public static native void SendPetHatchOut(int aPetId);
    
    /**
     * Native method : client script state.
     *      
     * @param [in]      aId             Client script ID.
     */
    public static native void SetClientScriptState(int aId);

    /**
     * Native method : debug set flag.
     *
     * @param [in]      aEvent         Event.
     * @param [in]      aSwitch        On, Off.
     * @param [in]      aRate          Rate.
	 */
	public static native void SetDebugFlag(int aEvent, int aSwitch, int aRate);
    
    /**
     * Native method : reset status.
     */
    public static native int StatusReset();

    /**
     * Retrieve info for pet attack damage.
     */
	public static PetDamage getPetAttackDamage() {
		PetDamage tDamage = new PetDamage(ScheduleManager.getInstance());
		try {
			byte[] tPetAtkDamageData = getPetAttackDamageData();
			ByteArrayInputStream tInputStream = new ByteArrayInputStream(tPetAtkDamageData);
			DataInputStream tDataInputStream = new DataInputStream(tInputStream);

			// The attack layout is pet ID, damage, element. Unlike getPetDamage it has no crit
			// field, so the two layouts are not interchangeable.
			tDamage.petId = tDataInputStream.readInt();
			tDamage.damage = tDataInputStream.readInt();
			tDamage.element = tDataInputStream.readShort();
		} catch (Exception e) {
			// On failure the damage object is still returned with whatever fields were read.
			ErrorLogger.log(e);
		}
		
		return tDamage;		
	}

    /**
     * Retrieve info for pet damage.
     */
	public static PetDamage getPetDamage() {
		PetDamage tDamage = new PetDamage(ScheduleManager.getInstance());
		
		try {
			byte[] tPetDeadDamageData = getPetDamageData();
			ByteArrayInputStream tInputStream = new ByteArrayInputStream(tPetDeadDamageData);
			DataInputStream tDataInputStream = new DataInputStream(tInputStream);
			
			tDamage.petId = tDataInputStream.readInt();
			tDamage.damage = tDataInputStream.readInt();
			tDamage.critDamage = tDataInputStream.readInt();
			tDamage.element = tDataInputStream.readShort();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		return tDamage;		
	}

    /**
     * Retrieve info for pet heal.
     */
	public static PetHeal getPetHeal() {
		PetHeal tHeal = new PetHeal(ScheduleManager.getInstance());
		
		try {
			byte[] tPetHeal = getPetHealData();
			ByteArrayInputStream tInputStream = new ByteArrayInputStream(tPetHeal);
			DataInputStream tDataInputStream = new DataInputStream(tInputStream);
			
			tHeal.healAmount = tDataInputStream.readInt();
			tHeal.healType = tDataInputStream.readByte();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		return tHeal;		
	}

	public static Vector<PetHpMpChange> getPetHpMpChanges() {
		Vector<PetHpMpChange> tChanges = new Vector<>();
		try {
			byte[] tHpMpChange = getPetHpMpChangeData();
			ByteArrayInputStream tInputStream = new ByteArrayInputStream(tHpMpChange);
			DataInputStream tDataInputStream = new DataInputStream(tInputStream);
			// An int count comes first, followed by one (pet ID, HP change, MP change) triple per
			// entry.
			int tNum = tDataInputStream.readInt();
			for (int i=0; i<tNum; i++) {
				PetHpMpChange tChange = new PetHpMpChange(ScheduleManager.getInstance());
				tChange.petId = tDataInputStream.readInt();
				tChange.hpChange = tDataInputStream.readInt();
				tChange.mpChange = tDataInputStream.readInt();
				
				tChanges.add(tChange);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return tChanges;
	}
	
	
	/**
	 * Native method : wild pet keep.
	 */
	public static native void WildPetKeep();

	/**
	 * Retrieve and apply your own shelf items.
	 */
	public static void applyStallShelfItems() {
		StallData tData = StallManager.getInstance().getStall();
		// The stall is cleared before parsing, so the shelf reflects only the newly retrieved
		// list.
		tData.clear();
		
		byte[] tItemListData = getStallShelfItemListData();
		parseItemList(tData, tItemListData);
	}

	/**
	 * Retrieve another shelf's items.
	 */
	public static StallData getOtherShelfItems() {
		StallData tData = new StallData();
		byte[] tItemListData = getOtherShelfItemListData();
		parseItemList(tData, tItemListData);
		
		return tData;
	}
	
	/**
	 * Retrieve and apply your own shelf info.
	 */
	public static void applyStallShelfInfo() {
		StallData tStall = StallManager.getInstance().getStall();
		try {
			byte[] tData = getStallShelfInfoData();
			ByteArrayInputStream tIs = new ByteArrayInputStream(tData);
			DataInputStream tDs = new DataInputStream(tIs);
			
			int tItemCount = tDs.readShort();
			// The item count from the stream is capped at ROW_COUNT before it is stored as the
			// page index.
			int tSlot = Math.min(tItemCount, StallData.ROW_COUNT);
			tStall.pageIndex = tSlot;
			tStall.version = tDs.readInt();
			String tTitle = readString(tDs);
			String tText = readString(tDs);
			String tPass = readString(tDs);
			tStall.setTexts(tTitle, tText, tPass);
			
			// Texts and version are set before the slot values. A failure while reading slots
			// leaves the texts applied and the old slot values in place.
			int tNum = tDs.readInt();
			SparseArray<Short> tValues = new SparseArray<>();
			for (int i=0; i<tNum; i++) {
				int tId = tDs.readInt();
				short tValue = tDs.readShort();
				// A repeated ID replaces the earlier value, so the last one in the stream wins.
				tValues.put(tId, tValue);
			}
			tStall.setSlotValues(tValues);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	public static byte readByte(DataInputStream aStream) throws IOException {
		return aStream.readByte();
	}

	/**
	 * Retrieve starting point for login.
	 * 
	 * @param	aId			Start point used when none is retrieved.
     * @param	aData		Receives a copy of the retrieved data.
	 */
	public static int resolveStartPoint(int aId, byte[] aData) {
		int tStartPoint = aId;
		try {
			byte[] data = getStartPoint();
			if (data == null) {
				// When no data comes back, the caller's aId is kept only while the connection
				// state is 1; otherwise the start point is 200.
				if (ItemSender.getInstance().getConnectionState() != 1)
				{
					tStartPoint = 200;
				}
			} else {
				// aData must be at least as long as the retrieved data. The copy happens before
				// validation, so aData is filled even when the ID is rejected.
				for (int i=0; i<data.length; i++) {
					aData[i] = data[i];
				}
				// Use data.
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				
				int spId = dis.readInt();
				// An ID that fails validation falls back to 200, like the no-data case.
				if (!FriendActions.isValidStartPoint(spId)) {
					dis.close();
					bis.close();
					tStartPoint = 200;
				} else {
					dis.close();
					bis.close();
					tStartPoint = spId;
				}
			}
		} catch (Exception e) {
			// On a read failure the value set before the failure is returned, normally aId.
			ErrorLogger.log(e, "LoginError");
		}
		return tStartPoint;
	}

	/**
	 * Request recipe ID for item crafting.
	 * 
	 * @param	aProductId				Product ID.
	 * @param	aMaterialIds			Materials used.
	 * @param	aIngredients			Additional items and their counts.
	 */
	public static int queryProductRecipe(int aProductId, int[] aMaterialIds, TreeMap aIngredients) {
		// The layout is product ID, six material IDs, ingredient count, then an (ID, count) pair
		// per ingredient. That gives 8 + 2n ints; three ingredients need 14.
		int tSize = aIngredients.size() * 2 + 8;
		int tOffset = 0;
		int[] args = new int[tSize];
		args[tOffset++] = aProductId;
		// aMaterialIds must hold at least six entries. Any beyond six are ignored.
		for (int i = 0; i < 6; i++) {
			args[tOffset++] = aMaterialIds[i];
		}
		
		args[tOffset++] = aIngredients.size();
		// TreeMap iterates in ascending key order, so ingredient pairs are always sent sorted by
		// item ID.
		for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) aIngredients
				.entrySet()) {
			int id = entry.getKey();
			int ct = entry.getValue();
			args[tOffset++] = id;
			args[tOffset++] = ct;
		}
		
		int tRecipeId = getProductRecipe(args);
		// Any recipe ID that FriendActions rejects is reported as -1.
		if (FriendActions.isInvalidRecipe(tRecipeId)) {
			tRecipeId = -1;
		}
		return tRecipeId;
	}

	/**
	 * Load formation data for monster ID.
	 */
	public static Formation loadMonster(int aId, int aType) {
		// Returns null when no data exists or the read fails.
		Formation info = null;
		try {
			byte[] data = getDBMonster(aId, aType);
			if (data != null) {
				// Use data.
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				info = readPlayerInfo(dis);
				dis.close();
				bis.close();
			}
		} catch (Exception error) {
			error.printStackTrace();
			ErrorLogger.log(error);
		}		

		return info;
	}

    /**
     * Load skill data from skill ID.
     *
     * @param   aId     Skill ID.
     * @param   aIdSize True to look up by old ID.
     */
    public static ItemStats loadSkill(int aId, boolean aIdSize) {
        ItemStats info = null;
        try {
            byte[] data = null;
            if (aIdSize) {
                data = getDBSkillByOldID(aId);
            } else {
                data = getDBSkill(aId);
            }
            
            if (data != null) {
                // Use data.
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);

                // The fields must be read in exactly this order. info stays non-null even if a
                // later read throws, so a partly filled object can be returned.
                info = new ItemStats();
                int i = 0;
                i = dis.readInt();
                info.setItemId(i);

                String str = readString(dis);
                info.setName(str);
                info.setPrice(dis.readInt());
                info.setCategory(dis.readInt());
                info.setWeight(dis.readInt());
                // For skill IDs 7081 and 7244, the weight from the stream is replaced by the owned
                // value for the current character. The raw aId is compared, so with aIdSize true
                // it is matched as an old ID.
                if (aId == 7081 || aId == 7244) {
                    info.setWeight(Inventory.getInstance().findOwned(ItemSender.getInstance().getCharacterId()).getValue());
                }
                info.setPower(dis.readInt());
                info.setDefense(dis.readInt());
                info.setSpeed(dis.readInt());
                info.setHp(dis.readInt());
                info.setMp(dis.readInt());
                info.setRank(dis.readInt());
                i = dis.readInt();
                info.setUnlockLevel(i);
                int subclassInfo = dis.readInt();
                info.setGrade(subclassInfo);

                str = readString(dis);
                info.setExtraText(str);

                dis.close();
                bis.close();
                // The price read from the stream is always overwritten by the calculated value
                // here.
                info.setPrice(ActionNotifier.getInstance().calcValue(info.getItemId(), 1));
            }

        } catch (IOException error) {
            ErrorLogger.log(error);
            error.printStackTrace();
        }
        
        return info;
    }

	/**
	 * Load unit data for the given ID.
	 */
	public static Unit loadItemData(int aId) { 
		Unit unit = null;
		// Always looks up with false as the second argument.
		unit = loadUnit(aId, false);
		return unit;
	}

    /**
     * Retrieve an authorization token for Google.
     *
     * @param aData  Parameter code.
     * @return Authorization token.
     */
    public static String readGoogleAuthToken(String aData) {
        // Returns an empty string, not null, when retrieval or reading fails.
        String str = "";
        try {
            byte[] data = getGoogleAuthToken(aData);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            
            str = readString(dis);
        } catch (Exception error) {
            ErrorLogger.log(error);
            error.printStackTrace();
        }
        
        return str;
    }

	/**
	 * Look up an NPC name in the DB by NPC ID and map ID.
	 * Returns null if no name exists.
	 */
	public static String getNpcName(String aNpcStrId, String aMapStrId) {
		// null is returned only when the lookup gives no data. A read failure after that leaves
		// the empty string.
		String name = "";
		try {
			byte[] data = GetDBNPCName(aNpcStrId, aMapStrId);
			if( data == null )
			{
				name = null;
			}
			else
			{	
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				name = NativeConnection.readString(dis);

				dis.close();
				bis.close();
			}
		}
		catch (Exception error) {
			error.printStackTrace();
			ErrorLogger.log(error);
		}	
		return name;
	}
}
