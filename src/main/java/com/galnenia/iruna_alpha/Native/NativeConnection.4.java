package com.galnenia.iruna_alpha.Native;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceHolder;
import com.galnenia.iruna_alpha.Menu.MailData;
import com.galnenia.iruna_alpha.account.DownloadTracker;
import com.galnenia.iruna_alpha.account.FriendActions;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.CommandList;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.GroupData;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.ItemStats;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.farm.SeedController;
import com.galnenia.iruna_alpha.field.Cursor;
import com.galnenia.iruna_alpha.game.CharacterManager;
import com.galnenia.iruna_alpha.geom.EffectType;
import com.galnenia.iruna_alpha.island_stall.StallData;
import com.galnenia.iruna_alpha.island_stall.StallManager;
import com.galnenia.iruna_alpha.monster.ConnectionManager;
import com.galnenia.iruna_alpha.monster.Unit;
import com.galnenia.iruna_alpha.ui.ActionDispatcher;
import com.galnenia.iruna_alpha.ui.MessageManager;
import com.belrafen.irunaq.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class NativeConnection {

    public static int avatarCatalogVersion = 1;
    private static String lastChatMessage = "";
    private static int chatRepeatCount = 0;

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
            int hashMap_size = hashMap.size();
            // The array holds five fixed slots plus one key and one value per entry. For example,
            // two entries give length 9: b, c, a, 2, k1, k2, 2, v1, v2.
            data = new int[5 + hashMap_size + hashMap_size];
            data[0] = b;
            data[1] = c;
            data[2] = a;
            data[3] = hashMap_size;
            int i = 4;
            for (Iterator it = hashMap.entrySet().iterator(); it.hasNext(); ++i) {
                data[i] = ((Integer) ((Map.Entry) it.next()).getKey()).intValue();
            }
            data[i] = hashMap_size;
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
        int treeMap_size = treeMap.size();
        int[] data = new int[treeMap_size + 3];
        data[0] = npcId;
        data[1] = shopId;
        data[2] = treeMap_size;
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
                R.string str = ResourceHolder.strings;
                messageManager.addMessage(8, 0, ISFramework.loadString(R.string.This_account_blocked));
                return;
            } else if (!FriendActions.getInstance().isPublicChatAllowed()) {
                if (chatType == 2) {
                    MessageManager messageManager = MessageManager.getInstance();
                    R.string str2 = ResourceHolder.strings;
                    messageManager.addMessage(8, 0, ISFramework.loadString(R.string.This_account_blocked));
                    return;
                } else if (chatType == 12) {
                    MessageManager messageManager = MessageManager.getInstance();
                    R.string str3 = ResourceHolder.strings;
                    messageManager.addMessage(8, 0, ISFramework.loadString(R.string.This_account_blocked));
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
            R.string str4 = ResourceHolder.strings;
            messageManager.addMessage(8, 0, String.format(ISFramework.loadString(R.string.Token_over_three_message), new Object[]{3}));
        }
    }

    private static void parseItemList(StallData stallData, byte[] data) {
        StallData stallData2;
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
                short readShort = readShort(dis);
                int[] array = new int[2];
                int j = 0;
                while (j < array.length) {
                    array[j] = dis.readInt();
                    ++j;
                }
                short readShort2 = readShort(dis);
                short readShort3 = readShort(dis);
                byte slotCount = dis.readByte();
                short readShort4 = readShort(dis);
                StallItem stallItem = new StallItem(id, amount, flag, readShort);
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
                    stallItem.setOptions(array);
                    stallItem.setRefine(readShort2);
                    stallItem.setDurability(readShort3);
                    stallItem.setSlotCount(slotCount);
                    stallItem.setCount(1);
                    stallItem.setQuality(readShort4);
                } else {
                    stallItem.setCount(readShort);
                }
                if (stallItem.hasRefine()) {
                    stallItem.setRefine(readShort2);
                }
                stallData2 = stallData;
                // Each entry ends with one more int, passed to addEntry.
                stallData2.addEntry(indexId, stallItem, dis.readInt());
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
                    R.string str = ResourceHolder.strings;
                    ISFramework.showError(ISFramework.loadString(R.string.have_not_storage));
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
                float x = ((float) dis.readInt()) / 256.0f;
                float z = ((float) dis.readInt()) / 256.0f;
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
                            EffectType effectType_data = new EffectType(x, Cursor.getInstance().getTerrain().getHeight(x, z), z);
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
        StallData stallData = StallManager.getInstance().getStallData();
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
            groupData.level = readShort(dataInputStream);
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
                R.string str = ResourceHolder.strings;
                messageManager.addMessage(7, 0, String.format(ISFramework.loadString(R.string.group_activate_join), new Object[]{groupData.name}));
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
            int readInt = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < readInt; i++) {
                int readInt2 = dataInputStream.readInt();
                String str = readString(dataInputStream);
                group.addMember(readInt2, str, readShort(dataInputStream));
                MessageManager messageManager = MessageManager.getInstance();
                R.string str2 = ResourceHolder.strings;
                // Every added member is announced separately.
                messageManager.addMessage(7, 0, String.format(ISFramework.loadString(R.string.group_add_member), new Object[]{str}));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void removeGroupMembers() {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getGroupEraseMemberData());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int readInt = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < readInt; i++) {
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
            int readInt = dataInputStream.readInt();
            GroupData group = PartyManager.getInstance().getGroup();
            for (int i = 0; i < readInt; i++) {
                int readInt2 = dataInputStream.readInt();
                // Checked before setMasterId, so the password is cleared when this player was
                // master before the change.
                if (group.getMasterId() == ItemSender.getInstance().getId()) {
                    SharedPreferences.Editor edit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                    edit.putString("GROUP_CHAT_PASS", "");
                    edit.commit();
                }
                group.setMasterId(readInt2);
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
            R.string str = ResourceHolder.strings;
            messageManager.addMessage(8, 0, String.format(ISFramework.loadString(R.string.group_not_activate_join), new Object[]{name}));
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
            int readInt = dataInputStream.readInt();
            for (int i = 0; i < readInt; i++) {
                int readInt2 = dataInputStream.readInt();
                int readInt3 = dataInputStream.readInt();
                CharacterManager.getInstance().getDebugStatus().setValue(readInt2, readInt3);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public static void applySkillChange() {
        // Only bit 0 of the flag triggers the message, sound and skill.
        if ((GetSkillChangeFlagFromNative() & 1) != 0) {
            MessageManager messageManager = MessageManager.getInstance();
            R.string str = ResourceHolder.strings;
            messageManager.addMessage(8, 0, ISFramework.loadString(R.string.skill_change_woman_yakumono_on));
            CharacterManager.getInstance().getEffectPlayer().play((byte) 2, 64, (byte) 10);
            ItemStats skill = loadSkill(3002, false);
            ItemSender player = ItemSender.getInstance();
            ActionDispatcher.getInstance().playSkill(skill, player.getPosition(), player.getPosition(), player.getId(), 0.0f);
        }
    }

    private static void loadSkillExercise() {
        try {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(getSkillExercise());
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            // The stream holds a count of command lists. Each list has a short, byte and int
            // header followed by a count of commands, and each command is a byte and two ints. A
            // count of zero or less reads nothing.
            for(int i = datainputstream.readInt(); i > 0; --i)
            {
                CommandList commandlist = new CommandList(datainputstream.readShort(), datainputstream.readByte(), datainputstream.readInt());
                for(int j = datainputstream.readInt(); j > 0; --j)
                    commandlist.addCommand(datainputstream.readByte(), datainputstream.readInt(), datainputstream.readInt());

                ActionNotifier.getInstance().handlePacket(commandlist);
            }

            datainputstream.close();
            bytearrayinputstream.close();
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
            byte[] abyte0 = getSkillExerciseNew();
            if(abyte0 != null)
            {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                CommandList commandlist = new CommandList(datainputstream.readShort(), datainputstream.readByte(), datainputstream.readInt());
                for(int i = datainputstream.readInt(); i > 0; i--)
                {
                    commandlist.addCommand(datainputstream.readByte(), datainputstream.readInt(), datainputstream.readInt());
                }

                ActionNotifier.getInstance().handlePacket(commandlist);
                datainputstream.close();
                bytearrayinputstream.close();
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
    public static Formation loadDbScriptObject(int param1, int param2) {
        Formation param = null;
        try {
            byte[] byteArray = getDBScriptObject(param1, param2);
            if (byteArray != null) {
                ByteArrayInputStream input = new ByteArrayInputStream(byteArray);
                DataInputStream dataInput = new DataInputStream(input);
                param = readFormation(dataInput);
                dataInput.close();
                input.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.log(exception);
        }
        return param;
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
            final short _16bitParam = readShort(dataInput);
            final int mapID = dataInput.readInt();
            final int areaID = dataInput.readInt();
            final int mapX = dataInput.readInt();
            final int mapY = dataInput.readInt();
            Unit unit = ConnectionManager.getInstance().createMonster(type, level, mapX, mapY, targetId);
            if (isMonsterLoad && unit != null) {
                unit.setPosition(new EffectType(mapID, Cursor.getInstance().getTerrain().getHeight(mapID, areaID), areaID));
                // The third argument is the short scaled by 100, so 3 becomes 300.
                unit.moveTo((float) mapX, (float) mapY, (float) (_16bitParam * 100));
            }
            dataInput.close();
            input.close();
        } catch (IOException ioException) {
            ErrorLogger.log(ioException);
        }
        return ConnectionManager.getInstance().findMonster(monsterId);
    }
}
