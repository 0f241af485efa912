package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Scene.CurrentScene;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.MonsterAttack;
import com.galnenia.iruna_alpha.battle.ProductRecipe;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.message.MessageManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.PartyMemberView;
import com.galnenia.iruna_alpha.mission.MissionList;
import com.galnenia.iruna_alpha.mission.Renderer;
import com.galnenia.iruna_alpha.monster.ConnectionManager;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.galnenia.iruna_alpha.world.FriendActions;
import com.galnenia.iruna_alpha.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

// Bridge to the native layer: reads binary game tables returned by native calls
// (vicinity, monster, item, mission, equipment, recipe and area data) and declares native calls
// for blacklists, chat, equipment, storage and avatars.
public class NativeConnection {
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
                // The int is divided by 256 in int arithmetic and only then widened to float, so
                // the fraction is lost: a raw 1000 gives 3.0, not 3.90625.
                float x = dataInputStream.readInt() / 256;
                float y = dataInputStream.readInt() / 256;
                
                // Masking with 0xFF reads these bytes as unsigned, 0 to 255, instead of -128 to
                // 127.
                int direction = (int) dataInputStream.readByte() & 0xFF;
                int action = (int) dataInputStream.readByte() & 0xFF;
                int hp = (int) dataInputStream.readByte() & 0xFF;
                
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
            Iterator iterator = CraftManager.getInstance().getVicinageMap().keySet().iterator();
            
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
            ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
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
                if (currentPlayer.getUserId() == playerId) {
                    currentPlayer.setName(name);
                    currentPlayer.setPosition(level, job);
                    currentPlayer.setDirection(currentPoint);
                    
                    if (mapId != 0) {
                        currentPlayer.setMapId(hasMap);
                    }
                } else {
                    PartyMemberView member = CraftManager.getInstance().getPartyMember(playerId);
                    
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
                ErrorLogger.logError(ex, "roar " + playerId);
            } else {
                ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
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
                ErrorLogger.logError(ex, "island item id = " + itemId);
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
            ErrorLogger.logError(ex);
        }
    }
    
    /**
     * Every field is read whether or not it is used, so the stream position stays correct for the
     * caller.
     */
    private static void receiveItemMessage(DataInputStream dataInputStream) throws IOException {
        int source = (int) dataInputStream.readByte() & 0xFF;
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
        if (!stallItem.isBasicItem()) {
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
                    stringBuilder.append(ISFramework.getStringById(2131035012));
                } else {
                    stringBuilder.append(ISFramework.getStringById(2131035013));
                }
            }
            
            if (typeB) {
                if (equipped != 0) {
                    stringBuilder.append(ISFramework.getStringById(2131035014));
                } else {
                    stringBuilder.append(ISFramework.getStringById(2131035015));
                } 
            }
            
            if (typeC) {
                if (equipped != 0) {
                    stringBuilder.append(ISFramework.getStringById(2131035016));
                } else {
                    stringBuilder.append(ISFramework.getStringById(2131035017));
                }
            }
            
            MessageManager.getInstance().addMessage(channel, 0, stringBuilder.toString());
            String message = String.format(ISFramework.getStringById(2131034983), "<" + inventoryItem.getName() + ">");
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
            ErrorLogger.logError(ex);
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
            ErrorLogger.logError(ex);
        }
    }
}
