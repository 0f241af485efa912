package com.galnenia.iruna_alpha.Native;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BattleMenu;
import com.galnenia.iruna_alpha.Menu.BlacklistEntry;
import com.galnenia.iruna_alpha.Menu.MailData;
import com.galnenia.iruna_alpha.Menu.MailTitle;
import com.galnenia.iruna_alpha.Menu.MenuController;
import com.galnenia.iruna_alpha.Menu.MenuFlags;
import com.galnenia.iruna_alpha.Menu.MenuMode;
import com.galnenia.iruna_alpha.Menu.MenuOptions;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Scene.CurrentScene;
import com.galnenia.iruna_alpha.account.DownloadTracker;
import com.galnenia.iruna_alpha.animation.AnimationManager;
import com.galnenia.iruna_alpha.avatar.GameSettings;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.MapInfo;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.AttackInfo;
import com.galnenia.iruna_alpha.battle.BoxManager;
import com.galnenia.iruna_alpha.battle.ChargeItemManager;
import com.galnenia.iruna_alpha.battle.DataTable;
import com.galnenia.iruna_alpha.battle.CommandList;
import com.galnenia.iruna_alpha.battle.DrawEntry;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.GroupData;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.IslandMonsterData;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.ListEntry;
import com.galnenia.iruna_alpha.battle.MapList;
import com.galnenia.iruna_alpha.battle.MonsterAttack;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.battle.ProductIngredient;
import com.galnenia.iruna_alpha.battle.ProductOutput;
import com.galnenia.iruna_alpha.battle.ProductRecipe;
import com.galnenia.iruna_alpha.battle.ProductResult;
import com.galnenia.iruna_alpha.battle.ServerInfo;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.battle.Task;
import com.galnenia.iruna_alpha.battle.TradeItemList;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.character.Party;
import com.galnenia.iruna_alpha.chat.StampManager;
import com.galnenia.iruna_alpha.display.ActionDispatcher;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.display.NoticeQueue;
import com.galnenia.iruna_alpha.farm.SeedController;
import com.galnenia.iruna_alpha.geometry.EffectType;
import com.galnenia.iruna_alpha.graphics.CameraControl;
import com.galnenia.iruna_alpha.graphics.EffectLoader;
import com.galnenia.iruna_alpha.island_stall.StallData;
import com.galnenia.iruna_alpha.island_stall.StallController;
import com.galnenia.iruna_alpha.mission.MissionList;
import com.galnenia.iruna_alpha.mission.Renderer;
import com.galnenia.iruna_alpha.pet.PetDamage;
import com.galnenia.iruna_alpha.pet.PetEntry;
import com.galnenia.iruna_alpha.pet.PetHeal;
import com.galnenia.iruna_alpha.pet.PetHpMpChange;
import com.galnenia.iruna_alpha.pet.PetInfo;
import com.galnenia.iruna_alpha.pet.PetList;
import com.galnenia.iruna_alpha.schedule.ScheduleManager;
import com.galnenia.iruna_alpha.social.FriendActions;
import com.galnenia.iruna_alpha.storage.StorageItem;
import com.galnenia.iruna_alpha.storage.StorageManager;
import com.galnenia.iruna_alpha.unit.ConnectionManager;
import com.galnenia.iruna_alpha.unit.Unit;
import com.galnenia.iruna_alpha.unit.UnitState;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.galnenia.iruna_alpha.world.Cursor;
import io.fiverocks.android.internal.lz;

public class NativeConnection {
    private static int status = 0;
    public static int mode = 1;
    private static String lastChatMessage = "";
    private static int chatRepeatCount = 0;

    static {
        System.loadLibrary("sqlite");
        System.loadLibrary("unzip");
        System.loadLibrary("nativeSocket");
    }

    public static void applyEventFlags() {
        try {
            DataInputStream dinput;
            byte[] d = getEventFlag();
            if (d != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                dinput = new DataInputStream(bis);
                int size = dinput.readInt();
                for (int i = 0; i < size; i++) {
                    short type = dinput.readShort();
                    short value = dinput.readShort();
                    CharacterManager.getInstance().setEventFlag(type, value);
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public static void applyServerEvents() {
        try {
            DataInputStream dinput;
            byte[] d = getServerEventRequest();
            if (d != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                dinput = new DataInputStream(bis);
                int size = dinput.readInt();
                for (int i = 0; i < size; i++) {
                    int eventType = dinput.readInt();
                    int flags = dinput.readInt();
                    if (eventType == Cursor.getInstance().getId()) {
                        CharacterManager.getInstance().onServerEvent(flags);
                    }
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public static void loadChargeItems() {
        try {
            ChargeItemManager.getInstance().clear();
            Vector items = new Vector();
            byte[] d = getChargeItemList();
            ByteArrayInputStream bis = new ByteArrayInputStream(d);
            DataInputStream dinput = new DataInputStream(bis);
            int size = dinput.readInt();
            for (int i = 0; i < size; i++) {
                dinput.readLong();
                int itemID = dinput.readInt();
                short amount = dinput.readShort();
                ItemInfo info = NativeConnection.loadItem(itemID);
                StallItem item = new StallItem(itemID, 0, (byte) 64, amount);
                if (info != null) {
                    item.setName(info.name);
                    item.setDescription(info.description);
                    item.setCramLevel(info.cramLevel);
                    item.setAttack(info.attack);
                    item.setCategory(info.type);
                    item.setPrice(info.price);
                    item.setType(info.type);
                    if (item.getType() != 10) continue;
                    items.add(item);
                }
            }
            dinput.close();
            bis.close();
            ChargeItemManager.getInstance().setItems(items);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static Vector getMiniMailTitles() {
        int count;
        Vector items = new Vector();
        try {
            byte[] d = NativeConnection.getMiniMailTitleList();
            boolean error = false;
            String errString = "mailErr ";
            if (d != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                DataInputStream dinput = new DataInputStream(bis);
                int size = dinput.readInt();
                count = size > 60 ? 60 : size;
                for (int i = 0; i < count; i++) {
                    MailTitle mailData = new MailTitle();
                    mailData.id = dinput.readInt();
                    mailData.title = NativeConnection.readString(dinput);
                    mailData.sender = NativeConnection.readString(dinput);
                    mailData.date = NativeConnection.readString(dinput);
                    mailData.type = (byte) (dinput.readInt() & 0xFF);
                    mailData.status = (byte) (dinput.readInt() & 0xFF);
                    mailData.index = i;
                    if (mailData.type < 0 || mailData.type >= 14) {
                        error = true;
                        errString = errString + mailData.id + ":" + mailData.type + ",";
                        mailData.type = 0;
                        mailData.title = "DATA ERROR";
                    }
                    items.add(mailData);
                }
                if (error) {
                    ErrorLogger.log(new Exception(), errString);
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return items;
    }

    public static Vector getBlacklist() {
        Vector blacklist = new Vector();
        try {
            byte[] b = NativeConnection.getblacklistList();
            if (b != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream dinput = new DataInputStream(bis);
                int size = dinput.readInt();
                for (int i = 0; i < size; i++) {
                    BlacklistEntry item = new BlacklistEntry();
                    int uuid = dinput.readInt();
                    String name = NativeConnection.readString(dinput);
                    item.set(uuid, name);
                    blacklist.add(item);
                    HashMap memMap = CraftManager.getInstance().getCharacters();
                    if (memMap.get(uuid) == null) continue;
                    ((PartyMemberView) memMap.get(uuid)).addFlag('\b');
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return blacklist;
    }

    public static native void DisplayIslandEquip(boolean display);

    public static native int GetIslandOwnerUUID();

    public static native void GetislandList(int index);

    public static native short GetImportedPerNum();

    public static native byte[] GetPetStorageListFromNative();

    public static native void GetPetStorageListRequest();

    public static native void GetPetStorageStatus(int index);

    public static native byte[] GetPetStorageStatusFromNative();

    public static native byte[] GetPetStatusData(int petId);

    public static native byte[] GetDebugStatusData();

    public static native void CultivationDestruction(int index);

    public static native void CultivationHarvest(int index);

    public static native void AdvanceTime(int time);

    public static native void IslandPetDeposit(int petId, int slot);

    public static native void IslandPetPickup(int petId);

    public static native void IslImportPetStorage();

    public static native void ItemDispose(int itemId, short count);

    public static native void ItemCramChange(int itemId, int slot, int cramItemId, int cramSlot);

    public static native void IslandPetChangeTraining(int petId, char training);

    public static native void CultivationWatering(int index);

    public static native void InitializeMigrationCharacter();

    public static native void InitializeMigrationStorage();

    public static native void BanAccept();

    public static native void AddMissionKillMonster(String monsterName, int count);

    public static native void FortuneStateReset();

    public static Vector getGuildStorageItems() {
        Vector items = new Vector();
        Log.i("guildSkill", "try \u306e\u524d \u30c7\u30fc\u30bf\u3072\u3063\u3071\u3063\u3066\u307f\u308b\uff1f");
        try {
            Log.i("guildSkill", "\u30c7\u30fc\u30bf\u3072\u3063\u3071\u3063\u3066\u307f\u308b\uff1f");
            byte[] data = getGuildStorageItemData();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dinput = new DataInputStream(bis);
            int size = dinput.readInt();
            for (int i = 0; i < size; ++i) {
                int itemID = dinput.readInt();
                int update = dinput.readInt();
                byte imgAtr = dinput.readByte();
                short imgChip = dinput.readShort();
                int[] cram = new int[2];
                for (int j = 0; j < cram.length; ++j) {
                    cram[j] = dinput.readInt();
                }
                short cramLv = dinput.readShort();
                short atk = dinput.readShort();
                byte rare = dinput.readByte();
                short flags = dinput.readShort();
                StallItem item = new StallItem(itemID, update, imgAtr, imgChip);
                item.setFlags(flags);
                ItemInfo info = NativeConnection.loadItem(itemID);
                // An item the catalog does not know is left out, as in the bag's list.
                if (info == null) {
                    continue;
                }
                item.setName(info.name);
                item.setDescription(info.description);
                item.setCategory(info.type);
                item.setStackType(info.stackType);
                if (!item.isStackable()) {
                    item.setCrams(cram);
                    item.setCramLevel(cramLv);
                    item.setAttack(atk);
                    item.setRarity(rare);
                }
                // Stackable items are split into stacks of at most 99
                if (item.isStackable() && item.getCount() > 99) {
                    while (item.getCount() > 99) {
                        StallItem item2 = item.copy();
                        item2.setCount((short) 99);
                        item.setCount((short) (item.getCount() - 99));
                        items.add(item2);
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return items;
    }

    public static void loadGuildInfo() {
        ByteArrayInputStream bis = null;
        DataInputStream dinput = null;
        try {
            byte[] guildInfo = getGuildInfomation();
            bis = new ByteArrayInputStream(guildInfo);
            dinput = new DataInputStream(bis);
            String guildName = NativeConnection.readString(dinput);
            String guildMessage = NativeConnection.readString(dinput);
            PartyManager.getInstance().setName(guildName);
            PartyManager.getInstance().setMessage(guildMessage);
            byte guildLevel = dinput.readByte();
            PartyManager.getInstance().setStatus(guildLevel);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        } finally {
            try {
                dinput.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    public static void updateGuildMembers() {
        ByteArrayInputStream bis = null;
        DataInputStream dinput = null;
        try {
            MapList mapList = PartyManager.getInstance().getMemberList();
            HashMap memMap = CraftManager.getInstance().getCharacters();
            for (int i = 0; i < mapList.getEntries().size(); ++i) {
                PartyMemberView member = (PartyMemberView) memMap.get(((ListEntry) mapList.getEntries().elementAt(i)).getId());
                if (member == null) continue;
                member.removeFlag('\u0002');
            }
            mapList.clear();
            byte[] guildMember = getGuildMemberList();
            bis = new ByteArrayInputStream(guildMember);
            dinput = new DataInputStream(bis);
            int size = dinput.readInt();
            for (int i = 0; i < size; ++i) {
                int uuid = dinput.readInt();
                String name = NativeConnection.readString(dinput);
                short j = dinput.readShort();
                short c = dinput.readShort();
                byte online = dinput.readByte();
                int level = dinput.readInt();
                mapList.addMember(uuid, name, j, c, level, online);
                if (memMap.get(uuid) == null) continue;
                ((PartyMemberView) memMap.get(uuid)).addFlag('\u0002');
            }
            if (mapList.getEntries().size() == 0) {
                PartyManager.getInstance().clearGuild();
                CharacterManager.getInstance().refreshGuild();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        } finally {
            try {
                dinput.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
        if (MenuScreen.getScreenId() == 42) {
            PartyManager.getInstance().updateMemberMenu();
        }
    }

    public static void applyGuildSkillChanges() {
        int flag = NativeConnection.guildSkillGetChangeFlag();
        if ((flag & 8) != 0) {
            if (GameSettings.getInstance().isDebugMode()) {
                MessageManager.getInstance().addMessage(8, 0, "Received Guild Skill Information");
            }
            ByteArrayInputStream bis = null;
            DataInputStream dinput = null;
            try {
                byte[] skill = getGuildSkillInformation();
                bis = new ByteArrayInputStream(skill);
                dinput = new DataInputStream(bis);
                int level = dinput.readInt();
                int exp = dinput.readInt();
                int skill2 = dinput.readInt();
                int skill2Limit = dinput.readInt();
                int skillEffect = dinput.readInt();
                int showEffect = dinput.readInt();
                PartyManager.getInstance().setLevelAndExp(level, exp);
                PartyManager.getInstance().setSkillInfo(skill2, skillEffect, skill2Limit, showEffect);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            } finally {
                try {
                    dinput.close();
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
            int guildLv = PartyManager.getInstance().getLevel();
            double expPer = 0.0;
            expPer = PartyManager.getInstance().getLevel() == 100 ? 1.0 : (double) PartyManager.getInstance().getExp() / (double) ((guildLv * guildLv * guildLv * guildLv + (guildLv * 25 * 2 + 100) - 51));
            PartyManager.getInstance().setExpRate(expPer);
            CharacterManager.getInstance().refreshGuild();
        }
        if ((flag & 0x10) != 0) {
            PartyManager.getInstance().setSkillChanged(true);
        }
        if ((flag & 4) != 0) {
            DataInputStream dinput2 = null;
            ByteArrayInputStream bis2 = null;
            try {
                byte[] skill = getGuildSkillPortalInformation();
                bis2 = new ByteArrayInputStream(skill);
                dinput2 = new DataInputStream(bis2);
                int portal1 = dinput2.readInt();
                int portal2 = dinput2.readInt();
                int portalTime = dinput2.readInt();
                PartyManager.getInstance().setPortalInfo(portal1, portal2, portalTime);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            } finally {
                try {
                    dinput2.close();
                    bis2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
        }
        if ((flag & 0x20) != 0) {
            PartyManager.getInstance().setRequestState(1);
        } else if ((flag & 0x40) != 0) {
            PartyManager.getInstance().setRequestState(2);
        }
        if ((flag & 0x80) != 0) {
            PartyManager.getInstance().setStatus(1);
        } else if ((flag & 0x100) != 0) {
            PartyManager.getInstance().setStatus(2);
        }
        if ((flag & 0x200) != 0) {
            ByteArrayInputStream bis = null;
            DataInputStream dinput = null;
            try {
                double expPer;
                byte[] skill = getGuildLevelInformation();
                bis = new ByteArrayInputStream(skill);
                dinput = new DataInputStream(bis);
                int guildLv = dinput.readInt();
                int exp = dinput.readInt();
                PartyManager.getInstance().setLevelAndExp(guildLv, exp);
                expPer = 1.0;
                if (PartyManager.getInstance().getLevel() != 100) {
                    expPer = (double) PartyManager.getInstance().getExp() / (double) ((guildLv * guildLv * guildLv * guildLv + (guildLv * 25 * 2 + 100) - 51));
                }
                PartyManager.getInstance().setExpRate(expPer);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            } finally {
                try {
                    dinput.close();
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public static native int InitializeStall();

    private static native byte[] GetDBAreaName(int areaId);

    private static native byte[] GetDBNPCName(String key, String name);

    public static native void InitializeGroupChat();

    public static native int GetSkillChangeFlagFromNative();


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
			byte[] tSpSkillData = getProductSkillData();
			ByteArrayInputStream tSpSkillDataIS = new ByteArrayInputStream(tSpSkillData);
			DataInputStream tStream = new DataInputStream(tSpSkillDataIS);
			// Exactly six shorts are read. On a shorter or failed read the error is logged and the
			// skills read so far are returned.
			for (int i = 0; i < 6; i++) {
			    int tSpSkillID = tStream.readShort();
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
			
			int tStampSeq = tDs.readShort();
			int tStampType = tDs.readShort();
			// Only a depth of exactly 1 adds the stamp and returns true; any other depth or a
			// failure returns false.
			int tStampDepth = tDs.readByte();
			if (tStampDepth == 1) {
				StampManager.getInstance().addStamp (new int[] {tStampSeq, tStampType} );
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
				tStorageItem.setCategory(tInfo.type);
				tStorageItem.setRank(tInfo.rank);
				tStorageItem.setLevel(tInfo.unlockLevel);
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
				tStorageItem.setCategory(tInfo.type);
				tStorageItem.setRank(tInfo.rank);
				tStorageItem.setLevel(tInfo.unlockLevel);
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
	    currentTime = lastTime = SystemClock.uptimeMillis();
		// This spins without sleeping until the island state is 0 or 2. The state is queried twice
		// per pass.
		while (NativeConnection.getislandState() != 0 && NativeConnection.getislandState() != 2) {
		    currentTime = SystemClock.uptimeMillis();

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
				tStr = (short) (tStr + tDbPet.strRate / (100f - tBonusPoints / 10 ) * tLv);
				tAgi = (short) (tAgi + tDbPet.agiRate / (100f - tBonusPoints / 10 ) * tLv);
				tVit = (short) (tVit + tDbPet.vitRate / (100f - tBonusPoints / 10 ) * tLv);
				tInt = (short) (tInt + tDbPet.intRate / (100f - tBonusPoints / 10 ) * tLv);
				tDex = (short) (tDex + tDbPet.dexRate / (100f - tBonusPoints / 10 ) * tLv);
				tLuk = (short) (tLuk + tDbPet.lukRate / (100f - tBonusPoints / 10 ) * tLv);
					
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
		StallData tData = StallController.getInstance().getStallData();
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
		StallData tStall = StallController.getInstance().getStallData();
		try {
			byte[] tData = getStallShelfInfoData();
			ByteArrayInputStream tIs = new ByteArrayInputStream(tData);
			DataInputStream tDs = new DataInputStream(tIs);
			
			int tItemCount = tDs.readShort();
			// The item count from the stream is capped at ROW_COUNT before it is stored as the
			// page index.
			int tSlot = Math.min(tItemCount, StallData.slotsPerRow);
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
                    info.setWeight(DataTable.getInstance().getEntry(ItemSender.getInstance().getId()).getValue());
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
                info.setDescription(str);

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
		unit = loadMonster(aId, false);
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

   public static int avatarCatalogVersion = 1;

   /**
    * Static entry point that turns one buffer of server records into chat lines, floating numbers and
    * effects on the client.
    * Reads every queued server message and shows the matching chat lines,
    * damage numbers and effects.
    */
   public static void processServerMessages() {

        DataInputStream dataInputStream = null;
        
        try {

            // The whole batch is fetched at once and parsed from memory. All records are handled
            // in a single call.
            byte[] data = getServerMessage();
            
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);

            MessageManager messageManager;
            short length;
            int type;
            // Records are read back to back with no length prefix, and a type of 0 ends the batch.
            // Each case must read its whole payload, in order, before it can leave early, or the
            // next type value would be read from the middle of this record.
            while((type = readInteger(dataInputStream)) != 0) {

                switch(type) {
                    case 1:
                        {
                            int itemId = readInteger(dataInputStream);
                            // skip unused byte
                            readByte(dataInputStream);

                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                String msg = String.format(ISFramework.getString(R.string.format_native_get), "<" + item.name + ">");
                                MessageManager.getInstance().addMessage(11, 0, msg);

                                // If the item name is null, the exception is logged here and does
                                // not abort the remaining records.
                                try {
                                    item.name.equals("\u672a\u5b9f\u88c5");
                                } catch (Exception e) {
                                     ErrorLogger.log(e, "ierr exception");
                                }
                            }
                        }
                        break;

                    case 2:
                        {
                            int itemId = readInteger(dataInputStream);
                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                String msg = String.format(ISFramework.getString(R.string.format_native_use), "<" + item.name + ">");
                                MessageManager.getInstance().addMessage(11, 0, msg);
                            }
                        }
                        break;

                    case 3:
                        {
                            int itemId = readInteger(dataInputStream);
                            ItemInfo item = loadItem(itemId);
                            if(item != null) {

                                // The text is chosen by the box manager's mode, but the item is
                                // reported to it in either mode.
                                if(BoxManager.getInstance().isSpecialMode()) {

                                    String msg = String.format(ISFramework.getString(R.string.format_native_destroy), "<" + item.name + ">");
                                    MessageManager.getInstance().addMessage(11, 0, msg);

                                } else {

                                    String msg = String.format(ISFramework.getString(R.string.format_native_throw), "<" + item.name + ">");
                                    MessageManager.getInstance().addMessage(11, 0, msg);
                                }

                                // Runs only for an item that loadItem resolved. Unknown ids are
                                // skipped silently.
                                BoxManager.getInstance().notifyItem(item.itemId);
                            }
                        }
                        break;

                    case 4:
                        receiveItemMessage(dataInputStream);
                        break;

                    case 5:
                        // This record has no payload. It only adds two fixed lines.
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_get_item));
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_bag_full));
                        break;

                    case 6:
                        {
                            // Each set bit adds its own line, in the order checked below. One
                            // record can therefore produce several lines, and the order of these
                            // checks is the order seen in chat.
                            int status = readInteger(dataInputStream);
                            String name = ItemSender.getInstance().getName();

                            messageManager = MessageManager.getInstance();

                            if((status & 0x01) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_poizen));
                            }
                            if((status & 0x02) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_paralysis));
                            }
                            if((status & 0x08) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_stan));
                                // The extra notice is shown only once. Clearing active stops a
                                // later 0x08 status from repeating it until something sets the
                                // flag again.
                                if(ActionNotifier.getInstance().active) {
                                    messageManager.addMessage(8, 0, ISFramework.getString(R.string.format_skill_bunshin_eliminated));
                                    ActionNotifier.getInstance().active = false;
                                }
                            }
                            if((status & 0x10) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_dark));

                                // The shop notice is added only when the shop still holds entries.
                                if(CharacterManager.getInstance().getShop().size() > 0) {
                                    messageManager.addMessage(8, 0, ISFramework.getString(R.string.format_skill_too_dark_to_use_bunshin));
                                }
                            }
                            if((status & 0x80) != 0) {
                                messageManager.addMessage(10, 0, ISFramework.getString(R.string.native_absorb_tiredness));
                            }
                            if((status & 0x100) != 0) {
                                messageManager.addMessage(8, 0, ISFramework.getString(R.string.native_tiredness));
                            }

                            if ((status & 0x1000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_enervation));
                            }
                            if ((status & 0x2000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_dizziness));
                            }
                            if ((status & 0x4000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_bleed));
                            }
                            if ((status & 0x8000) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_terror));
                            }

                            // Bits 0x20 and 0x40 also play an effect on the player, with the same
                            // position given as both start and end.
                            if((status & 0x20) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_burned));
                                ActionDispatcher.getInstance().play(7026, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }

                            if((status & 0x40) != 0) {
                                messageManager.addMessage(10, 0, name + ISFramework.getString(R.string.native_state_freeze));
                                ActionDispatcher.getInstance().play(7015, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }
                        }
                    
                        break;

                    case 7:
                        {
                            int status0 = readInteger(dataInputStream);
                            // One value serves both the 0x01 and the 0x20 branch. If both bits are
                            // set, the same number is shown twice, with different texts and
                            // colors.
                            int status1 = readInteger(dataInputStream);
                            
                            String name = ItemSender.getInstance().getName();
                            
                            if((status0 & 0x01) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = ISFramework.getString(R.string.format_native_poison_damage);
                                messageManager.addMessage(10, 0, String.format(message, name, Integer.valueOf(status1)));

                                EffectPlayer.showNumber(ItemSender.getInstance().getPosition(), -1022846, status1, 0, (byte)1);
                            }
                            if((status0 & 0x02) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = name + ISFramework.getString(R.string.native_in_paralysis);
                                messageManager.addMessage(10, 0, message);
                            }
                            if((status0 & 0x20) != 0) {
                                messageManager = MessageManager.getInstance();
                                String message = String.format(ISFramework.getString(R.string.format_native_burning_damage), name, Integer.valueOf(status1));
                                messageManager.addMessage(10, 0, message);

                                EffectPlayer.showNumber(ItemSender.getInstance().getPosition(), -52686, status1, 0, (byte)1);
                                ActionDispatcher.getInstance().play(7026, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                            }
                        }
                        break;

                    case 8:
                        {
                            int status = readInteger(dataInputStream);
                            // Masking with 0xff turns the signed byte into 0..255. A raw byte of
                            // -1 becomes 255, so any non-zero wire value counts as a set flag
                            // below.
                            int flag = readByte(dataInputStream) & 0xff;

                            String name = ItemSender.getInstance().getName();

                            // For every bit, flag picks one of two texts. Non-zero uses the first
                            // text and zero the second.
                            if((status & 0x1) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_poizen);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_poizen);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x2) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_paralysis);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_paralysis);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x8) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_stan);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_stan);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if((status & 0x10) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_dark);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_dark);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }

                            if ((status & 0x1000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_enervation);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_enervation);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x2000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_dizziness);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_dizziness);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x4000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_bleed);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_bleed);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                            if ((status & 0x8000) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_terror);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_terror);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }

                            if((status & 0x20) != 0) {
                                String message;
                                if(flag != 0) {
                                    message = name + ISFramework.getString(R.string.native_no_burn);
                                } else {
                                    message = name + ISFramework.getString(R.string.native_medicine_burn);
                                }

                                MessageManager.getInstance().addMessage(10, 0, message);
                            }
                        }
                        break;

                    case 9:
                        {
                            int itemId = readInteger(dataInputStream);
                            // Both bytes are masked to 0..255. A raw byte of -1 becomes 255 rather
                            // than a negative level or mode.
                            int level = readByte(dataInputStream) & 0xff;
                            int mode = readByte(dataInputStream) & 0xff;

                            ItemStats item = getRecordById(itemId);
                            if(item != null) {

                                // The message starts empty. A mode outside 0..5 leaves it empty,
                                // and then nothing is added to chat.
                                String message = "";
                                String itemName;
                                int messageMode = 6;

                                switch(mode) {
                                case 0:
                                    itemName = "<" + item.getName() + ">";
                                    // A level of exactly 1 selects a different text from every
                                    // other level, including 0.
                                    if(level == 1) {
                                        message = String.format(ISFramework.getString(R.string.format_native_learn), "<" + item.getName() + ">");
                                    } else {
                                        message = String.format(ISFramework.getString(R.string.format_native_level_up), "<" + item.getName() + ">");
                                    }

                                    messageMode = 6;
                                    break;

                                case 1:
                                    messageMode = 8;
                                    message = ISFramework.getString(R.string.native_cant_skill);
                                    break;

                                case 2:
                                    itemName = item.getName();
                                    messageMode = 8;
                                    message = "<" + itemName + ">" + ISFramework.getString(R.string.native_not_enough_level);
                                    break;

                                case 3:
                                    messageMode = 8;
                                    // Mode 3 puts the level into the shown name. For example,
                                    // level 5 gives "<name Lv5>".
                                    message = String.format(ISFramework.getString(R.string.format_native_already_learn), "<" + item.getName() + " Lv" + level + ">");
                                    break;

                                case 4:
                                    messageMode = 8;
                                    message = String.format(ISFramework.getString(R.string.format_native_not_learn), "<" + item.getName() + ">");
                                    break;

                                case 5:
                                    messageMode = 8;
                                    message = ISFramework.getString(R.string.native_cant_learn_level);
                                    break;

                                }

                                if(message.length() > 0) {
                                    MessageManager.getInstance().addMessage(messageMode, 0, message);
                                }
                            }
                        }
                        break;

                    case 10:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            // The live unit list is tried first, then loadItemData. If both return
                            // null, the record is dropped after its fields were read.
                            Unit unit = ConnectionManager.getInstance().findMonster(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;
                                messageManager = MessageManager.getInstance();
                                // The checks here run in a different order from type 6 (0x20 comes
                                // before 0x08). Chat lines for the same bits may therefore appear
                                // in a different order.
                                if((status & 0x01) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_poizen);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x02) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_paralysis);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x20) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_burned);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_stan);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_dark);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x04) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_drain);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_freeze);
                                    messageManager.addMessage(10, 0, message);
                                }

                                if ((status & 0x1000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_enervation);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x2000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_dizziness);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x4000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_bleed);
                                    messageManager.addMessage(10, 0, message);
                                }
                                if ((status & 0x8000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_state_terror);
                                    messageManager.addMessage(10, 0, message);
                                }
                            }
                        }
                        break;

                    case 11:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            int restoreHp = readInteger(dataInputStream);
                            int restoreTp = readInteger(dataInputStream);
                            // All five values are read before the unit lookup. If the unit cannot
                            // be found, the stream still ends up at the start of the next record.
                            int restoreGard = readInteger(dataInputStream);

                            Unit unit = ConnectionManager.getInstance().findMonster(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;

                                // Each value is shown only when its bit is set. The three numbers
                                // are read regardless of the bits.
                                if((status & 0x1) != 0) {
                                    message = String.format(ISFramework.getString(R.string.format_native_poison_damage), name, Integer.valueOf(restoreHp));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showNumber(unit.getPosition(), -1022846, restoreHp, 0, (byte)1);
                                }
                                if((status & 0x20) != 0) {
                                    message = String.format(ISFramework.getString(R.string.format_native_burning_damage), name, Integer.valueOf(restoreTp));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showNumber(unit.getPosition(), -52686, restoreTp, 0, (byte)1);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getString(R.string.native_in_stan);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x04) != 0) {
                                    message = String.format(ISFramework.getString(R.string.format_native_drain_hp), name, Integer.valueOf(restoreGard));
                                    EffectPlayer.showNumber(unit.getPosition(), -16711936, restoreGard, 0, (byte)1);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x02) != 0) {
                                    message = name + ISFramework.getString(R.string.native_in_paralysis);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getString(R.string.native_in_dark);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getString(R.string.native_in_freeze);
                                    MessageManager.getInstance().addMessage(10, 0, message);

                                    ActionDispatcher.getInstance().play(7015, 9, 1, ItemSender.getInstance().getPosition(), ItemSender.getInstance().getPosition(), 0.0f);
                                }
                            }
                        }
                        break;

                    case 12:
                        {
                            int unitId = readInteger(dataInputStream);
                            int status = readInteger(dataInputStream);

                            Unit unit = ConnectionManager.getInstance().findMonster(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {
                                String name = unit.getName();
                                String message;

                                // These texts match the zero-flag texts of type 8 for the same
                                // bits.
                                if((status & 0x1) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_poizen);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x2) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_paralysis);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x20) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_burn);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x08) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_stan);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if((status & 0x10) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_dark);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }

                                // Unlike the other bits, 0x04 and 0x40 use message kind 8, and
                                // 0x04 does not include the unit's name.
                                if((status & 0x04) != 0) {
                                    message = ISFramework.getString(R.string.native_medicine_drain);
                                    MessageManager.getInstance().addMessage(8, 0, message);
                                }
                                if((status & 0x40) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_freeze);

                                    MessageManager.getInstance().addMessage(8, 0, message);
                                }

                                if ((status & 0x1000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_enervation);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x2000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_dizziness);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x4000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_bleed);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                                if ((status & 0x8000) != 0) {
                                    message = name + ISFramework.getString(R.string.native_medicine_terror);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                }
                            }
                        }
                        break;

                    case 13:
                        {
                            int hp = readInteger(dataInputStream);
                            int tp = readInteger(dataInputStream);

                            // Only positive amounts are applied. Zero and negative values are
                            // ignored.
                            if(hp > 0) {
                                ItemSender.getInstance().applyHp(hp);
                            }

                            if(tp > 0) {
                                ItemSender.getInstance().applyTp(tp);
                            }
                        }
                        break;

                    case 14:
                        {
                            // Masked to 0..255, so the case values below compare against the
                            // unsigned byte.
                            int type2 = readByte(dataInputStream) & 0xff;

                            switch(type2) {
                            // Code 0 sets state 2, and every other listed code sets state 3 with
                            // its own text. A code not listed here leaves the state and chat
                            // unchanged.
                            case 10:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_poizen));
                                break;

                            case 11:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_paralysys));
                                break;

                            case 0:
                                ItemSender.getInstance().setState(2);
                                break;

                            case 1:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_max_hp));
                                break;

                            case 2:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_max_mp));
                                break;

                            case 3:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_max_hp_mp));
                                break;

                            case 4:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_full_item));
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_need_space));
                                break;


                            case 16:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_no_ribaita));
                                break;

                            case 17:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_no_arrow));
                                break;

                            case 18:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_max));
                                break;

                            case 19:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_maintenace));
                                break;

                            case 20:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_conditions));
                                break;

                            case 21:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_destroy_tubo));
                                break;

                            case 25:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_seald));
                                break;

                            case 26:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_no_use));
                                break;

                            case 27:
                                ItemSender.getInstance().setState(3);
                                // Codes 27 to 30 use message kind 10, while the other failure
                                // codes here use kind 8.
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getString(R.string.native_weapon_add_slot1));
                                break;

                            case 28:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getString(R.string.native_weapon_add_slot2));
                                break;

                            case 29:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getString(R.string.native_bougu_add_slot2));
                                break;

                            case 30:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(10, 0, ISFramework.getString(R.string.native_accessory_add_slot1));
                                break;

                            case 12:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_dark));
                                break;

                            case 13:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_battle));
                                break;

                            case 14:
                                ItemSender.getInstance().setState(3);
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_use_map));
                                break;
                            }
                        }
                        break;

                    case 15:
                        {
                            // The player's id is read before the payload, so the comparisons below
                            // refer to the local character.
                            int myCharId = ItemSender.getInstance().getId();
                            MapList partyList = PartyManager.getInstance().getPartyMembers();

                            int attackerId = readInteger(dataInputStream);
                            int targetId = readInteger(dataInputStream);

                            int damage = readInteger(dataInputStream);
                            int skillId = readInteger(dataInputStream);
                            // Bit 0x02 of proc marks a critical hit and bit 0x04 triggers the
                            // extra effect further down. Other bits are passed on to recordAttack
                            // only.
                            int proc = readByte(dataInputStream) & 0xFF;

                            // The defender is looked up by uuid here, while most other records use
                            // findById.
                            Unit defender = ConnectionManager.getInstance().findMonster(targetId);
                            if(defender == null) {
                                defender = loadItemData(targetId);
                            }

                            if(defender != null) {

                                // Skip attackers that are neither the player nor a known unit
                                PartyMemberView partyMemberView = CraftManager.getInstance().findPlayer(attackerId);
                                if(myCharId != attackerId && partyMemberView == null) {
                                    // This break leaves the switch, not the while loop. The
                                    // record's payload has already been read in full above, so
                                    // processing goes on with the next record.
                                    break;
                                }

                                boolean isPartyMember = false;
                                if(partyList.findMember(attackerId) != null) {
                                    isPartyMember = true;
                                }

                                // Every attack that passes the filter above is recorded, including
                                // misses, before anything is displayed.
                                CraftManager.getInstance().recordAttack(attackerId, targetId, damage, proc, skillId);

                                StringBuilder message = new StringBuilder();
                                // A damage of 0 is shown as "MISS". The last argument is 1 for a
                                // miss against the player's own attack (no view), 2 for a party
                                // member, and 15 for anyone else, the last only when display-all
                                // is on.
                                if(damage == 0) {

                                    if(partyMemberView == null) {
                                        EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)1);
                                    } else if(isPartyMember) {
                                        EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)2);
                                    } else {
                                        if(CraftManager.getInstance().isDisplayAll()) {
                                            EffectPlayer.showText(defender.getPosition(), -1, "MISS", (byte)15);
                                        }
                                    }
                                    break;
                                }

                                // showCharName is true whenever partyMemberView is null. So the
                                // two branches below that use partyMemberView.getName() run only
                                // when the view exists and has a non-empty name.
                                boolean showCharName = (myCharId == attackerId || partyMemberView == null || partyMemberView.getName().length() <= 0);

                                int damageColor = -1;
                                boolean isCritical = false;
                                // A critical hit changes the number's color from -1 and selects
                                // the critical chat texts below.
                                if((proc & 0x02) != 0) {
                                    isCritical = true;
                                    damageColor = -32768;
                                }

                                // The player's own hits go through ItemSender. Other attackers'
                                // numbers are shown only for party members, or for everyone when
                                // display-all is on.
                                if(myCharId != attackerId) {
                                    if(isPartyMember) {
                                        EffectPlayer.showNumber(defender.getPosition(), damageColor, damage, 0, (byte)2);
                                    } else {
                                        if(CraftManager.getInstance().isDisplayAll()) {
                                            EffectPlayer.showNumber(defender.getPosition(), damageColor, damage, 0, (byte)15);
                                        }
                                    }
                                } else {
                                    ItemSender.getInstance().showDamage(skillId, defender, damage, damageColor);
                                }

                                if((proc & 0x04) != 0) {

                                    // The record is fetched again on the next line and initialized
                                    // before it is played.
                                    ItemStats item = getRecordById(7056);
                                    getRecordById(7056).initialize();
                                    // The proc line is added only when showCharName is true.
                                    if(showCharName) {
                                        messageManager = MessageManager.getInstance();

                                        String itemName = item.getName();
                                        String message2 = itemName + ISFramework.getString(R.string.skill_bikkuri);
                                        messageManager.addMessage(10, 0, message2);
                                    }

                                    // Others' effects are only shown for party members or when everything is displayed
                                    if (myCharId != attackerId && PartyManager.getInstance().getPartyMembers().findMember(attackerId) == null && !CraftManager.getInstance().isDisplayAll()) {
                                        // This break also skips the chat line built below. For a
                                        // non-party attacker with display-all off, a proc hit of
                                        // this kind produces neither the effect nor the damage
                                        // text.
                                        break;
                                    }
                                    ActionDispatcher.getInstance().playSkillEffect(item, defender.getPosition(), defender.getPosition(), 0, 0.0F);
                                    AnimationManager.getInstance().play(item, 0);
                                }

                                if(showCharName && isCritical) {
                                    message.append(String.format(ISFramework.getString(R.string.format_native_me_critical_damage), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(showCharName && !isCritical) {
                                    message.append(String.format(ISFramework.getString(R.string.format_native_me_normal_damage), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(!showCharName && isCritical) {
                                    message.append(String.format(ISFramework.getString(R.string.format_native_other_critical_damage), partyMemberView.getName(), defender.getName(), Integer.valueOf(damage)));
                                }

                                if(!showCharName && !isCritical) {
                                    message.append(String.format(ISFramework.getString(R.string.format_native_other_normal_damage), partyMemberView.getName(), defender.getName(), Integer.valueOf(damage)));
                                }

                                // The chat line is added only for the player's own attacks and
                                // those of party members, and it is timed at 200.
                                if(myCharId == attackerId || isPartyMember) {                                    
                                    MessageManager.getInstance().addMessage(10, 0, message.toString(), 200);
                                }
                            }
                        }
                        break;

                    case 16:
                        readAttackResult(dataInputStream);
                        break;

                    case 17:
                        {
                            int ownerCharId = readInteger(dataInputStream);
                            int charId = readInteger(dataInputStream);
                            int monsterId = readInteger(dataInputStream);
                            int expEarned = readInteger(dataInputStream);
                            byte expType = readByte(dataInputStream);

                            StringBuilder monsterDataMessage = new StringBuilder();

                            // The monster line is added only when the kill belongs to the local
                            // character and a monster id is present. If the unit cannot be
                            // resolved, a fallback text is used.
                            if(charId == ItemSender.getInstance().getId() && monsterId != 0) {

                                Unit unit = ConnectionManager.getInstance().findMonster(monsterId);
                                if(unit == null) {
                                    unit = loadItemData(monsterId);
                                }

                                if(unit != null) {
                                    int speciesOrdinal = unit.getTypeId();
                                    // The species code packs two values. For example, 1203 gives
                                    // loadMonster(3, 12): the remainder by 100 comes first and the
                                    // quotient second.
                                    Formation monster = loadMonster(speciesOrdinal % 100, speciesOrdinal / 100);

                                    monsterDataMessage.append(String.format(ISFramework.getString(R.string.format_native_defeated), monster.name));
                                    messageManager = MessageManager.getInstance();
                                    // The character id is passed as the second argument here,
                                    // unlike the 0 used elsewhere.
                                    messageManager.addMessage(6, charId, monsterDataMessage.toString(), 500);
                                } else {
                                    monsterDataMessage.append(ISFramework.getString(R.string.format_native_defeated_enemy));
                                    messageManager = MessageManager.getInstance();
                                    messageManager.addMessage(6, charId, monsterDataMessage.toString(), 500);
                                }
                            }
                            // A positive exp amount always adds a line. Type 3 adds an empty
                            // suffix and no floating number.
                            if (expEarned > 0) {

                                String expTypeStr = "";
                                switch(expType) {
                                    case 0:
                                    default:
                                        break;
                                    case 1:
                                        expTypeStr = ISFramework.getString(R.string.quest);
                                        break;
                                    case 2:
                                        expTypeStr = ISFramework.getString(R.string.native_scenario);
                                        break;
                                    case 99:
                                        expTypeStr = ISFramework.getString(R.string.native_cheat);
                                        break;
                                    case 3:
                                        expTypeStr = "";
                                        break;
                                }

                                messageManager = MessageManager.getInstance();
                                messageManager.addMessage(10, 0, String.format(ISFramework.getString(R.string.format_native_receive_exp), Integer.valueOf(expEarned), expTypeStr), 500);

                                if (expType != 3) {
                                    EffectPlayer.showExp(ItemSender.getInstance().getPosition(), -3966, expEarned);
                                }
                            } else if (expType == 1 || expType == 2 || expType == 3) {

                                messageManager = MessageManager.getInstance();
                                messageManager.addMessage(8, 0, ISFramework.getString(R.string.native_receive_exp_lvmax), 500);
                            }

                            // The battle menu is reset before the monster is set. This runs even
                            // when monsterId is 0 and no line was shown.
                            BattleMenu.reset();
                            BattleMenu.setMonster(monsterId);

                            // The owner id, not charId, is passed on.
                            ItemSender.getInstance().updateStatus(ownerCharId);

                            // The schedule is refreshed after every record of this type.
                            ScheduleManager.getInstance().update();
                        }
                        break;

                    case 18:
                        // The mode flag decides which loader runs for this record.
                        if(GameFlags.skillExerciseMode != 0) {
                            loadSkillExerciseNew();
                        }
                        else {
                            loadSkillExercise();
                        }
                        break;

                    case 19:
                        // The short read here is passed on as the first argument of addMessage,
                        // not used as a string length.
                        length = readShort(dataInputStream);
                        String str = readString(dataInputStream);

                        MessageManager.getInstance().addMessage(length, 0, str);
                        break;

                    case 20:
                        {
                            int itemId = readInteger(dataInputStream);

                            ItemInfo item = loadItem(itemId);
                            if(item != null) {
                                NoticeQueue.getInstance().push(item.name);

                                // If the item name is null, the exception is logged here and does
                                // not abort the remaining records.
                                try {
                                    item.name.equals("\u672a\u5b9f\u88c5");
                                } catch (Exception ex) {
                                   ErrorLogger.log(ex, "ierrrare exception");
                                }
                            }
                        }
                        
                        break;

                    case 21:
                        {
                            length = readShort(dataInputStream);
                            String table = readString(dataInputStream);

                            String[] restArray;
                            int charId;

                            // The short read above selects how the text is parsed. Values other
                            // than 0, 1 and 3 are ignored, but their string has still been
                            // consumed, so the stream stays aligned.
                            switch(length) {
                            case 0:
                                // Expected text looks like "uuid_12/angle_90", which gives charId
                                // 12 and angle 90. Any parse or lookup exception is logged
                                // together with the raw text and does not stop the loop.
                                try {
                                    restArray = table.split("/");
                                    if(restArray.length > 1 && restArray[0].startsWith("uuid_") && restArray[1].startsWith("angle_")) {

                                        String[] uuidStrArray = restArray[0].split("_");
                                        charId = Integer.parseInt(uuidStrArray[1]);

                                        String[] angleStrArray = restArray[1].split("_");
                                        int angle = Integer.parseInt(angleStrArray[1]);

                                        Unit unit = ConnectionManager.getInstance().findMonster(charId);

                                        unit.getPose().angle = angle;
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e, "general :" + length + ", " + table);
                                }
                                break;

                            case 1:
                                // Expected text looks like "alpha_128/add_0/color_255". The add
                                // value is parsed but not kept, so a non-numeric value there still
                                // sends the whole record to the catch and none of the three
                                // setters run.
                                try {
                                    restArray = table.split("/");
                                    if(restArray.length > 1 && restArray[0].startsWith("alpha_") && restArray[1].startsWith("add_") && restArray[2].startsWith("color_")) {

                                        String[] alphaStrArray = restArray[0].split("_");
                                        int alpha = Integer.parseInt(alphaStrArray[1]);

                                        String[] addStrArray = restArray[1].split("_");
                                        Integer.parseInt(addStrArray[1]);

                                        String[] colorStrArray = restArray[2].split("_");
                                        int color = Integer.parseInt(colorStrArray[1]);

                                        CharacterManager.getInstance().setColor(color);
                                        CharacterManager.getInstance().setAlpha(alpha);
                                        // Color and alpha are set before the effect is applied.
                                        // The effect may read them.
                                        CharacterManager.getInstance().applyEffect(9266);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e, "general :" + length + ", " + table);
                                }
                                break;

                            case 3:
                                try {
                                    // Expected text looks like "5_7", which gives setValues(5, 7).
                                    // Any other number of parts leaves the values unchanged.
                                    restArray = table.split("_");
                                    if (restArray.length == 2) {

                                        int first = Integer.valueOf(restArray[0]);
                                        int second = Integer.valueOf(restArray[1]);

                                        CharacterManager.getInstance().setValues(first, second);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e, "general :" + length + ", " + table);
                                }
                                break;
                            }
                        }
                        break;

                    case 22:
                        {
                            int unitId = readInteger(dataInputStream);
                            short balloonType = readShort(dataInputStream);
                            int balloonValue = readInteger(dataInputStream);

                            String name;

                            Unit unit = ConnectionManager.getInstance().findMonster(unitId);
                            if(unit == null) {
                                unit = loadItemData(unitId);
                            }

                            if(unit != null) {

                                name = unit.getName();
                                // Only balloon type 1 is displayed. Other types are read and then
                                // ignored.
                                if(balloonType == 1) {
                                    String message = String.format(ISFramework.getString(R.string.format_native_bleed_damage), name, Integer.valueOf(balloonValue));
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    EffectPlayer.showNumber(unit.getPosition(), -7405568, balloonValue, 0, (byte)1);
                                }
                            }
                        }
                        break;

                    case 23:
                        {
                            int uuid = readInteger(dataInputStream);
                            int charId = ItemSender.getInstance().getId();

                            PartyMemberView partyMemberView = CraftManager.getInstance().findPlayer(uuid);
                            ListEntry partyMember = PartyManager.getInstance().getPartyMembers().findMember(uuid);

                            // The player and anyone with a view get the effect, and everyone else
                            // is ignored. The player plays it at their own position.
                            if(charId == uuid || partyMemberView != null) {
                                if(charId == uuid) {
                                    ActionDispatcher.getInstance().playAt(7027, 1, ItemSender.getInstance().getPosition(), EffectType.ATTACHED);

                                    String name = ItemSender.getInstance().getName();
                                    String message = name + ISFramework.getString(R.string.native_medicine_freeze);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    
                                } else if(partyMember != null) {
                                    ActionDispatcher.getInstance().playAt(7027, 1, partyMemberView.getPosition(), EffectType.ATTACHED);

                                    String name = partyMember.getName();
                                    String message = name + ISFramework.getString(R.string.native_medicine_freeze);
                                    MessageManager.getInstance().addMessage(10, 0, message);
                                    
                                } else {
                                    if(CraftManager.getInstance().isDisplayAll()) {
                                        ActionDispatcher.getInstance().playAt(7027, 1, partyMemberView.getPosition(), EffectType.ATTACHED);
                                    }
                                }
                            }
                        }
                    break;
                }
            }

            // The streams are closed only when the loop ends normally. An IOException skips the
            // rest of the batch and goes straight to the log.
            dataInputStream.close();
            byteArrayInputStream.close();

        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        // This runs after every batch while the mode is 0. That includes batches that already
        // called loadSkillExercise through type 18, so with mode 0 it can run twice in one call.
        if(GameFlags.skillExerciseMode == 0) {
            loadSkillExercise();
        }
   }



    public static void sendSeeds(int a, int b, int c) {
        int[] data = new int[3];
        data[0] = a;
        data[1] = b;
        data[2] = c;
        sendSeedsInfo(data);
        // The seed state is set after the request is handed over.
        SeedController.getInstance().setState((short) 1);
    }

    public static void sendPetFeed(int a, int b, int c, HashMap hashMap) {
        int[] data;
        if (hashMap == null) {
            data = new int[5];
            data[0] = b;
            data[1] = c;
            data[2] = a;
            // Without a map both counts are sent as zero.
            data[3] = 0;
            data[4] = 0;
        } else {
            // layout: b, c, a, key count, keys..., value count, values...
            int entryCount = hashMap.size();
            // The array holds five fixed slots plus one key and one value per entry. For example,
            // two entries give length 9: b, c, a, 2, k1, k2, 2, v1, v2.
            data = new int[5 + entryCount + entryCount];
            data[0] = b;
            data[1] = c;
            data[2] = a;
            data[3] = entryCount;
            int i = 4;
            for (Iterator it = hashMap.entrySet().iterator(); it.hasNext(); ++i) {
                data[i] = ((Integer) ((Map.Entry) it.next()).getKey()).intValue();
            }
            data[i] = entryCount;
            ++i;
            // Keys and values are taken from two passes over the same map, so position i in the
            // key block pairs with position i in the value block.
            for (Iterator it2 = hashMap.entrySet().iterator(); it2.hasNext(); ++i) {
                data[i] = ((Integer) ((Map.Entry) it2.next()).getValue()).intValue();
            }
        }
        SendPetFeed(data);
    }

    public static void requestProducts(int npcId, int shopId, TreeMap treeMap) {
        // The map must not be null. Only the values are sent, in ascending key order because the
        // map is a TreeMap. For example, two entries give length 5.
        int entryCount = treeMap.size();
        int[] data = new int[entryCount + 3];
        data[0] = npcId;
        data[1] = shopId;
        data[2] = entryCount;
        Iterator it = treeMap.entrySet().iterator();
        int i = 3;
        while (it.hasNext()) {
            data[i] = ((Integer) ((Map.Entry) it.next()).getValue()).intValue();
            ++i;
        }
        requestProductData(data);
    }

    public static void chat(int chatType, String message) {
        sendChat(chatType, message, 0);
    }

    /**
     * Three identical messages in a row still go out: the first sets the count to 0 and repeats
     * raise it to 1 and 2. The fourth and later are refused until a different message resets the
     * count.
     */
    public static void sendChat(int chatType, String message, int extra) {
        if (!ItemSender.getInstance().isChatUnrestricted()) {
            // counts how often the same message was sent in a row
            if (lastChatMessage.equals(message)) {
                ++chatRepeatCount;
            } else {
                chatRepeatCount = 0;
                lastChatMessage = message;
            }

            // A blocked account is refused every chat type. Without public chat only types 2 and
            // 12 are refused, which the switch below sends as shout and trade.
            if (FriendActions.getInstance().isChatBlocked()) {
                MessageManager messageManager = MessageManager.getInstance();
                messageManager.addMessage(8, 0, ISFramework.getString(R.string.This_account_blocked));
                return;
            } else if (!FriendActions.getInstance().isPublicChatAllowed()) {
                if (chatType == 2) {
                    MessageManager messageManager = MessageManager.getInstance();
                    messageManager.addMessage(8, 0, ISFramework.getString(R.string.This_account_blocked));
                    return;
                } else if (chatType == 12) {
                    MessageManager messageManager = MessageManager.getInstance();
                    messageManager.addMessage(8, 0, ISFramework.getString(R.string.This_account_blocked));
                    return;
                }
            }
        }
        // The chat state is updated even when the repeat limit then refuses the message.
        FriendActions.getInstance();
        FriendActions.updateChatState();
        if (chatRepeatCount < 3) {
            switch (chatType) {
                case 1:
                    chatSay(message);
                    return;
                case 2:
                    chatShout(message);
                    return;
                case 3:
                    chatTell(message, extra);
                    return;
                case 4:
                    chatParty(message);
                    return;
                case 5:
                    chatGuild(message);
                    return;
                case 12:
                    chatTrade(message);
                    return;
                case 18:
                    chatGroup(message);
                    return;
                // Unlisted chat types are dropped without any message.
                default:
                    return;
            }
        } else {
            MessageManager messageManager = MessageManager.getInstance();
            messageManager.addMessage(8, 0, String.format(ISFramework.getString(R.string.Token_over_three_message), new Object[]{3}));
        }
    }

    private static void parseItemList(StallData stallData, byte[] data) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byteArrayInputStream);
            // The record order must match the byte stream exactly. Every field is read for each
            // entry, even when a stackable item ignores most of them, so that the next entry
            // starts in the right place.
            stallData.defaultValue = readShort(dis);
            int n = dis.readInt();
            int i = 0;
            while (i < n) {
                short indexId = readShort(dis);
                int id = dis.readInt();
                int amount = dis.readInt();
                byte flag = dis.readByte();
                short count = readShort(dis);
                int[] options = new int[2];
                int j = 0;
                while (j < options.length) {
                    options[j] = dis.readInt();
                    ++j;
                }
                short refine = readShort(dis);
                short durability = readShort(dis);
                byte slotCount = dis.readByte();
                short quality = readShort(dis);
                StallItem stallItem = new StallItem(id, amount, flag, count);
                ItemInfo item = loadItem(id);
                stallItem.setName(item.name);
                stallItem.setRarity(item.rarity);
                stallItem.setType(item.type);
                stallItem.setSubType(item.subType);
                stallItem.setEquipSlot(item.equipSlot);
                stallItem.setPrice(item.price);
                stallItem.setMaxStack(item.maxStack);
                stallItem.setGrade(item.grade);
                // Stackable items take their count from the short that is also passed to the
                // constructor. Other items are single pieces that carry options, refine,
                // durability, slots and quality.
                if (!stallItem.isStackable()) {
                    stallItem.setOptions(options);
                    stallItem.setRefine(refine);
                    stallItem.setDurability(durability);
                    stallItem.setSlotCount(slotCount);
                    stallItem.setCount(1);
                    stallItem.setQuality(quality);
                } else {
                    stallItem.setCount(count);
                }
                if (stallItem.hasRefine()) {
                    stallItem.setRefine(refine);
                }
                // Each entry ends with one more int, passed to addEntry.
                stallData.addEntry(indexId, stallItem, dis.readInt());
                ++i;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void connectServer(String address, int port) {
        int shouldReconnect = 1;
        // The flag is 0 only when both address and port match the current server, and 1 otherwise.
        if (address.equals(FriendActions.getServerAddress()) && port == FriendActions.getServerPort()) {
            shouldReconnect = 0;
        }
        startConnectServer(address, port, shouldReconnect);
        FriendActions.setServer(address, port);
    }

    public static void sendIntData(int[] data) {
        // A single array is sent with no second array.
        calculateStatus(data, null);
    }

    public static void sendIntPair(int[] array1, int[] array2) {
        calculateStatus(array1, array2);
    }

    public static void prepareDownload(String[] fileList) {
        FriendActions.getInstance();
        int totalDownloadSize = FriendActions.getDownloadSize(fileList);
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Both factors are widened to long before multiplying. For example, 4096 bytes times
            // 1,000,000 blocks is 4,096,000,000, which overflows an int.
            long sdSize = ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
            if (sdSize < totalDownloadSize) {
                // free space by removing the downloaded bgm files
                File[] files = new File(AppContext.storagePath + "/bgm").listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        files[i].delete();
                    }
                }
                StatFs afterStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                long afterSize = ((long) afterStatFs.getBlockSize()) * ((long) afterStatFs.getAvailableBlocks());
                ErrorLogger.log(new Exception("dlSize = " + totalDownloadSize), "sdSize = " + sdSize + ", " + afterSize);
                // The threshold is in bytes, about 2 MB. The error is shown but preparation
                // continues.
                if (afterSize < 2000000) {
                    ISFramework.showError(ISFramework.getString(R.string.have_not_storage));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "sdSize Exception");
        }
        checkExternalFiles(fileList);
        // The notice appears only when the file check left files to download.
        if (getDownloadFileNum() > 0) {
            ISFramework.getInstance().runOnUiThread(new DownloadNoticeRunnable(totalDownloadSize));
        }
        DownloadTracker.setFileList(fileList);
    }

    /**
     * Returns true only when a player position was set. Null data, a map id of 0 or less, or a map
     * id that fails validation leave it false.
     */
    public static boolean parseLoginPoint(byte[] data) {
        boolean retval = false;
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                int mapID = dis.readInt();
                // Coordinates use fixed point with 8 fractional bits, so 2560 becomes 10.0.
                float x = dis.readInt() / 256.0f;
                float z = dis.readInt() / 256.0f;
                dis.close();
                bais.close();
                if (mapID <= 0) {
                    ErrorLogger.log(new Exception(), "LoginPoint:" + mapID + ":" + x + "," + z);
                } else if (!FriendActions.isValidMapId(mapID)) {
                    ErrorLogger.log(new Exception(), "LoginPoint:" + mapID + ":" + x + "," + z);
                } else {
                    // The map must be changed first because the terrain queries below read the
                    // current map from the cursor.
                    Cursor.getInstance().changeMap(mapID, 0);
                    // With at most one floor, a nearest point must exist or no position is set.
                    // With several floors the position is set without that check.
                    if (Cursor.getInstance().getTerrain().getFloorCount(x, z) <= 1) {
                        EffectType effectType = Cursor.getInstance().getTerrain().getNearestPoint(x, z);
                        if (effectType != null) {
                            EffectType effectType_data = new EffectType(effectType.x, Cursor.getInstance().getTerrain().getHeight(effectType.x, effectType.z), effectType.z);
                            ItemSender.getInstance().setPosition(effectType_data);
                            ErrorLogger.log(new Exception(), "revisedPoint:" + mapID + ":" + x + "," + z + "_" + effectType.x + "," + effectType.z);
                            retval = true;
                        } else {
                            ErrorLogger.log(new Exception(), "revisedFalse:" + mapID + ":" + x + "," + z);
                        }
                    } else {
                        EffectType effectType2 = new EffectType(x, Cursor.getInstance().getTerrain().getHeight(x, z), z);

                        ItemSender.getInstance().setPosition(effectType2);
                        retval = true;
                    }
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
        return retval;
    }

    public static void loadStallDialog() {
        StallData stallData = StallController.getInstance().getStallData();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getStallDialogData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            stallData.setTexts(readString(dataInputStream), readString(dataInputStream), readString(dataInputStream));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void loadGroupInfo() {
        int i = 0;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupInfoData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            GroupData groupData = new GroupData();
            groupData.id = dataInputStream.readInt();
            groupData.name = readString(dataInputStream);
            groupData.category = readShort(dataInputStream);
            groupData.maxMembers = readShort(dataInputStream);
            int readInt = dataInputStream.readInt();
            // The member count is stored truncated to a short, but the loop reads the full int
            // count of member records.
            groupData.memberCount = (short) readInt;
            while (i < readInt) {
                groupData.addMember(dataInputStream.readInt(), readString(dataInputStream), readShort(dataInputStream));
                i++;
            }
            // Compared before setGroup so that the join message, and the clearing of earlier
            // messages, happen only when the group id changes.
            if (PartyManager.getInstance().getGroup().id != groupData.id) {
                MessageManager.getInstance().getMessageList().clear();
                MessageManager messageManager = MessageManager.getInstance();
                messageManager.addMessage(7, 0, String.format(ISFramework.getString(R.string.group_activate_join), new Object[]{groupData.name}));
            }
            PartyManager.getInstance().setGroup(groupData);
            // Runs after setGroup so the master id comes from the new group. Members who are not
            // the master have the stored group chat password cleared.
            if (ItemSender.getInstance().getId() != PartyManager.getInstance().getGroupMasterId()) {
                SharedPreferences.Editor edit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                edit.putString("GROUP_CHAT_PASS", "");
                edit.commit();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void addGroupMembers() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupAddMemberData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < count; i++) {
                int memberId = dataInputStream.readInt();
                String name = readString(dataInputStream);
                group.addMember(memberId, name, readShort(dataInputStream));
                MessageManager messageManager = MessageManager.getInstance();
                // Every added member is announced separately.
                messageManager.addMessage(7, 0, String.format(ISFramework.getString(R.string.group_add_member), new Object[]{name}));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void removeGroupMembers() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupEraseMemberData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < count; i++) {
                group.removeMember(dataInputStream.readInt());
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static native void addBuyItem(int p0, int p1);

    public static native void addSellItem(int p0, int p1);

    public static void changeGroupMaster() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupChangeMasterData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < count; i++) {
                int masterId = dataInputStream.readInt();
                // Checked before setMasterId, so the password is cleared when this player was
                // master before the change.
                if (group.getMasterId() == ItemSender.getInstance().getId()) {
                    SharedPreferences.Editor edit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                    edit.putString("GROUP_CHAT_PASS", "");
                    edit.commit();
                }
                group.setMasterId(masterId);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void loadGroupRequest() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupRequestData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int introducerId = dataInputStream.readInt();
            String introducerName = readString(dataInputStream);
            int groupId = dataInputStream.readInt();
            String groupName = readString(dataInputStream);
            // Dialog type 5 is used for group invitations.
            FriendActions.getInstance().showRequestDialog(5, groupId, introducerId, introducerName, groupName);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static short readShort(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static void showGroupNotJoin() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupRespondNotJoinData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // The leading int is read only to skip it.
            dataInputStream.readInt();
            String name = readString(dataInputStream);
            MessageManager messageManager = MessageManager.getInstance();
            messageManager.addMessage(8, 0, String.format(ISFramework.getString(R.string.group_not_activate_join), new Object[]{name}));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void loadDebugStatus() {
        // Cleared before reading, so a failed read leaves the status empty or only partly filled.
        CharacterManager.getInstance().getDebugStatus().clear();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(GetDebugStatusData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = dataInputStream.readInt();
            for (int i = 0; i < count; i++) {
                int index = dataInputStream.readInt();
                int value = dataInputStream.readInt();
                CharacterManager.getInstance().getDebugStatus().setValue(index, value);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void applySkillChange() {
        // Only bit 0 of the flag triggers the message, sound and skill.
        if ((GetSkillChangeFlagFromNative() & 1) != 0) {
            MessageManager messageManager = MessageManager.getInstance();
            messageManager.addMessage(8, 0, ISFramework.getString(R.string.skill_change_woman_yakumono_on));
            CharacterManager.getInstance().getPlayerState().addEffect((byte) 2, 64, (byte) 10);
            ItemStats skill = loadSkill(3002, false);
            ItemSender player = ItemSender.getInstance();
            ActionDispatcher.getInstance().playSkillEffect(skill, player.getPosition(), player.getPosition(), player.getId(), 0.0f);
        }
    }

    private static void loadSkillExercise() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getSkillExercise());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // The stream holds a count of command lists. Each list has a short, byte and int
            // header followed by a count of commands, and each command is a byte and two ints. A
            // count of zero or less reads nothing.
            for(int i = dataInputStream.readInt(); i > 0; --i)
            {
                CommandList commandList = new CommandList(dataInputStream.readShort(), dataInputStream.readByte(), dataInputStream.readInt());
                for(int j = dataInputStream.readInt(); j > 0; --j)
                    commandList.addCommand(dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readInt());

                ActionNotifier.getInstance().handlePacket(commandList);
            }

            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch(IOException ioexception)
        {
            ErrorLogger.log(ioexception);
            ioexception.printStackTrace();
        }
    }

    /**
     * Reads one command list with the same layout as loadSkillExercise. No data means nothing is
     * dispatched.
     */
    private static void loadSkillExerciseNew()
    {
        try
        {
            byte[] data = getSkillExerciseNew();
            if(data != null)
            {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                CommandList commandList = new CommandList(dataInputStream.readShort(), dataInputStream.readByte(), dataInputStream.readInt());
                for(int i = dataInputStream.readInt(); i > 0; i--)
                {
                    commandList.addCommand(dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readInt());
                }

                ActionNotifier.getInstance().handlePacket(commandList);
                dataInputStream.close();
                byteArrayInputStream.close();
            }
        }
        catch(IOException e)
        {
        	ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public static native void areaChange(int p0, int p1, int p2);

    /**
     * Never returns null. When the native side returns no bytes, the mail keeps its default field
     * values.
     */
    public static MailData loadMail(int mailId, String reasonParam) {
        MailData mail = new MailData();

        try {
            byte[] bytes = getMialBody(mailId, reasonParam);
            if (bytes != null) {
                ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
                DataInputStream dataInput = new DataInputStream(bai);
                mail.id = dataInput.readInt();
                mail.title = readString(dataInput);
                mail.sender = readString(dataInput);
                mail.receiver = readString(dataInput);
                mail.body = readString(dataInput);
                // Category and status come as ints and keep only their low 8 bits as a signed
                // byte. For example, 200 becomes -56, which fails the range check below and marks
                // the mail as a data error.
                mail.category = (byte) (dataInput.readInt() & 255);
                mail.status = (byte) (dataInput.readInt() & 255);
                mail.itemId = dataInput.readInt();
                if (mail.category < 0 || mail.category >= 14) {
                    mail.category = 0;
                    mail.title = "DATA ERROR";
                    mail.body = "DATA ERROR";
                }
            }

        } catch (IOException ioException) {
            ErrorLogger.log(ioException);
            ioException.printStackTrace();
        }

        return mail;
    }

    /**
     * Returns null when there is no data or reading fails.
     */
    public static Formation loadDbScriptObject(int id, int type) {
        Formation formation = null;
        try {
            byte[] byteArray = getDBScriptObject(id, type);
            if (byteArray != null) {
                ByteArrayInputStream input = new ByteArrayInputStream(byteArray);
                DataInputStream dataInput = new DataInputStream(input);
                formation = readFormation(dataInput);
                dataInput.close();
                input.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.log(exception);
        }
        return formation;
    }

    /**
     * Returns null when no bytes exist. Otherwise the result is whatever findMonster holds for
     * monsterId, even after a read error.
     */
    private static Unit loadMonster(int monsterId, boolean isMonsterLoad) {
        try {
            byte[] byteArray = getMonster(monsterId);
            if (byteArray == null) {
                return null;
            }
            ByteArrayInputStream input = new ByteArrayInputStream(byteArray);
            DataInputStream dataInput = new DataInputStream(input);
            final int targetId = dataInput.readInt();
            final int type = dataInput.readInt();
            final int level = dataInput.readInt();
            final short moveTime = readShort(dataInput);
            final int mapID = dataInput.readInt();
            final int areaID = dataInput.readInt();
            final int mapX = dataInput.readInt();
            final int mapY = dataInput.readInt();
            Unit unit = ConnectionManager.getInstance().createMonster(type, level, mapX, mapY, targetId);
            if (isMonsterLoad && unit != null) {
                unit.setPosition(new EffectType(mapID, Cursor.getInstance().getTerrain().getHeight(mapID, areaID), areaID));
                // The third argument is the short scaled by 100, so 3 becomes 300.
                unit.moveTo(mapX, mapY, moveTime * 100);
            }
            dataInput.close();
            input.close();
        } catch (IOException ioException) {
            ErrorLogger.log(ioException);
        }
        return ConnectionManager.getInstance().findMonster(monsterId);
    }

    // Bridge to the native layer: reads binary game tables returned by native calls
    // (vicinity, monster, item, mission, equipment, recipe and area data) and declares native calls
    // for blacklists, chat, equipment, storage and avatars.
    /**
     * Nonzero enables loadIslandItem; while it is 0 that method always returns null.
     */
    private static int islandFlag = 0;
    
    public static native int blacklistAdd(int id, String name);
    public static native void blacklistErase(int id);
    public static native void blacklistList();
    public static native void calcTmpStatus(int[] baseStats, int[] partyBonus, int mapId, int[] tmpStats);
    public static native void calsStatusWithItemUUID(int[] baseStats, int[] partyBonus, int mapId);
    public static native void changeLoginState(int state);
    
    public static native void changeStorageName(int id, String name);
    public static native void characterSelectRequest(int id);
    public static native void chatGroup(String msg);
    
    public static native void chatGuild(String msg);
    public static native void chatParty(String msg);
    public static native void chatSay(String msg);
    public static native void chatShout(String msg);
    public static native void chatTell(String tr, int id);
    public static native void chatTrade(String msg);
    private static native int checkExternalFiles(String[] file);
    public static native int checkHttpState();
    public static native int checkIslandChargeItem(int itemId);
    public static native int checkMiniMailStatus();
    public static native int checkResourceVersion();
    public static native int checkServerStatus(); 
    public static native int checkStorageStatus();
    public static native void clearCramItemList();
    public static native int clientDataBinChecknet();
    public static native void clientDataBinInitialize();
    public static native void clientDataBinLoad();
    public static native void clientDataBinSave();
    public static native void closeConnectServer();
    public static native void continuousEmotion(int param);
    public static native void createAvatar(String name, int headStyle, int eyeStyle, int hairStyle,
            short itemHead, short itemBody, short itemFoot, short itemWeaponRight,
            short itemWeaponLeft, short itemGlove);
    
    public static native void crystaAttach(int itemId1, int itemId2, int slotIndex);
    public static native int crystaCheck();
    public static native void crystaExtract(int itemId1, int itemId2, int slotIndex);
    public static native void customerLoginRequestChina(String loginId, String password, int age, char daySign);
    
    public static native void deleteAvatar(int param);
    
    public static native void deleteMiniMail(int mailId, String param);
    
    public static native void editStall(short slotNo, int itemId, int itemNo, int price);
    public static native void emotion(int param);
    public static native void equipChange(int itemId1, int itemId2, int itemId3, int itemId4,
            int itemId5, int itemId6, int itemId7, int itemId8);
    public static native void eventStart(int type, int id, byte[] data, int size);
    
    /**
     * Replaces the vicinity set with the latest native snapshot. Each record is id (int), craftId
     * (short), x and y (int each), direction, action and hp (unsigned byte each), an optional int
     * hp, and currentPoint (short).
     */
    public static void updateVicinagePositions() {
        try {
            Vector vicinageIds = new Vector();
            CraftManager craftManager = CraftManager.getInstance();
            
            byte[] data = getVicinagePosition();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            
            // The record count comes first. Every record must be read in full so the next one
            // starts at the right offset.
            int length = dataInputStream.readInt();
            
            for (int i = 0; i < length; i++) {
                int id = dataInputStream.readInt();
                short craftId = dataInputStream.readShort();
                // Coordinates arrive in 1/256 units: a raw 1000 gives 3.90625.
                float x = dataInputStream.readInt() / 256.0f;
                float y = dataInputStream.readInt() / 256.0f;
                
                // Masking with 0xFF reads these bytes as unsigned, 0 to 255, instead of -128 to
                // 127.
                int direction = dataInputStream.readByte() & 0xFF;
                int action = dataInputStream.readByte() & 0xFF;
                int hp = dataInputStream.readByte() & 0xFF;
                
                // high bit set: the full value follows as an int
                if ((hp & 128) != 0) {
                    hp = dataInputStream.readInt() & 0xFFFFFFFF;
                }
                
                short currentPoint = dataInputStream.readShort();
                
                vicinageIds.add(Integer.valueOf(id));
                craftManager.addVicinagePosition(id, craftId, x, y, direction, action, hp, currentPoint);
            }
            
            dataInputStream.close();
            byteArrayInputStream.close();
            
            // Drops map entries whose id is missing from this snapshot. Removing through the
            // iterator avoids a ConcurrentModificationException while walking the key set.
            Iterator iterator = CraftManager.getInstance().getCharacters().keySet().iterator();
            
            while (iterator.hasNext()) {
                int key = ((Integer) iterator.next()).intValue();
                boolean exists = false;
                
                for (int i = 0; i < vicinageIds.size(); i++) {
                    if (key == ((Integer) vicinageIds.get(i)).intValue()) {
                        exists = true;
                    }
                }
                
                if (!exists) {
                    iterator.remove();
                }
            }
            
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * Does nothing when the native call returns null. The first int goes to setAttackCount and the
     * second is the number of records that follow, so the two may differ.
     */
    public static void loadMonsterAttack(int monsterId) {
        try {
            byte[] data = getDBMonsterAttack(monsterId);
            
            if (data != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(inputStream);
                
                ConnectionManager manager = ConnectionManager.getInstance();
                manager.setAttackCount(dataInput.readInt());
                
                int count = dataInput.readInt();
                
                // Each record is 15 ints read in field order. Attacks added before a read failure
                // stay in the manager.
                for (int i = 0; i < count; i++) {
                    MonsterAttack attack = new MonsterAttack();
                    
                    attack.attackId = dataInput.readInt();
                    attack.monsterId = dataInput.readInt();
                    attack.damage = dataInput.readInt();
                    attack.hitRate = dataInput.readInt();
                    attack.criticalRate = dataInput.readInt();
                    attack.element = dataInput.readInt();
                    attack.range = dataInput.readInt();
                    attack.speed = dataInput.readInt();
                    attack.delay = dataInput.readInt();
                    attack.effect = dataInput.readInt();
                    attack.duration = dataInput.readInt();
                    attack.power = dataInput.readInt();
                    attack.target = dataInput.readInt();
                    attack.cost = dataInput.readInt();
                    attack.extra = dataInput.readInt();
                    
                    manager.addAttack(attack);
                }
                
                dataInput.close();
                inputStream.close();
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * The arguments are not read; credentials come from CurrentScene.
     */
    public static void requestChinaLogin(String userName, String password) {
        customerLoginRequestChina(CurrentScene.getLoginId(), CurrentScene.getPassword(), 0, '1');
    }
    
    /**
     * Falls back to item 4001 when the first equipped item is not in the inventory.
     */
    private static void calculateStatus(int[] partyBonus, int[] tmpStats) {
        ItemSender itemSender = ItemSender.getInstance();
        Inventory inventory = Inventory.getInstance();
        
        int[] equipParam = {
                itemSender.getEquipItem1(), itemSender.getEquipItem2(),
                itemSender.getEquipItem3(), itemSender.getEquipItem4()
        };
        
        StallItem mainHand = inventory.findItem(itemSender.getEquipItem1());
        
        if (mainHand == null) {
            mainHand = new StallItem(loadItem(4001));
        }
        
        int mapId = mainHand.getAttribute();
        
        // Copies only rank bits 16384, 32768 and 65536 into mapId, and only for an unlocked item.
        // Example: attribute 3 with rank 16384 gives 16387.
        if (!mainHand.isLocked()) {
            if ((mainHand.getRank() & 16384) != 0) {
                mapId |= 16384;
            }
            
            if ((mainHand.getRank() & 32768) != 0) {
                mapId |= 32768;
            }
            
            if ((mainHand.getRank() & 65536) != 0) {
                mapId |= 65536;
            }
        }
        
        // A null tmpStats selects calsStatusWithItemUUID. Otherwise tmpStats is handed to
        // calcTmpStatus.
        if (tmpStats == null) {
            calsStatusWithItemUUID(equipParam, partyBonus, mapId);
        } else {
            calcTmpStatus(equipParam, partyBonus, mapId, tmpStats);
        }    
    }
    
    public static int readInteger(DataInputStream inputStream) throws IOException {
        return inputStream.readInt();
    }

    /**
     * Never returns null. A read failure returns the recipes parsed so far, and a null buffer
     * gives an empty list.
     */
    public static Vector loadProductRecipes(int mapId, int craftSubType) {
        Vector productRecipes = new Vector();
        
        try {
            byte[] recipeData = getProductRecipeData(mapId, craftSubType);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recipeData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            
            int count = dataInput.readInt();
            
            for (int i = 0; i < count; i++) {
                int recipeId = dataInput.readInt();
                // The name is read even for excluded recipes so the stream stays aligned with the
                // next record.
                String recipeName = readString(dataInput);
                
                if (!FriendActions.isExcluded(recipeId)) {
                    ProductRecipe recipe = new ProductRecipe(recipeId, recipeName);
                    productRecipes.add(recipe);
                }
            }
            
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        
        return productRecipes;
    }
    
    /**
     * Records for players who are neither the current user nor a known party member are still read
     * in full and then dropped.
     */
    public static void loadPlayerFigure() {
        // This stays -1 until the first record begins, so an early failure is logged without an
        // id. A later failure is logged with the id of the record being read.
        int playerId = -1;
        
        try {
            byte[] figureData = getPlayerFigure();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(figureData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            
            int playerCount = dataInput.readInt();
            
            for (int i = 0; i < playerCount; i++) {
                playerId = dataInput.readInt();
                String name = readString(dataInput);
                int hp = dataInput.readInt();
                int mp = dataInput.readInt();
                int str = dataInput.readInt();
                int dex = dataInput.readInt();
                short level = dataInput.readShort();
                short job = dataInput.readShort();
                short direction = dataInput.readShort();
                short action = dataInput.readShort();
                int hasMap = dataInput.readInt();
                int mapId = dataInput.readInt();
                short currentPoint = dataInput.readShort();
                
                ItemSender currentPlayer = ItemSender.getInstance();
                
                // The value set is hasMap, and it is applied only when mapId is nonzero.
                if (currentPlayer.getId() == playerId) {
                    currentPlayer.setName(name);
                    currentPlayer.setPosition(level, job);
                    currentPlayer.setDirection(currentPoint);
                    
                    if (mapId != 0) {
                        currentPlayer.setMapId(hasMap);
                    }
                } else {
                    PartyMemberView member = CraftManager.getInstance().findPlayer(playerId);
                    
                    if (member != null) {
                        member.setName(name);
                        member.setJob(action);
                        member.setLevel(direction);
                        member.setRank(direction + 1);
                        member.setStats(hp, mp, str, dex);
                        member.setPosition(level, job);
                        member.setMp(currentPoint);
                        member.setOnline(true);
                        
                        if (mapId != 0) {
                            member.setMapId(hasMap);
                        }
                    }
                }
            }
            
            dataInput.close();
            inputStream.close();
            
        } catch (IOException ex) {
            if (playerId != - 1) {
                ErrorLogger.log(ex, "roar " + playerId);
            } else {
                ErrorLogger.log(ex);
            }
        }
    }
    
    public static void setIslandFlag(int islandFlag1) {
        islandFlag = islandFlag1;
    }
    
    /**
     * Returns an empty string when the native call or the read fails.
     */
    public static String fetchGalneniaToken(String password, String md5Password) {
        String galneniaToken = "";
        
        try {
            byte[] tokenData = getGalneniaToken(password, md5Password);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(tokenData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            return readString(dataInput);
            
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            ex.printStackTrace();
        }
        
        return galneniaToken;
    }
    
    /**
     * Returns null when the native call returns null or any field fails to read. The field order
     * must match the native layout exactly.
     */
    public static ItemInfo loadItem(int itemId) {
        ItemInfo itemInfo = null;
        
        try {
            byte[] itemData = getDBItem(itemId);
            
            if (itemData != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(itemData);
                DataInputStream dataInput = new DataInputStream(inputStream);
                ItemInfo info = new ItemInfo();
                
                info.itemId = dataInput.readInt();
                info.name = readString(dataInput);
                info.type = dataInput.readInt();
                info.price = dataInput.readInt();
                info.weight = dataInput.readInt();
                info.power = dataInput.readInt();
                info.defense = dataInput.readInt();
                info.speed = dataInput.readInt();
                info.hp = dataInput.readInt();
                info.mp = dataInput.readInt();
                info.rank = dataInput.readInt();
                info.unlockLevel = dataInput.readInt();
                info.grade = dataInput.readInt();
                
                info.description = readString(dataInput);
                
                dataInput.close();
                inputStream.close();
                
                itemInfo = info;
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(ex);
        }
        
        return itemInfo;
    }
    
    /**
     * Returns null on an IOException, so missions already parsed are discarded rather than
     * returned in part.
     */
    public static MissionList loadMissionData() {
        MissionList missionList = null;
        
        try {
            byte[] missionData = getMissionData();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(missionData);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            
            int count = dataInputStream.readInt();
            missionList = new MissionList();
            
            for (int i = 0; i < count; i++) {
                int missionId = dataInputStream.readInt();
                String title = readString(dataInputStream);
                String npcName = readString(dataInputStream);
                String description = readString(dataInputStream);
                
                // Every mission carries exactly 10 reward shorts before the variable-length reward
                // and requirement lists.
                short[] rewards = new short[10];
                
                for (int j = 0; j < rewards.length; j++) {
                    rewards[j] = dataInputStream.readShort();
                }
                
                Renderer editor = new Renderer(missionId, title, npcName, description, rewards);
                
                int rewardItemCount = dataInputStream.readInt();
                
                for (int j = 0; j < rewardItemCount; j++) {
                    String itemName = readString(dataInputStream);
                    int itemId = dataInputStream.readInt();
                    short itemCount = dataInputStream.readShort();
                    
                    editor.addRewardItem(itemName, itemId, itemCount);
                }
                
                int requirementCount = dataInputStream.readInt();
                
                for (int j = 0; j < requirementCount; j++) {
                    String itemName = readString(dataInputStream);
                    short required = dataInputStream.readShort();
                    short current = dataInputStream.readShort();
                    
                    editor.addRequirement(itemName, required, current);
                }
                
                missionList.addMission(editor);
            }
            
            dataInputStream.close();
            byteArrayInputStream.close();
            
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            missionList = null;
        }
        
        return missionList;
    }
    
    /**
     * Reads an int byte length followed by that many UTF-8 bytes. A length of zero or less yields
     * "" and consumes nothing more.
     */
    public static String readString(DataInputStream inputStream) throws IOException {
        int length = inputStream.readInt();
        String result;
        
        if (length <= 0) {
            result = "";
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The buffer is capped at 8192 bytes, so a large declared length is not allocated up
            // front. A length of 20000 is read as 8192, 8192 and 3616.
            byte[] chunk = new byte[Math.min(length, 8192)];
            int remaining = length;
            
            while (remaining > 0) {
                int count = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
                
                // Reaching end of stream stops the read without an exception, and the string holds
                // only the bytes that arrived.
                if (count < 0) {
                    break;
                }
                
                buffer.write(chunk, 0, count);
                remaining -= count;
            }
            
            result = new String(buffer.toByteArray(), "utf8");
        }
        
        return result;
    }
    
    /**
     * Ids must be strictly between 50000 and 70050, so 50000 and 70050 themselves return null. The
     * record layout is the same as in loadItem.
     */
    public static ItemInfo loadIslandItem(int itemId) {
        ItemInfo islandItem = null;
        
        if (itemId > 50000 && itemId < 70050) {
            try {
                if (islandFlag != 0) {
                    byte[] islandItemData = getDBIslandItem(itemId);
                    
                    if (islandItemData != null) {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(islandItemData);
                        DataInputStream dataInputStream = new DataInputStream(inputStream);
                        ItemInfo info = new ItemInfo();
                        
                        info.itemId = dataInputStream.readInt();
                        info.name = readString(dataInputStream);
                        info.type = dataInputStream.readInt();
                        info.price = dataInputStream.readInt();
                        info.weight = dataInputStream.readInt();
                        info.power = dataInputStream.readInt();
                        info.defense = dataInputStream.readInt();
                        info.speed = dataInputStream.readInt();
                        info.hp = dataInputStream.readInt();
                        info.mp = dataInputStream.readInt();
                        info.rank = dataInputStream.readInt();
                        info.unlockLevel = dataInputStream.readInt();
                        info.grade = dataInputStream.readInt();
                        
                        info.description = readString(dataInputStream);
                        
                        dataInputStream.close();
                        inputStream.close();
                        
                        islandItem = info;
                    }
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "island item id = " + itemId);
            }
            
        }
        
        return islandItem;
    }
    
    /**
     * The list position decides the slot: 0 is head through 7 is foot. Entries past index 7 are
     * read and ignored, and a shorter list leaves the remaining slots unchanged.
     */
    public static void loadEquipList() {
        try {
            byte[] equipData = getEquipList();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(equipData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            
            ItemSender currentPlayer = ItemSender.getInstance();
            int count = dataInput.readInt();
            
            for (int i = 0; i < count; i++) {
                int itemId = dataInput.readInt();
                
                switch (i) {
                    case 0:
                        currentPlayer.setHeadEquip(itemId);
                        break;
                    case 1:
                        currentPlayer.setBodyEquip(itemId);
                        break;
                    case 2:
                        currentPlayer.setLegEquip(itemId);
                        break;
                    case 3:
                        currentPlayer.setWeaponEquip(itemId);
                        break;
                    case 4:
                        currentPlayer.setShieldEquip(itemId);
                        break;
                    case 5:
                        currentPlayer.setAccessoryEquip(itemId);
                        break;
                    case 6:
                        currentPlayer.setHandEquip(itemId);
                        break;
                    case 7:
                        currentPlayer.setFootEquip(itemId);
                        break;
                    default:
                        break;
                }
            }
            
            dataInput.close();
            inputStream.close();
            
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * Every field is read whether or not it is used, so the stream position stays correct for the
     * caller.
     */
    private static void receiveItemMessage(DataInputStream dataInputStream) throws IOException {
        int source = dataInputStream.readByte() & 0xFF;
        int itemId = dataInputStream.readInt();
        int itemNumber = dataInputStream.readInt();
        byte slotType = dataInputStream.readByte();
        short itemKind = dataInputStream.readShort();
        int[] options = new int[2];
        
        for (int i = 0; i < options.length; i++) {
            options[i] = dataInputStream.readInt();
        }
        
        short durability = dataInputStream.readShort();
        short quantity = dataInputStream.readShort();
        byte flags = dataInputStream.readByte();
        StallItem stallItem = new StallItem(itemId, itemNumber, slotType, itemKind);

        // Options, durability, quantity and flags are applied only to items that are not basic.
        if (!stallItem.isStackable()) {
            stallItem.setOptions(options);
            stallItem.setDurability(durability);
            stallItem.setQuantity(quantity);
            stallItem.setFlags(flags);
        }

        StallItem inventoryItem = Inventory.getInstance().findItem(stallItem.getItemId());

        // Messages are produced only when the item id is already in the inventory.
        if (inventoryItem != null) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean typeA = false;
            boolean typeB = false;
            boolean typeC = false;
            int channel = -1;
            int equipped;
            
            // Slot types are checked in order A, B, C and the first match wins. If none matches,
            // an empty text is still posted on the channel.
            if (inventoryItem.isSlotTypeA()) {
                typeA = true;
            } else if (inventoryItem.isSlotTypeB()) {
                typeB = true;
            } else if (inventoryItem.isSlotTypeC()) {
                typeC = true;
            }
            
            // Source 0 marks the item as equipped and posts to channel 11. Any other source posts
            // to channel 8.
            if (source == 0) {
                ItemSender.getInstance().setEquipItem(stallItem.getItemId());
                channel = 11;
                equipped = 1;
            } else {
                channel = 8;
                equipped = 0;
            }
            
            if (typeA) {
                if (equipped != 0) {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_weapon_success));
                } else {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_weapon_failed));
                }
            }
            
            if (typeB) {
                if (equipped != 0) {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_armor_success));
                } else {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_armor_failed));
                } 
            }
            
            if (typeC) {
                if (equipped != 0) {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_additional_gear_success));
                } else {
                    stringBuilder.append(ISFramework.getString(R.string.format_native_upgrade_additional_gear_failed));
                }
            }
            
            MessageManager.getInstance().addMessage(channel, 0, stringBuilder.toString());
            String message = String.format(ISFramework.getString(R.string.format_native_get), "<" + inventoryItem.getName() + ">");
            MessageManager.getInstance().addMessage(11, 0, message);
        }
    }
    
    /**
     * Returns null when the native call returns null, and "" when reading fails, so a caller can
     * tell missing data from a read failure.
     */
    public static String loadAreaName(int areaId) {
        String areaName = "";
        
        try {
            byte[] areaData = GetDBAreaName(areaId);
            
            if (areaData == null) {
                areaName = null;
            } else {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(areaData);
                DataInputStream dataInput = new DataInputStream(inputStream);
                areaName = readString(dataInput);
                dataInput.close();
                inputStream.close();
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.log(ex);
        }
        
        return areaName;
    }
    
    /**
     * Each record is id then x1, y1, x2, y2, but the id is passed last to addMonsterPosition.
     */
    public static void loadMonsterPositions() {
        try {
            byte[] positionData = getMonsterPosition();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(positionData);
            DataInputStream dataInput = new DataInputStream(inputStream);
            
            int count = dataInput.readInt();
            
            for (int i = 0; i < count; i++) {
                int id = dataInput.readInt();
                int x1 = dataInput.readInt();
                int y1 = dataInput.readInt();
                int x2 = dataInput.readInt();
                int y2 = dataInput.readInt();
                
                ConnectionManager.getInstance().addMonsterPosition(x1, y1, x2, y2, id);
            }
            
            dataInput.close();
            inputStream.close();
            
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }

    // Reads attack results and monster updates from the data delivered by the native layer,
    // and declares the native calls into the game library.

	/**
	 * Reads one attack result: attacker id, magic type and a count of defenders, each showing
	 * damage, miss or guard feedback and queuing log lines.
	 */
	private static void readAttackResult(DataInputStream inputStream)
			throws IOException {
		int playerID = ItemSender.getInstance().getId();
		MapList groupList = PartyManager.getInstance().getPartyMembers();
		int attackerID = inputStream.readInt();
		// Read as unsigned, so magicType ranges from 0 to 255.
		int magicType = inputStream.readByte() & 0xFF;
		int currPlayerDamage = 200;

		// If the attacker is neither a known attacker nor loadable, the defender records are still
		// consumed but nothing is displayed.
		Unit unit = ConnectionManager.getInstance().findMonster(attackerID);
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
						damageMsgs.insertElementAt(String.format(ISFramework
								.getString(R.string.make_after_image), new Object[] { unit
								.getName() }), 0);
					}
				}
			}
			StringBuilder messageLog = new StringBuilder();
			PartyMemberView recipientMember = CraftManager.getInstance()
					.findPlayer(defenderID);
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
								EffectPlayer.showText(recipientMember.getPosition(),
										-8388480, "MISS",
										(byte) 1);
							} else {
								EffectPlayer.showText(recipientMember.getPosition(),
										-65536,
										"MISS",
										(byte) 2);
							}
						}

						else if (CraftManager.getInstance().isDisplayAll()) {
							EffectPlayer.showText(recipientMember.getPosition(),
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
							damageMsgs
									.add(ISFramework
											.getString(R.string.stand_ka));
						} else if ((resultFlags & 16) != 0) {
							ActionDispatcher.getInstance().notifyGuard(defenderID,
									currPlayerDamage);
						}
						// Flag 64 selects the alternate colour for the player's MISS text.
						if ((resultFlags & 64) != 0) {
							EffectPlayer.showText(ItemSender.getInstance().getPosition(),
									-8388480,
									"MISS", (byte) 1);
						} else {
							EffectPlayer.showText(ItemSender.getInstance().getPosition(),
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
										.playEffectAt(
												effect.getRank(),
												effect.getMp(),
												1,
												recipientMember.getPosition(),
												recipientMember.getPosition(),
												recipientMember.getTransform().getAngle(),
												0f, -1f);
								AnimationManager.getInstance().play(effect, 0);
							}
							EffectPlayer.showNumber(recipientMember.getPosition(),
									-65536, damage, currPlayerDamage,
									(byte) 2);
						} else if (CraftManager.getInstance().isDisplayAll()) {
							EffectPlayer.showNumber(recipientMember.getPosition(),
									-65536, damage, currPlayerDamage,
									(byte) 15);
						}
					} else {
						if ((resultFlags & 8) != 0) {
							damageMsgs.add(ISFramework
									.getString(R.string.chakra_rime_player));
							ItemStats effect = loadSkill(7043, false);
							effect.setUnlockLevel(1);
							ActionDispatcher
									.getInstance()
									.playEffectAt(
											effect.getRank(),
											effect.getMp(),
											1,
											ItemSender.getInstance().getPosition(),
											ItemSender.getInstance()
													.getPosition(),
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
							String recieveddam = String.format(ISFramework
									.getString(R.string.skill_recieved_dam));

							MessageManager messages = MessageManager.getInstance();
							messages.addMessage(8, 0, recieveddam + ISFramework
									.getString(R.string.ni));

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
							EffectPlayer.showText(ItemSender.getInstance().getPosition(),
									-32768, "MISS", (byte) 1);
						}
						EffectPlayer.showNumber(ItemSender.getInstance().getPosition(),
								-65536, damage, currPlayerDamage,
								(byte) 1);
					}
					// Exactly one of the four formats below is appended. The crit flag picks the
					// wording, and isMultiAttack picks the second-person form or the form with the
					// hit character's name.
					if (isMultiAttack && hasCrit) {
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_critical_attack_damage_hit_with_you),
												new Object[] { unit
														.getName(), new Integer(damage) }));
					}

					if (isMultiAttack && !hasCrit) {
						messageLog
								.append(String
										.format(
												ISFramework
														.getString(R.string.enemy_attack_damage_hit_with_you),
												new Object[] { unit
														.getName(), new Integer(damage) }));
					}
					if (!isMultiAttack && hasCrit) {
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
			MessageManager.getInstance().addMessage(10, 0,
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

	/** A script object of the database: its id, the model the field shows for it, and its name. */
	private static Formation readFormation(DataInputStream inputStream) throws IOException {
		Formation object = new Formation();
		object.id = inputStream.readInt();
		object.modelId = inputStream.readInt();
		object.name = readString(inputStream);
		return object;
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
			int groupId = PartyManager.getInstance().getGroup().id;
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
				Unit oldUnit = monsterManager.findMonster(oldId);
				Unit newUnit = monsterManager.findMonster(newId);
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
							.findMonster(oldId);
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
				Unit statusUnit = monsterManager.findMonster(monsterId);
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
				Unit movingUnit = monsterManager.findMonster(monsterId);
				if (movingUnit == null) {
					movingUnit = loadMonster(monsterId, false);
				}
				// The position values are read even when no unit exists, so each move record
				// always consumes 22 bytes.
				short moveTime = dataInputStream.readShort();
				// coordinates arrive in 1/256 units
				float f1 = dataInputStream.readInt() / 256.0f;
				float f2 = dataInputStream.readInt() / 256.0f;
				float f3 = dataInputStream.readInt() / 256.0f;
				float f4 = dataInputStream.readInt() / 256.0f;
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
				Unit stateUnit = monsterManager.findMonster(monsterId);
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

    
    
    public static native void guildNotJoin(int paramInt);

    public static native void guildList();

    public static native void guildPromote();

    public static native void guildRemove();

    public static native int islandGetSetting();

    public static native int islandLogin(int paramInt1, int paramInt2, String paramString);

    public static native void islandMove(int paramInt);

    public static native byte[] islandGetOtherListfromCus();

    public static native void islandAddIsland(short paramShort, int paramInt);

    public static native void islandFirstLoginSave(short paramShort);

    public static native void importMigrationStorage(int paramInt);

    public static native void importMigrationCharacter(String paramString, short paramShort1, short paramShort2, short paramShort3, short paramShort4, short paramShort5, short paramShort6);

    public static native byte[] islandGetSettingData();

    public static native int islandGetChargeIslandItemServer();

    public static native int islandSaveSetting(short[] paramArrayOfshort, String paramString1, String paramString2);

    public static native int islandSaveObj(int[] paramArrayOfint);

    public static native void islandDestruct(short paramShort);

    public static native int islandGetOtherList(char paramChar, short paramShort);

    public static native void initializePet();

    public static native void guildSkillResetSkill();

    public static native void guildSkillSetPortal();

    public static native void guildSkillUsePortal();

    public static native void guildSkillUseRationing();

    public static native int guildSkillGetChangeFlag();

    public static native void guildSkillLevelUpSkill(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

    public static native void guildSkillCloseGuildStorage();

    public static native void guildSkillGetGuildStorageList();

    public static native int guildSkillCheckGuildStorageStatus();

    public static native void guildSkillWithdrawGuildStorageItem(int paramInt1, int paramInt2);

    public static native void guildSkillDepositGuildStorageItem(int paramInt1, int paramInt2);

    public static native void itemUse(int paramInt);

    public static native void monsterToAttack(int paramInt1, int paramInt2);
    
    public static Vector getStorageItems(int storageID) {
        Vector tempList = new Vector();
        try {
            byte[] streamData = getStorageItemData(storageID);
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int itemID = dis.readInt();
                int listEntityCount = dis.readInt();
                byte itemType = dis.readByte();
                short itemLevel = dis.readShort();
                int[] itemAbilities = new int[2];
                int j = 0;
                while (j < itemAbilities.length) {
                    itemAbilities[j] = dis.readInt();
                    ++j;
                }
                short itemDurability = dis.readShort();
                short itemLocked = dis.readShort();
                byte itemGet = dis.readByte();
                short itemOptionCard = dis.readShort();
                StallItem stallItem = new StallItem(itemID, listEntityCount, itemType, itemLevel);
                ItemInfo itemInfo = NativeConnection.loadItem(itemID);
                // An item the catalog does not know is left out, as in the bag's list.
                if (itemInfo == null) {
                    ++i;
                    continue;
                }
                stallItem.setName(itemInfo.name);
                stallItem.setCategory(itemInfo.type);
                stallItem.setIconId(itemInfo.iconId);
                stallItem.setOptionCard(itemInfo.optionCard);
                stallItem.setOptionCard(itemOptionCard);
                if (!stallItem.isStackable()) {
                    stallItem.setAbilities(itemAbilities);
                    stallItem.setDurability(itemDurability);
                    stallItem.setLocked(itemLocked);
                    stallItem.setObtained(itemGet);
                }
                // stacks above 99 are split into separate entries of 99
                if (stallItem.isStackable() && stallItem.getCount() > 99) {
                    while (stallItem.getCount() > 99) {
                        StallItem addItem = stallItem.copy();
                        addItem.setCount((short) 99);
                        stallItem.setCount((short) (stallItem.getCount() - 99));
                        tempList.add(addItem);
                    }
                }
                tempList.add(stallItem);
                ++i;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return tempList;
    }
    
    public static void loadItemList() {
        try {
            Vector vector = Inventory.getInstance().getItems(6, 2);
            Inventory.getInstance().clear();
            byte[] streamData = NativeConnection.getItemList();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int itemID = dis.readInt();
                int listEntityCount = dis.readInt();
                byte itemType = dis.readByte();
                short itemLevel = dis.readShort();
                int[] itemAbilities = new int[2];
                int j = 0;
                while (j < itemAbilities.length) {
                    itemAbilities[j] = dis.readInt();
                    ++j;
                }
                short itemDurability = dis.readShort();
                short itemLocked = dis.readShort();
                byte itemGet = dis.readByte();
                short itemOptionCard = dis.readShort();
                StallItem stallItem = new StallItem(itemID, listEntityCount, itemType, itemLevel);
                ItemInfo itemInfo = NativeConnection.loadItem(itemID);
                if (itemInfo != null) {
                    stallItem.setName(itemInfo.name);
                    stallItem.setCategory(itemInfo.type);
                    stallItem.setSubCategory(itemInfo.subCategory);
                    stallItem.setIconId(itemInfo.iconId);
                    stallItem.setOptionCard(itemOptionCard);
                    if (!stallItem.isStackable()) {
                        stallItem.setAbilities(itemAbilities);
                        stallItem.setDurability(itemDurability);
                        stallItem.setLocked(itemLocked);
                        stallItem.setObtained(itemGet);
                    }
                    // carry state over from the previous entry with the same list ID
                    int s = 0;
                    while (s < vector.size()) {
                        if (((StallItem)vector.get(s)).getListId() != listEntityCount) {
                            ++s;
                            continue;
                        }
                        if (!((StallItem)vector.get(s)).isLocked() && stallItem.isLocked()) {
                            MessageManager.getInstance().addMessage(7, 0, String.format(ISFramework.getString(R.string.format_native_lock), itemInfo.name));
                        } else if (((StallItem)vector.get(s)).isLocked() && !stallItem.isLocked()) {
                            MessageManager.getInstance().addMessage(7, 0, String.format(ISFramework.getString(R.string.format_native_unlock), itemInfo.name));
                        }
                        stallItem.setSortOrder(((StallItem)vector.get(s)).getSortOrder());
                        break;
                    }
                    Inventory.getInstance().add(stallItem);
                }
                ++i;
            }
            int cramCount = dis.readInt();
            int k = 0;
            while (k < cramCount) {
                int itemId = dis.readInt();
                int listId = dis.readInt();
                if (!Inventory.getInstance().contains(itemId, listId)) {
                    NativeConnection.removeItemFromCramList(itemId);
                }
                ++k;
            }
            if (cramCount > 0 && Inventory.getInstance().getItems(6, 26).size() == 0) {
                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.native_cant_get_item_exchange));
                Inventory.getInstance().stopCram();
                Inventory.getInstance().refresh();
                Inventory.getInstance().getCramItems().clear();
            }
            dis.close();
            bais.close();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        MenuController.getInstance().refreshItems();
    }
    
    public static void loadStorageItemList() {
        try {
            StorageManager.getInstance().clear();
            byte[] streamData = NativeConnection.getItemList();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int itemID = dis.readInt();
                int listEntityCount = dis.readInt();
                byte itemType = dis.readByte();
                short itemLevel = dis.readShort();
                int[] itemAbilities = new int[2];
                int j = 0;
                while (j < itemAbilities.length) {
                    itemAbilities[j] = dis.readInt();
                    ++j;
                }
                dis.readShort();
                dis.readShort();
                dis.readByte();
                short itemOptionCard = dis.readShort();
                StorageItem storageItem = new StorageItem(itemID, listEntityCount, itemType, itemLevel);
                ItemInfo itemInfo = NativeConnection.loadIslandItem(itemID);
                if (itemInfo != null) {
                    storageItem.setCategory(itemInfo.type);
                    storageItem.setSubCategory(itemInfo.subCategory);
                    storageItem.setIconId(itemInfo.iconId);
                    storageItem.setOptionCard(itemOptionCard);
                    StorageManager.getInstance().add(storageItem);
                }
                ++i;
            }
            dis.close();
            bais.close();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    
    public static Vector getProductDrawSkills(int entityProductID) {
        Vector<DrawEntry> vector = new Vector<DrawEntry>();
        try {
            byte[] streamData = NativeConnection.getProductDrawSkillData(entityProductID);
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int skillID = dis.readInt();
                int skillLv = dis.readInt();
                vector.add(new DrawEntry(skillID, skillLv));
                ++i;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return vector;
    }
    
    public static Vector getProductDrawMaterials(int entityProductID) {
        Vector<DrawEntry> vector = new Vector<DrawEntry>();
        try {
            byte[] streamData = NativeConnection.getProductDrawMaterialData(entityProductID);
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int itemID = dis.readInt();
                int itemCount = dis.readInt();
                vector.add(new DrawEntry(itemID, itemCount));
                ++i;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return vector;
    }
    
    /** The status menu waited for the server's status; it has come. */
    private static void syncMenuState() {
        MenuOptions.mode = 0;
    }

    public static void loadUserStatus() {
        try {
            ItemSender player = ItemSender.getInstance();
            player.job = NativeConnection.getUserJob();
            if (MenuOptions.mode == 1) {
                NativeConnection.syncMenuState();
            }
            CharacterManager.getInstance().refresh();
            PartyManager.getInstance().needsRefresh = true;
            player.resetStatus();
            NativeConnection.getUserJob();
            byte[] streamData = NativeConnection.getUserStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int userMaxHP = dis.readInt();
            int userMaxMP = dis.readInt();
            int curExp = dis.readInt();
            int money = dis.readInt();
            player.setMaxHp(userMaxHP);
            player.setMaxMp(userMaxMP);
            player.setExp(curExp);
            player.setMoney(money);
            short str = dis.readShort();
            short vit = dis.readShort();
            short agi = dis.readShort();
            short dex = dis.readShort();
            short intell = dis.readShort();
            short luk = dis.readShort();
            short mentality = dis.readShort();
            short soul = dis.readShort();
            short chaos = dis.readShort();
            int hpRestore = dis.readInt();
            int mpRestore = dis.readInt();
            dis.readShort();
            player.setStats(str, vit, agi, dex, intell, luk, mentality, soul, chaos);
            player.setHpRestore(hpRestore);
            player.setMpRestore(mpRestore);
            player.setResistances(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
            int guildID = dis.readInt();
            // in this mode the guild is fixed by the class code
            if (MenuFlags.isPresetGuild()) {
                switch (ItemSender.getInstance().getClassCode()) {
                    case 99: {
                        guildID = 14;
                        break;
                    }
                    case 19: 
                    case 115: {
                        guildID = 12;
                        break;
                    }
                    case 131: {
                        guildID = 13;
                        break;
                    }
                    case 83: {
                        guildID = 16;
                        break;
                    }
                    default: {
                        guildID = 0;
                    }
                }
            }
            int weddingPartnerID = dis.readInt();
            int myroomID = dis.readInt();
            short wantMarriage = dis.readShort();
            player.setSocialInfo(guildID, weddingPartnerID, myroomID, wantMarriage);
            dis.close();
            bais.close();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    
    public static void handlePartyInvites() {
        try {
            byte[] streamData = getPartyInvite();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                int type = dis.readInt();
                int userID = dis.readInt();
                int guildID = dis.readInt();
                String name = NativeConnection.readString(dis);
                // invites that cannot be shown now are deferred or declined
                if (!ConnectionManager.getInstance().isBusy() && MenuScreen.getScreenId() != 73 && MenuMode.currentMode != MenuMode.defaultMode) {
                    FriendActions.getInstance().showInvite(type, userID, guildID, name);
                } else if (type == 0) {
                    if (GameFlags.deferInvites == 1) {
                        NativeConnection.partyLaterJoin(userID);
                    } else {
                        NativeConnection.partyNotJoin(userID);
                    }
                } else if (type == 1) {
                    if (GameFlags.deferInvites == 1) {
                        NativeConnection.friendLaterJoin(userID);
                    } else {
                        NativeConnection.friendNotJoin(userID);
                    }
                } else if (type == 3) {
                    NativeConnection.tradeCancel();
                } else if (type == 2) {
                    if (GameFlags.deferInvites == 1) {
                        NativeConnection.guildLaterJoin(userID);
                    } else {
                        NativeConnection.guildNotJoin(guildID);
                    }
                }
                ++i;
            }
            dis.close();
            bais.close();
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }
    
    public static void tryPartyInvite(int partyID) {
        if (PartyManager.getInstance().getPartyMembers().findMember(partyID) == null) {
            NativeConnection.partyInvite(partyID);
        } else {
            MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.targetmenu_party_invite));
        }
    }
    
    public static IslandMonsterData getIslandMonster(int IslandMonsterID) {
        IslandMonsterData islandMonsterData = new IslandMonsterData();
        try {
            byte[] streamData = NativeConnection.getIslandMonsterData(IslandMonsterID);
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            islandMonsterData.name = NativeConnection.readString(dis);
            islandMonsterData.level = dis.readInt();
            islandMonsterData.hp = dis.readInt();
            islandMonsterData.mp = dis.readInt();
            islandMonsterData.attack = dis.readInt();
            islandMonsterData.magicAttack = dis.readInt();
            islandMonsterData.defense = dis.readInt();
            islandMonsterData.magicDefense = dis.readInt();
            islandMonsterData.accuracy = dis.readInt();
            islandMonsterData.evasion = dis.readInt();
            islandMonsterData.critical = dis.readInt();
            islandMonsterData.attackSpeed = dis.readInt();
            islandMonsterData.castSpeed = dis.readInt();
            islandMonsterData.exp = dis.readInt();
            islandMonsterData.drop = dis.readInt();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return islandMonsterData;
    }
    
    public static void loadPartyList() {
        try {
            MapList mapList = PartyManager.getInstance().getPartyMembers();
            HashMap map = CraftManager.getInstance().getCharacters();
            int j = 0;
            int i = 0;
            while (i < mapList.getEntries().size()) {
                PartyMemberView partyMemberView = (PartyMemberView)map.get(((ListEntry)mapList.getEntries().elementAt(i)).getId());
                if (partyMemberView != null) {
                    partyMemberView.removeFlag('\u0001');
                }
                ++i;
            }
            mapList.clear();
            byte[] streamData = NativeConnection.getPartyList();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            i = j;
            while (i < listSize) {
                int index = dis.readInt();
                String name = NativeConnection.readString(dis);
                short level = dis.readShort();
                short privateCount = dis.readShort();
                byte online = dis.readByte();
                int mapCode = dis.readInt();
                mapList.add(index, name, level, privateCount, (char)online, mapCode);
                if (map.get(index) != null) {
                    ((PartyMemberView)map.get(index)).addFlag('\u0001');
                }
                ++i;
            }
            if (listSize > 0) {
                ScheduleManager.getInstance().onPartyLoaded();
            }
            dis.close();
            bais.close();
        }
        catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }
    
    public static void loadFriendList() {
        try {
            MapList mapList = PartyManager.getInstance().getFriends();
            HashMap map = CraftManager.getInstance().getCharacters();
            int j = 0;
            int i = 0;
            while (i < mapList.getEntries().size()) {
                PartyMemberView partyMemberView = (PartyMemberView)map.get(((ListEntry)mapList.getEntries().elementAt(i)).getId());
                if (partyMemberView != null) {
                    partyMemberView.removeFlag('\u0004');
                }
                ++i;
            }
            mapList.clear();
            byte[] streamData = NativeConnection.getFriendList();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            i = j;
            while (i < listSize) {
                int index = dis.readInt();
                String name = NativeConnection.readString(dis);
                short level = dis.readShort();
                short partner = dis.readShort();
                byte online = dis.readByte();
                int mapCode = dis.readInt();
                PartyManager.getInstance().getFriends().add(index, name, level, partner, (char)online, mapCode);
                if (map.get(index) != null) {
                    ((PartyMemberView)map.get(index)).addFlag('\u0004');
                }
                ++i;
            }
            dis.close();
            bais.close();
            if (GameFlags.trackingEnabled == 1) {
                lz.a().a(listSize);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            ErrorLogger.log(ex);
        }
    }
    
    public static void trySendDrawPartySettings(int partyID) {
        if (GameFlags.drawPartySettingsEnabled == 1) {
            NativeConnection.sendDrawPartySettingsToServer(partyID);
        }
    }
    
    public static void loadChatMessages() {
        try {
            byte[] streamData = NativeConnection.getChatInfo();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int listSize = dis.readInt();
            int i = 0;
            while (i < listSize) {
                boolean tempBoolean = false;
                String name = NativeConnection.readString(dis);
                String message = NativeConnection.readString(dis);
                int flag = dis.readInt();
                int mode = dis.readInt();
                int searchIndex = 0;
                // nameless messages of the form "#<mode>,<text>" carry their own mode
                if (mode == 1 && flag == 0 && name.length() <= 0 && message.startsWith("#")) {
                    searchIndex = 10;
                    try {
                        int index = message.indexOf(",");
                        if (index != -1) {
                            mode = Integer.parseInt(message.substring(1, index));
                            message = message.substring(index + 1);
                            tempBoolean = true;
                        }
                    } catch (Exception ex) {}
                }
                if (tempBoolean) {
                    MessageManager.getInstance().addChat(mode, flag, message, name, searchIndex);
                } else {
                    MessageManager.getInstance().addChat(mode, flag, message, name, searchIndex);
                }
                ++i;
            }
            dis.close();
            bais.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            ErrorLogger.log(ex);
        }
    }
    
    public static void loadSkills() {
        ActionNotifier.getInstance().getActiveItems().clear();
        ActionNotifier.getInstance().getPassiveItems().clear();
        try {
            byte[] streamData = NativeConnection.getSkillList();
            ByteArrayInputStream bais = new ByteArrayInputStream(streamData);
            DataInputStream dis = new DataInputStream(bais);
            int activeListSize = dis.readInt();
            int i = 0;
            while (i < activeListSize) {
                short skillID = dis.readShort();
                byte skillLv = dis.readByte();
                ItemStats skillStats = NativeConnection.loadSkill(skillID, false);
                skillStats.setType(skillLv);
                ActionNotifier.getInstance().addPendingAction(skillStats);
                ++i;
            }
            activeListSize = dis.readInt();
            i = 0;
            while (i < activeListSize) {
                short skillID = dis.readShort();
                byte skillLv = dis.readByte();
                ItemStats skillStats = NativeConnection.loadSkill(skillID, false);
                skillStats.setType(skillLv);
                ActionNotifier.getInstance().addItem(skillStats);
                ++i;
            }
            dis.close();
            bais.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        MenuController.getInstance().refreshSkills();
    }

    /**
     * Java side of the native bridge. The native methods send requests, and the load and apply methods
     * decode byte arrays from the native getters with DataInputStream, so every multi-byte field is
     * big-endian. Field order and width must match the producer exactly, because one mismatched read
     * shifts every later field.
     */

    public static void applyMonsterHyperMode()
    {
        try
        {
            // A null result means there is nothing to apply and the method returns without side
            // effects.
            byte[] result = getMonsterHyperMode();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int target = dataIn.readInt();
                short effectId = dataIn.readShort();
                short monsId = dataIn.readShort();
                short gmCommand = dataIn.readShort();
                // This short is read only to advance the stream; dropping it would make standType
                // and both strings read from the wrong offset.
                dataIn.readShort();
                byte standType = dataIn.readByte();
                String effectIdList = readString(dataIn);
                String cameraPos = readString(dataIn);

                // unused data
                readString(dataIn);
                readString(dataIn);
                readString(dataIn);

                // Every field is read before the unit lookup, so an unknown target still consumes
                // the whole record and simply does nothing.
                Unit unit = ConnectionManager.getInstance().findMonster(target);
                if (unit != null)
                {
                    int fieldCode = Cursor.getInstance().getFieldCode();
                    // A monsId of -1 leaves the current model in place.
                    if(monsId != -1)
                    {
                        // The zip is chosen by field code rounded down to the hundred, e.g. field
                        // code 1234 loads /normal/field_1200.zip.
                        unit.loadModel("/normal/field_" + (fieldCode-fieldCode%100) + ".zip", "mob_" + monsId + ".d4d", 0, 2.0f);
                        unit.setState(UnitState.STOP.ordinal());
                    }

                    // Negative effect ids skip the effect entirely.
                    if(effectId >= 0){
                        Formation entry = NativeConnection.loadDbScriptObject(effectId, fieldCode);

                        String fileName;
                        String zip;
                        // A script entry takes priority and loads its model from the field zip;
                        // only without one does the effect table supply a file from effect.zip.
                        if(entry != null){
                            zip = "/normal/field_" + (fieldCode-fieldCode%100) + ".zip";
                            fileName= "mob_" + entry.modelId + ".d4d";
                        } else {
                            zip = "effect.zip";
                            fileName= CharacterManager.getInstance().getEffectTable().getFileName(effectId);
                        }


                        // When neither source yields a file name, nothing is loaded.
                        if(fileName != null){
                            EffectLoader.getInstance().load(zip, fileName, unit, effectId);
                        }
                    }

                    // A standType of 0 leaves the unit's stand type unchanged.
                    if(standType != 0)
                        unit.setStandType(standType);

                    // cameraPos must hold five underscore-separated integers, camera x_y_z then
                    // target x_y, e.g. "10_20_30_5_6". Fewer parts or a non-number throws, and the
                    // outer catch then skips the effect list and the GM state below, since they
                    // run after this block.
                    if(cameraPos.length() > 0){
                        String[] camera = cameraPos.split("_");

                        int cameraX = Integer.valueOf(camera[0]);
                        int cameraY = Integer.valueOf(camera[1]);
                        int cameraZ = Integer.valueOf(camera[2]);

                        int targetX = Integer.valueOf(camera[3]);
                        int targetY = Integer.valueOf(camera[4]);

                        // The cursor is set first and the camera then reads back from it, so
                        // CameraControl gets the cursor's stored position and target rather than
                        // the raw parsed values.
                        Cursor.getInstance().setCameraPosition(cameraX,cameraY,cameraZ,0);
                        CameraControl.setPosition(Cursor.getInstance().getCameraPosition());

                        Cursor.getInstance().setCameraTarget(targetX, targetY);
                        CameraControl.setTarget((float)Cursor.getInstance().getTargetX(), (float)Cursor.getInstance().getTargetY());
                    }

                    // effectIdList holds four underscore-separated integers: effect number, repeat
                    // count, x and y.
                    if(effectIdList.length() > 0){
                        String[] effect = effectIdList.split("_");
                        int effectNo = Integer.valueOf(effect[0]);
                        int effectRepeat = Integer.valueOf(effect[1]);
                        int effectX = Integer.valueOf(effect[2]);
                        int effectY = Integer.valueOf(effect[3]);

                        String fx = CharacterManager.getInstance().getEffectTable().getFileName(effectNo);

                        if(fx != null){
                            // The effect number is derived from the table's file name, e.g.
                            // "effect_37.d4d" becomes 37. A name whose remainder is not numeric
                            // throws and aborts the rest of this method.
                            String fxName = fx.replace("effect_", "").replace(".d4d", "");
                            int toFx = Integer.valueOf(fxName);

                            EffectType tfx = new EffectType(effectX, effectY, effectX);

                            // The effect plays once at once. The duration it returns spaces the
                            // extra copies scheduled below.
                            float duration = ActionDispatcher.getInstance().playAt(toFx, 9, unit.getPosition(), tfx);

                            // A repeat count of 1 or less schedules nothing. Otherwise repeat-1
                            // copies are queued at offsets of i*duration, e.g. repeat 3 with
                            // duration 1.5 gives offsets 0 and 1.5.
                            for(int i = 0; i < effectRepeat-1; i++){
                                ActionDispatcher.getInstance().scheduleEffect(toFx, tfx, target, i*duration);
                            }
                        }

                    }

                    // Negative values leave the hyper mode state unchanged. The cast keeps only
                    // the low byte, so 200 would arrive as -56.
                    if(gmCommand >= 0){
                        CharacterManager.getInstance().setHyperModeState((byte) gmCommand);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    private static native void partyInvite(int playerId);
    public static native void partyRemove();
    public static native void partyKick(int playerId);
    public static native void partyDissolution();
    public static native void partyLaterJoin(int playerId);
    public static native void partyJoin(int playerId);
    public static native void partyNotJoin(int playerId);

    public static void applyGMCommand()
    {
        try
        {
            byte result[] = getGMCommand();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                // Java evaluates arguments left to right, so the three ints reach executeGmCommand
                // in stream order.
                CharacterManager.getInstance().executeGmCommand(dataIn.readInt(), dataIn.readInt(), dataIn.readInt());
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static native void setHarvestListUpdate(int loginId, int directionId,	byte result);

    public static native void requestCultivationData();
    public static native void setCultivationNetState(int cultivationNo, int status);
    public static native void playerMove(float dx, float dy);
    public static native void returnGroupNotJoin(int groupId, int characterId);

    public static native void requestGroupAssignment(int characterId);
    public static native void requestGroupList(short groupType, short list);
    public static native void requestGroupJoin(int groupId, String inputText);
    public static native void requestGroupRemove();
    public static native void requestGroupCreate(short i, String s, String minStr, short server);
    public static native void requestGroupInvite(int characterId);
    public static native void requestGroupKick(int charId);


    public static native void setStallState(int userId, int stallNo);
    public static native void requestStallMoney();
    public static native void setProductState(int shopIndex);
    public static native void setBuyMoney(int money);
    public static native void setSellMoney(int money);
    public static native void requestStallAllocation(int material, short series);
    public static native void requestStallInfo();
    public static native void requestStallItemList(int itemNo, int indexNo);
    public static native void requestStallUpdate(short type);
    public static native void requestStallItemBuy(int itemId, int buyItemIndex, short index, short prizeIndex);
    public static native void requestStallShelfItemList();
    public static native void removeStall(short shopIndex);
    public static native void requestStallDialog(int imageIndex);
    public static native void removeItemFromCramList(int material);
    public static native void requestStamp();

    public static native void skillUse(int index, int x, int y, int slot);
    public static native void skillPreparation(int index, int x, int y,	int slot);

    public static native void shopInit();
    public static native void shopBuy();
    public static native void shopSell();


    public static native void requestMigrationCharacter();
    public static native void requestMigrationCharacterStatus(int loginId);
    public static native void sendMigrationUseCode(String code, String password);
    public static native void sendMigrationUpdate(String code, String code2);
    public static native void sendMigrationComplete(String code, String code2);
    public static native void respawn();
    public static native void requestMigrationStorageData(int storageIndex);

    public static native void requestOtherShelfList(int loginId);
    public static native void startConnectServer(String domain, int port, int mode);
    public static native void setSealFlag(boolean isSealed);

    public static native void serverList();
    private static native void sendDrawPartySettingsToServer(int state);
    public static native void questGiveUp(int quest);

    public static native void sendGetMailItem(int mailIndexType, String mailId);
    public static native void sendMialBody(int mailIndexType, String mailId);
    public static native void sendInquiryNewMail();
    public static native void sendMailTitleList();
    public static native void sendMail(int type, String toCharacterName, char mailStatus, int paramInt,
                                int paramInt2, String msg);

    

    public static native void sendBotReport(int[] reportval);

    public static native void sendChargeItemList();
    public static native void sendChargeItemUse(int refNo);
    public static native void sendSeedsInfo(int[] itemList);
    public static native void sendPetSynthesize(int material, int tameIndex, short slot);
    
    public static native void skillStateInit();
    
    public static native void readDB(String version);
    public static native void requestDialogUpdate(String dialogIndex, String shopIndex, String index);

    public static native void statusAllocation(int strength, int intelligence,
            int vitality, int dex, int agility, int luck);

    public static native void setPetState(int index, int pet);
    public static native void updatePetInstruct(short index, short skill, short targetX, short targetY);
    public static native void renamePet(int index, String s);
    public static native void setFigureStateReset(int target);
    public static native void resetislandState();

    /** Asks for the entered island's information, objects and status; getislandState reports the answer. */
    public static native void requestIslandInfo();

    public static native void requestIslandObjects();

    public static native void requestIslandStatus();
    public static native void tradeAccept(int charID);
    public static native void tradeCancel();
    public static native void tradeDecide();
    public static native void tradeFinalDecide();
    public static native void tradeInit();
    public static native void tradeInvite(int charID);
    public static native void tradeItemList();
    public static native void tradeResetTerm();
    public static native void tradeSetItem(int inventoryIndex, int itemNo);
    public static native void tradeSetMoney(int money);
    public static native void tradeTimeOut();
    
    public static native void sendInviteDenial(int charID, String charName);

    private static native void requestProductData(int[] productIds);

    public static native void setGroupChatState(int i, int index);

    public static native void sendIslandPointRequest();


    public static native int setclientDataBin(byte[] binary);

    public static native void setDomainPort(String domainName, int portNo);

    public static native void setRootPath(String dbPath, String portNo);



    public static native void serverEnviromentValue();
    public static native void sendClientValToServer(int key, int value);

    public static native void sendEquipAppendMaterialData(int targetIndex, int materialIndex, int consumedAmount);
    public static native void sendEquipStrengthMaterialData(int targetIndex, int materialIndex, int consumedAmount);

    public static int getStoredIndex()
    {
        return islandFlag;
    }

    /**
     * Record layout: a count, then per buff a short id, an int state, an int time and an int flag;
     * then a second count with a short id per entry.
     */
    public static void loadBuffList()
    {
        try
        {
            byte result[] = getBuffList();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                ActionNotifier notifier = ActionNotifier.getInstance();
                int size = dataIn.readInt();
                for(int i = 0; i < size; i++)
                {
                    short id = dataIn.readShort();
                    int state = dataIn.readInt();
                    // The time is scaled by 1000, e.g. 30 becomes 30000. The long multiply keeps
                    // large values such as 3,000,000 from overflowing int.
                    long remain = 1000L * dataIn.readInt();
                    int flag = dataIn.readInt() ;
                    // State packs two values as hundreds and remainder, e.g. 512 splits into 5 and
                    // 12. Only a flag of exactly 1 counts as true.
                    notifier.enqueueSorted(new Task(id, state/100, state%100, remain), flag == 1);
                }

                int secondSize = dataIn.readInt();
                for(int i = 0; i < secondSize; i++)
                {
                    short id = dataIn.readShort();
                    // Entries in the second list are posted with zero state and zero time instead
                    // of being sorted in.
                    notifier.post(new Task(id, 0, 0, 0L));
                }

                dataIn.close();
                baByteArrayInputStream.close();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }



    public static int getAvatarCatalogVersion()
    {
        return avatarCatalogVersion;
    }

    /**
     * Returns an empty Vector when the read fails before any entry is read. A failure partway
     * returns the entries parsed so far.
     */
    public static Vector loadAvatarCatalog()
    {
        Vector vector = new Vector();
        try
        {
            byte[] result = getAvatarCatalog();
            if (result == null) {
                return vector;
            }

            ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
            DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

            // The version is stored before the entries are read, so it is already updated even if
            // a later read fails.
            avatarCatalogVersion = dataIn.readInt();

            int size = dataIn.readInt();
            Party party;
            for (int i = 0; i < size; i++)
            {
                int loginID = dataIn.readInt();
                String charName  = readString(dataIn);
                int skin = dataIn.readInt();
                int wig = dataIn.readInt();
                int animation = dataIn.readInt();
                int style = dataIn.readInt();

                // These fields are shorts on the wire, widened to int here and narrowed back to
                // short for the Party setters.
                int level = dataIn.readShort();
                int slayer = dataIn.readShort();
                int rank = dataIn.readShort();
                int job = dataIn.readShort();
                int server = dataIn.readShort();

                party = new Party();
                party.reset();
                party.setLoginId(loginID);
                party.setServer((short)server);
                party.setStatus(1,0);
                party.setAppearance((short)rank, (short)level, (short)slayer, skin, wig,animation ,style, (short)server);
                party.setName(charName);
                party.setJob((short)job);
                vector.add(party);
            }

            dataIn.close();
            baByteArrayInputStream.close();
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
        }

        return vector;
    }


    public static native void sendStorageItem(int type, int loginId, int point);



    /**
     * Returns null when the native side gives no data or a read fails; a count of 0 gives an empty
     * Vector instead.
     */
    public static Vector loadServerValues(){
        Vector result = null;

        try{
            byte[] returnVal = getServerValue();
            if (returnVal != null)
            {
                Vector values =  new Vector();

                ByteArrayInputStream bais = new ByteArrayInputStream(returnVal);
                DataInputStream dis = new DataInputStream(bais);
                int count = dis.readInt();

                for(int i = 0; i < count; i++){
                    values.add(dis.readInt());
                }
                // The result is assigned only after every value has been read, so a partial read
                // never escapes.
                result = values;
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each record is a short id, two strings and three shorts. On a read failure the servers
     * collected so far are returned.
     */
    public static Vector loadServerList()
    {
        Vector servers = new Vector();
        try
        {
            byte[] result = getServerList();

            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int size = dataIn.readInt();
                int i, v;
                for (i = 0; i < size; i++)
                {
                    short id = dataIn.readShort();
                    String name = readString(dataIn);
                    String uri = readString(dataIn);
                    short status = dataIn.readShort();

                    short contentCode = dataIn.readShort();
                    short mapCode = dataIn.readShort();
                    ServerInfo entry = new ServerInfo(id, name, uri, status);
                    entry.contentCode = contentCode;
                    entry.mapCode = mapCode;

                    // keep the list sorted by id; island servers are left out
                    for(v = 0; v < servers.size(); v++){
                        ServerInfo pastServer = (ServerInfo)servers.get(v);
                        // The scan stops at the first strictly greater id, so equal ids go after
                        // the ones already present and keep their arrival order.
                        if(pastServer.id > id){
                            break;
                        }
                    }

                    // The same name test as getIslandServer's.
                    if(!name.startsWith("island"))
                        servers.insertElementAt(entry, v);
                }
                dataIn.close();
                baByteArrayInputStream.close();
            }

        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return servers;
    }

    /**
     * Returns null when there is no data or the read fails.
     */
    public static String readServerNotice()
    {
        try
        {
            byte[] result = getServerNotice();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                return readString(dataIn);
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first entry whose name starts with "island", or null when no entry matches or
     * the read fails.
     */
    public static ServerInfo getIslandServer()
    {
        ServerInfo entry = null;

        try{
            byte[] servers = getServerList();
            if(servers != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(servers);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);
                int size = dataIn.readInt();

                for (int i = 0; i < size; i++)
                {
                    // Every field is read even for entries that do not match, so the next record
                    // starts at the right offset.
                    short id = dataIn.readShort();
                    String name = readString(dataIn);
                    String uri = readString(dataIn);
                    short status = dataIn.readShort();

                    short contentCode = dataIn.readShort();
                    short mapCode = dataIn.readShort();
                    ServerInfo server = new ServerInfo(id, name, uri, status);
                    server.contentCode = contentCode;
                    server.mapCode = mapCode;

                    if(name.startsWith("island")){
                        return server;
                    }
                }

                dataIn.close();
                baByteArrayInputStream.close();
            }

        } catch (IOException e)
        {
            Log.v("ISLAND", "getIslandServerFromNative");
            ErrorLogger.log(e);
            e.printStackTrace();
        }


        return entry;
    }

    /**
     * Always returns a list, empty on a null result and partial on a failed read. The partner id
     * and money come first, then the item count.
     */
    public static TradeItemList loadTradeOtherItems()
    {
        TradeItemList pItemList = new TradeItemList();

        try
        {
            byte[] result = getTradeOtherItemList();
            if (result != null)
            {
                ByteArrayInputStream baByteArrayInputStream = new ByteArrayInputStream(result);
                DataInputStream dataIn = new DataInputStream(baByteArrayInputStream);

                pItemList.setPartnerId(dataIn.readInt());
                pItemList.setMoney(dataIn.readInt());
                int count = dataIn.readInt();
                for (int i=0; i < count; i++)
                {
                    // Each record is read in full whatever the item kind, so stackable items still
                    // consume the element, HP, SP, card and refine fields.
                    int blank = dataIn.readInt();
                    int itemCode = dataIn.readInt();
                    byte slot = dataIn.readByte();
                    short stackCount = dataIn.readShort();


                    int[] elemType = new int[2];
                    for (int j = 0; j < elemType.length; j++)
                    {
                        elemType[j] = dataIn.readInt();
                    }
                    short maxHP = dataIn.readShort();
                    short maxSP = dataIn.readShort();
                    byte cardFlag = dataIn.readByte();
                    short refineValue = dataIn.readShort();



                    StallItem pItem = new StallItem(blank, itemCode, slot, stackCount);

                    // The item details are looked up by the first int of the record, not by
                    // itemCode.
                    ItemInfo items = loadItem(blank);
                    pItem.setName(items.name);
                    pItem.setKind(items.kind);
                    pItem.setIcon(items.icon);

                    // For stackable items stackCount is the count. Other items always count as 1 and
                    // keep their element, HP, SP, card and refine data.
                    if (!pItem.isStackable())
                    {
                        pItem.setElements(elemType);
                        pItem.setMaxHp(maxHP);
                        pItem.setMaxSp(maxSP);

                        pItem.setCardFlag(cardFlag);
                        pItem.setCount(1);
                        pItem.setRefineValue(refineValue);
                    }
                    else
                    {
                        pItem.setCount(stackCount);
                    }
                    pItemList.addItem(pItem);
                }

                dataIn.close();
                baByteArrayInputStream.close();
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return pItemList;
    }
}
