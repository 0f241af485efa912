package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuController;
import com.galnenia.iruna_alpha.Menu.MenuFlags;
import com.galnenia.iruna_alpha.Menu.MenuMode;
import com.galnenia.iruna_alpha.Menu.MenuOptions;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.DrawEntry;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.IslandMonsterData;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.ListEntry;
import com.galnenia.iruna_alpha.battle.MapList;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.connection.ConnectionManager;
import com.galnenia.iruna_alpha.message.MessageManager;
import com.galnenia.iruna_alpha.schedule.ScheduleManager;
import com.galnenia.iruna_alpha.social.CraftManager;
import com.galnenia.iruna_alpha.social.FriendActions;
import com.galnenia.iruna_alpha.storage.StorageItem;
import com.galnenia.iruna_alpha.storage.StorageManager;

import io.fiverocks.android.internal.lz;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class NativeConnection {
    
    public static int avatarCatalogVersion = 1;
    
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
                stallItem.setOptionCard(itemOptionCard);
                ItemInfo itemInfo = NativeConnection.loadItem(itemID);
                stallItem.setName(itemInfo.name);
                stallItem.setCategory(itemInfo.storageCategory);
                stallItem.setIconId(itemInfo.iconId);
                stallItem.setOptionCard(itemInfo.optionCard);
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
                    stallItem.setCategory(itemInfo.category);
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
                        if (!((StallItem)vector.get(s)).isEquipped() && stallItem.isEquipped()) {
                            MessageManager.getInstance().showMessage(7, 0, String.format(ISFramework.getString(2131035009), itemInfo.name));
                        } else if (((StallItem)vector.get(s)).isEquipped() && !stallItem.isEquipped()) {
                            MessageManager.getInstance().showMessage(7, 0, String.format(ISFramework.getString(2131035010), itemInfo.name));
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
                int item_id = dis.readInt();
                int list_build_flg = dis.readInt();
                if (!Inventory.getInstance().contains(item_id, list_build_flg)) {
                    NativeConnection.removeItemFromCramList(item_id);
                }
                ++k;
            }
            if (cramCount > 0 && Inventory.getInstance().getItems(6, 26).size() == 0) {
                MessageManager.getInstance().showMessage(8, 0, ISFramework.getString(2131034654));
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
                    storageItem.setCategory(itemInfo.category);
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
        if (PartyManager.getInstance().getPartyMembers().find(partyID) == null) {
            NativeConnection.partyInvite(partyID);
        } else {
            MessageManager.getInstance().showMessage(8, 0, ISFramework.getString(2131035053));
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
            HashMap map = CraftManager.getInstance().getViewMap();
            int j = 0;
            int i = 0;
            while (i < mapList.getEntries().size()) {
                PartyMemberView partyMemberView = (PartyMemberView)map.get(((ListEntry)mapList.getEntries().elementAt(i)).getUserId());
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
                byte web_state = dis.readByte();
                int map_code = dis.readInt();
                mapList.add(index, name, level, privateCount, (char)web_state, map_code);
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
            HashMap map = CraftManager.getInstance().getViewMap();
            int j = 0;
            int i = 0;
            while (i < mapList.getEntries().size()) {
                PartyMemberView partyMemberView = (PartyMemberView)map.get(((ListEntry)mapList.getEntries().elementAt(i)).getUserId());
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
                byte web_state = dis.readByte();
                int map_code = dis.readInt();
                PartyManager.getInstance().getFriends().add(index, name, level, partner, (char)web_state, map_code);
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
                    MessageManager.getInstance().addParsedChat(mode, flag, message, name, searchIndex);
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
        ActionNotifier.getInstance().getActiveSkills().clear();
        ActionNotifier.getInstance().getPassiveSkills().clear();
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
                skillStats.setLevel(skillLv);
                ActionNotifier.getInstance().addActiveSkill(skillStats);
                ++i;
            }
            activeListSize = dis.readInt();
            i = 0;
            while (i < activeListSize) {
                short skillID = dis.readShort();
                byte skillLv = dis.readByte();
                ItemStats skillStats = NativeConnection.loadSkill(skillID, false);
                skillStats.setLevel(skillLv);
                ActionNotifier.getInstance().addPassiveSkill(skillStats);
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
}
