package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import com.galnenia.iruna_alpha.Menu.BlacklistEntry;
import com.galnenia.iruna_alpha.Menu.MailTitle;
import com.galnenia.iruna_alpha.Menu.MenuState;
import com.galnenia.iruna_alpha.game.Cursor;
import com.galnenia.iruna_alpha.battle.MapList;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.battle.ListEntry;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ChargeItemManager;
import com.galnenia.iruna_alpha.message.MessageManager;
import com.galnenia.iruna_alpha.avatar.GameSettings;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.world.CharacterManager;
import com.galnenia.iruna_alpha.craft.CraftManager;
import com.galnenia.iruna_alpha.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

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
                    item.setCategory(info.category);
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
        int true_size;
        Vector items = new Vector();
        try {
            byte[] d = NativeConnection.getMiniMailTitleList();
            boolean error = false;
            String errString = "mailErr ";
            if (d != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                DataInputStream dinput = new DataInputStream(bis);
                int size = dinput.readInt();
                true_size = size > 60 ? 60 : size;
                for (int i = 0; i < true_size; i++) {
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
                item.setName(info.name);
                item.setDescription(info.description);
                item.setCategory(info.category);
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
            for (int i = 0; i < mapList.getMembers().size(); ++i) {
                PartyMemberView member = (PartyMemberView) memMap.get(((ListEntry) mapList.getMembers().elementAt(i)).getId());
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
            if (mapList.getMembers().size() == 0) {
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
        if (MenuState.getCurrentMenu() == 42) {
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
}
