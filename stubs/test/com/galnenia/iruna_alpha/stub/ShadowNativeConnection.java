/*
 * Stand-in for the native engine behind NativeConnection (a Robolectric shadow): a small game
 * server kept in memory, and the game database read from the plain file assets/db.txt. Requests
 * change the server's state; each byte[] reply is written from that state in the layout its
 * parser reads; one-off events (server records, ban data, GM commands ...) are handed out once.
 * The static setters are how the start's steps and the tests give the server input.
 */
package com.galnenia.iruna_alpha.stub;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(NativeConnection.class)
public class ShadowNativeConnection {
    /** Field layouts of the database records: i int, s string (int length, UTF-8 bytes). */
    private static final Map<String, String> LAYOUTS = new HashMap<>();

    static {
        LAYOUTS.put("item", "isiiiiiiiiiiis");
        LAYOUTS.put("islanditem", "isiiiiiiiiiiis");
        LAYOUTS.put("skill", "isiiiiiiiiiiis");
        LAYOUTS.put("monster", "iisiiiiiiiiiiiiiiii");
        LAYOUTS.put("islandmonster", "siiiiiiiiiiiiii");
        LAYOUTS.put("script", "iis");
        LAYOUTS.put("area", "s");
        LAYOUTS.put("npc", "s");
    }

    private static Map<String, String[]> db;
    private static final List<String[]> monsterAttacks = new ArrayList<>();

    /** A stream writer for the replies. */
    public static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /** Big-endian, as the Java readers' DataInputStream reads. */
        public Out i(int v) {
            return h(v >> 16).h(v);
        }

        public Out h(int v) {
            return b(v >> 8).b(v);
        }

        public Out b(int v) {
            bytes.write(v);
            return this;
        }

        public Out l(long v) {
            return i((int) (v >> 32)).i((int) v);
        }

        public Out s(String v) {
            byte[] text = v.getBytes(StandardCharsets.UTF_8);
            i(text.length);
            bytes.write(text, 0, text.length);
            return this;
        }

        public Out raw(byte[] data) {
            bytes.write(data, 0, data.length);
            return this;
        }

        public byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    /** An item the player holds: database id, copy id, slot type, count, and its lock state. */
    public static final class Item {
        public final int itemId;
        public final int listId;
        public final int slotType;
        public int count;
        public int locked;

        Item(int itemId, int listId, int slotType, int count) {
            this.itemId = itemId;
            this.listId = listId;
            this.slotType = slotType;
            this.count = count;
        }
    }

    // The player.
    public static int playerId = 1000;
    public static String playerName = "Player";
    public static int money = 1000;
    /** The player's experience points, which the pet union spends. */
    public static int exp;

    public static void setMoney(int value) {
        money = value;
    }

    public static void setExp(int value) {
        exp = value;
    }
    public static short job = 1;
    private static int nextListId = 1;
    private static final List<Item> bag = new ArrayList<>();
    private static final List<Item> storage = new ArrayList<>();
    private static final List<int[]> chargeItems = new ArrayList<>();
    private static final List<int[]> equip = new ArrayList<>();
    private static final List<int[]> activeSkills = new ArrayList<>();
    private static final List<int[]> passiveSkills = new ArrayList<>();
    /** Buffs held: {id, state, seconds, flag, given (0 until handed out)}, each from its start (ms); and the ids of the effects that ended. */
    private static final List<int[]> buffs = new ArrayList<>();
    private static final List<Long> buffStarts = new ArrayList<>();
    private static final List<Integer> endedBuffs = new ArrayList<>();
    // Events, each handed out once.
    private static final Map<String, byte[]> events = new HashMap<>();

    /** The event of that name, handed out once; null when there is none. */
    private static byte[] once(String name) {
        return events.remove(name);
    }

    private static Out serverMessages = new Out();
    private static final List<byte[]> skillExercises = new ArrayList<>();
    private static final List<Object[]> chats = new ArrayList<>();
    private static final List<Object[]> invites = new ArrayList<>();
    // Social state.
    private static final List<Object[]> mails = new ArrayList<>();
    private static final List<Object[]> blacklist = new ArrayList<>();
    private static final List<Object[]> party = new ArrayList<>();
    private static final List<Object[]> friends = new ArrayList<>();
    private static final List<Object[]> guildMembers = new ArrayList<>();
    private static final List<int[]> nearby = new ArrayList<>();
    private static int changeFlags;
    public static String guildName = "";
    public static String guildNotice = "";
    public static int guildLevel;
    private static final List<short[]> eventFlags = new ArrayList<>();
    private static final List<Object[]> servers = new ArrayList<>();
    public static String serverNotice;
    /** Requests the server received, in order, for the start's log and the tests. */
    public static final List<String> requests = new ArrayList<>();

    @Resetter
    public static void reset() {
        playerId = 1000;
        playerName = "Player";
        money = 1000;
        exp = 0;
        job = 1;
        nextListId = 1;
        for (List<?> list : new List<?>[]{bag, storage, chargeItems, equip, activeSkills, passiveSkills, buffs, buffStarts,
                endedBuffs, skillExercises, chats, invites, mails, blacklist, party, friends, guildMembers, nearby, eventFlags,
                masterEvents, joinEvents, leaveEvents,
                servers, requests, fieldMonsters, monsterChanges, monsterStatuses, monsterMoves, monsterStates,
                monsterRemovals, debugStatus, serverEvents, recipes, pets, petNames}) {
            list.clear();
        }
        startPoint = 0;
        changeFlags = 0;
        setBaseStatus(100, 50, new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10});
        guildExp = 0;
        guildChangeFlags = 0;
        skillSetChanged = false;
        fortuneState = 0;
        downloadFileNum = 0;
        storages.clear();
        for (List<?> list : new List<?>[]{guildStorage, cramList, petHpMp, avatars, missions, serverValues, recipeDraws}) {
            list.clear();
        }
        productSkills = new int[6];
        productResult = new Out().i(0).i(0).i(0).i(0).i(0).i(0).bytes();
        tradeOffer = new Out().i(0).i(0).i(0);
        petSlots = 6;
        islandState = 0;
        resetIslands();
        islandFails = false;
        islandSilent = false;
        petNewSkill = 0;
        petSkills.clear();
        groups.clear();
        java.util.Arrays.fill(channels, 0);
        nextGroupId = 1;
        playerGroup = 0;
        groupSilent = false;
        stalls.clear();
        signs.clear();
        stallPages = 1;
        signsAsked = 0;
        java.util.Arrays.fill(stallStates, 0);
        stallPage = 1;
        visitedStall = 0;
        allocationResult = 0;
        islandOwner = 0;
        serverMessages = new Out();
        events.clear();
        guildName = "";
        guildNotice = "";
        guildLevel = 0;
        java.util.Arrays.fill(guildSkill, 0);
        figures.clear();
        figureNames.clear();
        java.util.Arrays.fill(guildPortal, 0);
        serverNotice = null;
    }

    // ---- the database -----------------------------------------------------------------------

    private static Map<String, String[]> db() {
        if (db == null) {
            db = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    RuntimeEnvironment.getApplication().getAssets().open("db.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    if (f[0].equals("monsterattack")) {
                        monsterAttacks.add(f);
                    } else {
                        db.put(f[0] + ":" + f[1], f);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("no db.txt", e);
            }
        }
        return db;
    }

    /** The record's fields from the second on (the key), in its layout; null when there is none. */
    private static byte[] record(String kind, Object key, int skip) {
        String[] f = db().get(kind + ":" + key);
        if (f == null) {
            return null;
        }
        String layout = LAYOUTS.get(kind);
        Out out = new Out();
        for (int k = 0; k < layout.length(); k++) {
            String v = f[1 + skip + k];
            if (layout.charAt(k) == 's') {
                out.s(v);
            } else {
                out.i(Integer.parseInt(v));
            }
        }
        return out.bytes();
    }

    public static String itemName(int itemId) {
        String[] f = db().get("item:" + itemId);
        return f == null ? null : f[2];
    }

    @Implementation
    protected static byte[] getDBItem(int id) {
        return record("item", id, 0);
    }

    @Implementation
    protected static byte[] getDBIslandItem(int id) {
        return record("islanditem", id, 0);
    }

    @Implementation
    protected static byte[] getDBSkill(int id) {
        return record("skill", id, 0);
    }

    @Implementation
    protected static byte[] getDBSkillByOldID(int oldId) {
        return record("skill", oldId, 0);
    }

    @Implementation
    protected static byte[] getDBMonster(int id, int level) {
        return record("monster", id, 0);
    }

    @Implementation
    protected static byte[] getIslandMonsterData(int id) {
        return record("islandmonster", id, 1);
    }

    @Implementation
    protected static byte[] getDBScriptObject(int id, int type) {
        String[] f = db().get("script:" + id);
        return f == null ? null : new Out().i(id).i(Integer.parseInt(f[3])).s(f[4]).bytes();
    }

    @Implementation
    protected static byte[] GetDBAreaName(int areaId) {
        return record("area", areaId, 1);
    }

    @Implementation
    protected static byte[] GetDBNPCName(String key, String name) {
        return record("npc", key, 1);
    }

    @Implementation
    protected static byte[] getDBMonsterAttack(int id) {
        db();
        Out out = new Out();
        List<String[]> found = new ArrayList<>();
        for (String[] f : monsterAttacks) {
            if (Integer.parseInt(f[1]) == id) {
                found.add(f);
            }
        }
        out.i(found.size()).i(found.size());
        for (String[] f : found) {
            // attackId, monsterId, then the thirteen values in the record's order.
            out.i(Integer.parseInt(f[2])).i(Integer.parseInt(f[1]));
            for (int k = 3; k < 16; k++) {
                out.i(Integer.parseInt(f[k]));
            }
        }
        return out.bytes();
    }

    // ---- server records ---------------------------------------------------------------------

    /** Queues one server record: its type, then the fields as the record type lays them out. */
    public static void pushServerRecord(int type, byte[] fields) {
        serverMessages.i(type).raw(fields);
    }

    /** The queued records, ended by type 0; just the end when none are queued. */
    @Implementation
    protected static byte[] getServerMessage() {
        byte[] data = serverMessages.i(0).bytes();
        serverMessages = new Out();
        return data;
    }

    /** Queues a skill-exercise packet: the caster's tag, level (caster kind) and id, and its commands {type, target, value}. */
    public static void pushSkillExercise(int tag, int level, int casterId, int[]... commands) {
        Out out = new Out().h(tag).b(level).i(casterId).i(commands.length);
        for (int[] c : commands) {
            out.b(c[0]).i(c[1]).i(c[2]);
        }
        skillExercises.add(out.bytes());
    }

    @Implementation
    protected static byte[] getSkillExercise() {
        Out out = new Out().i(skillExercises.size());
        for (byte[] packet : skillExercises) {
            out.raw(packet);
        }
        skillExercises.clear();
        return out.bytes();
    }

    @Implementation
    protected static byte[] getSkillExerciseNew() {
        return skillExercises.isEmpty() ? null : skillExercises.remove(0);
    }

    // ---- chat ---------------------------------------------------------------------------------

    /** A chat line from another player arrives. */
    public static void receiveChat(String name, String message, int flag, int mode) {
        chats.add(new Object[]{name, message, flag, mode});
    }

    private static void sent(int mode, String message) {
        requests.add("chat " + mode + " " + message);
        chats.add(new Object[]{playerName, message, playerId, mode});
    }

    @Implementation
    protected static void chatSay(String msg) {
        sent(1, msg);
    }

    @Implementation
    protected static void chatShout(String msg) {
        sent(2, msg);
    }

    @Implementation
    protected static void chatTell(String msg, int id) {
        sent(3, msg);
    }

    @Implementation
    protected static void chatParty(String msg) {
        sent(4, msg);
    }

    @Implementation
    protected static void chatGuild(String msg) {
        sent(5, msg);
    }

    @Implementation
    protected static void chatTrade(String msg) {
        sent(12, msg);
    }

    @Implementation
    protected static void chatGroup(String msg) {
        sent(18, msg);
    }

    @Implementation
    protected static byte[] getChatInfo() {
        Out out = new Out().i(chats.size());
        for (Object[] c : chats) {
            out.s((String) c[0]).s((String) c[1]).i((Integer) c[2]).i((Integer) c[3]);
        }
        chats.clear();
        return out.bytes();
    }

    // ---- the bag, storage and charged items -------------------------------------------------

    /** Puts an item in the bag; slot type 64 for a stackable item. */
    public static Item addItem(int itemId, int slotType, int count) {
        Item item = new Item(itemId, nextListId++, slotType, count);
        bag.add(item);
        return item;
    }

    public static Item addStorageItem(int itemId, int count) {
        Item item = new Item(itemId, nextListId++, 64, count);
        storage.add(item);
        return item;
    }

    /** The other storages by id (the player's own is 0), and the guild's. */
    private static final Map<Integer, List<Item>> storages = new HashMap<>();
    private static final List<Item> guildStorage = new ArrayList<>();

    public static void addStorageItem(int storageId, int itemId, int count) {
        (storageId == 0 ? storage : storages.computeIfAbsent(storageId, k -> new ArrayList<>()))
                .add(new Item(itemId, nextListId++, 64, count));
    }

    public static void addGuildStorageItem(int itemId, int count) {
        guildStorage.add(new Item(itemId, nextListId++, 64, count));
    }

    /** The items set aside for cramming: {item id, copy's list flag}. */
    private static final List<int[]> cramList = new ArrayList<>();

    public static void addCramItem(int itemId, int listFlag) {
        cramList.add(new int[]{itemId, listFlag});
    }

    /** A paid item: only a test's own call or a step of the start puts one on the server. */
    public static void addChargeItem(int itemId, int amount) {
        chargeItems.add(new int[]{itemId, amount});
    }

    private static Out items(List<Item> items) {
        Out out = new Out().i(items.size());
        for (Item item : items) {
            out.i(item.itemId).i(item.listId).b(item.slotType).h(item.count).i(0).i(0).h(0).h(item.locked).b(0).h(0);
        }
        return out;
    }

    @Implementation
    protected static byte[] getItemList() {
        Out out = items(bag).i(cramList.size());
        for (int[] c : cramList) {
            out.i(c[0]).i(c[1]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getStorageItemData(int storageId) {
        return items(storageId == 0 ? storage : storages.getOrDefault(storageId, new ArrayList<>())).bytes();
    }

    @Implementation
    protected static byte[] getGuildStorageItemData() {
        Out out = new Out().i(guildStorage.size());
        for (Item item : guildStorage) {
            out.i(item.itemId).i(item.listId).b(item.slotType).h(item.count).i(0).i(0).h(0).h(0).b(0).h(0);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getChargeItemList() {
        Out out = new Out().i(chargeItems.size());
        for (int[] c : chargeItems) {
            out.l(0).i(c[0]).h(c[1]);
        }
        return out.bytes();
    }

    @Implementation
    protected static int[] getChargeIslandItemList() {
        int[] list = new int[1 + 2 * chargeItems.size()];
        list[0] = chargeItems.size();
        for (int k = 0; k < chargeItems.size(); k++) {
            list[1 + 2 * k] = chargeItems.get(k)[0];
            list[2 + 2 * k] = chargeItems.get(k)[1];
        }
        return list;
    }

    /** Equips an item in slot 0 head .. 3 weapon .. 7 feet. */
    public static void setEquip(int slot, int itemId) {
        while (equip.size() <= slot) {
            equip.add(new int[]{0});
        }
        equip.get(slot)[0] = itemId;
        changeFlags |= 16;
    }

    @Implementation
    protected static byte[] getEquipList() {
        Out out = new Out().i(equip.size());
        for (int[] e : equip) {
            out.i(e[0]);
        }
        return out.bytes();
    }

    @Implementation
    protected static void removeItemFromCramList(int itemId) {
        requests.add("uncram " + itemId);
        cramList.removeIf(c -> c[0] == itemId);
    }

    /** The equipment changes: 0 head .. 3 weapon .. 7 feet; the client is told through change flag 16. */
    @Implementation
    protected static void equipChange(int head, int body, int legs, int weapon, int shield, int accessory, int hands,
            int feet) {
        int[] ids = {head, body, legs, weapon, shield, accessory, hands, feet};
        for (int slot = 0; slot < ids.length; slot++) {
            setEquip(slot, ids[slot]);
        }
    }

    // ---- the player's status, skills and buffs ----------------------------------------------

    @Implementation
    protected static short getUserJob() {
        return job;
    }

    /** The player's base HP and MP and nine stats, and what the server last worked out with the equipment and party. */
    private static final int[] baseStatus = new int[11];
    private static final int[] status = new int[11];

    /** The player's own HP, MP and stats (strength, vitality, agility, dexterity, intelligence, luck, mentality, soul, chaos). */
    public static void setBaseStatus(int maxHp, int maxMp, int[] stats) {
        baseStatus[0] = maxHp;
        baseStatus[1] = maxMp;
        System.arraycopy(stats, 0, baseStatus, 2, 9);
        System.arraycopy(baseStatus, 0, status, 0, 11);
    }

    /** The status with the equipped items' HP and MP and the party's bonus to each stat. */
    private static int[] workOutStatus(int[] equipped, int[] partyBonus) {
        int[] worked = baseStatus.clone();
        for (int itemId : equipped) {
            String[] f = db().get("item:" + itemId);
            if (f != null) {
                worked[0] += Integer.parseInt(f[9]);
                worked[1] += Integer.parseInt(f[10]);
            }
        }
        for (int k = 0; partyBonus != null && k < partyBonus.length && k < 9; k++) {
            worked[2 + k] += partyBonus[k];
        }
        return worked;
    }

    @Implementation
    protected static void calsStatusWithItemUUID(int[] equipped, int[] partyBonus, int mapId) {
        System.arraycopy(workOutStatus(equipped, partyBonus), 0, status, 0, 11);
    }

    /** The status the equipment and bonus would give, into tmpStats, without taking it. */
    @Implementation
    protected static void calcTmpStatus(int[] equipped, int[] partyBonus, int mapId, int[] tmpStats) {
        int[] worked = workOutStatus(equipped, partyBonus);
        System.arraycopy(worked, 0, tmpStats, 0, Math.min(tmpStats.length, worked.length));
    }

    @Implementation
    protected static byte[] getUserStatus() {
        Out out = new Out().i(status[0]).i(status[1]).i(exp).i(money);
        for (int k = 2; k < 11; k++) {
            out.h(status[k]);
        }
        out.i(status[0] / 20).i(status[1] / 20).h(0);
        for (int k = 0; k < 8; k++) {
            out.h(0);
        }
        return out.i(guildName.isEmpty() ? 0 : 1).i(0).i(0).h(0).bytes();
    }

    private static boolean skillSetChanged;

    /** The player's skill set changes, as the Skill Change skill does. */
    public static void changeSkillSet() {
        skillSetChanged = true;
    }

    /** Bit 0: the skill set changed since the client last asked. */
    @Implementation
    protected static int GetSkillChangeFlagFromNative() {
        int flag = skillSetChanged ? 1 : 0;
        skillSetChanged = false;
        return flag;
    }

    /** The player learned a skill: active or passive, at a level. */
    public static void addSkill(int skillId, int level, boolean active) {
        (active ? activeSkills : passiveSkills).add(new int[]{skillId, level});
    }

    @Implementation
    protected static byte[] getSkillList() {
        Out out = new Out().i(activeSkills.size());
        for (int[] s : activeSkills) {
            out.h(s[0]).b(s[1]);
        }
        out.i(passiveSkills.size());
        for (int[] s : passiveSkills) {
            out.h(s[0]).b(s[1]);
        }
        return out.bytes();
    }

    /** A status effect on the player: its id, state (code * 100 + rank), seconds left, and 1 to warn on overflow; it takes the place of one it holds under that id. */
    public static void addBuff(int id, int state, int seconds, int flag) {
        dropBuff(id);
        buffs.add(new int[]{id, state, seconds, flag, 0});
        buffStarts.add(SystemClock.uptimeMillis());
    }

    /** A status effect the player holds ends before its time. */
    public static void endBuff(int id) {
        if (dropBuff(id)) {
            endedBuffs.add(id);
        }
    }

    /** Lets go of the effect held under the id; false when none is. */
    private static boolean dropBuff(int id) {
        for (int k = 0; k < buffs.size(); k++) {
            if (buffs.get(k)[0] == id) {
                buffs.remove(k);
                buffStarts.remove(k);
                return true;
            }
        }
        return false;
    }

    /** The effects not handed out yet, then the ends of those whose time is up or that ended. */
    @Implementation
    protected static byte[] getBuffList() {
        List<int[]> fresh = new ArrayList<>();
        for (int k = 0; k < buffs.size(); k++) {
            int[] b = buffs.get(k);
            if (SystemClock.uptimeMillis() >= buffStarts.get(k) + b[2] * 1000L) {
                endedBuffs.add(b[0]);
                buffs.remove(k);
                buffStarts.remove(k--);
            } else if (b[4] == 0) {
                b[4] = 1;
                fresh.add(b);
            }
        }
        Out out = new Out().i(fresh.size());
        for (int[] b : fresh) {
            out.h(b[0]).i(b[1]).i(b[2]).i(b[3]);
        }
        out.i(endedBuffs.size());
        for (int id : endedBuffs) {
            out.h(id);
        }
        endedBuffs.clear();
        return out.bytes();
    }

    // ---- mail, blacklist, party, friends, guild ---------------------------------------------

    /** A mail arrives, dated the day it comes. */
    public static void addMail(int id, String title, String sender, String body, int type) {
        mails.add(new Object[]{id, title, sender, body, type,
                new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date())});
    }

    @Implementation
    protected static byte[] getMiniMailTitleList() {
        Out out = new Out().i(mails.size());
        for (Object[] m : mails) {
            out.i((Integer) m[0]).s((String) m[1]).s((String) m[2]).s((String) m[5]).i((Integer) m[4]).i(0);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getMialBody(int mailId, String sender) {
        for (Object[] m : mails) {
            if ((Integer) m[0] == mailId) {
                return new Out().i(mailId).s((String) m[1]).s((String) m[2]).s(playerName).s((String) m[3])
                        .i((Integer) m[4]).i(1).i(0).bytes();
            }
        }
        return null;
    }

    @Implementation
    protected static int blacklistAdd(int id, String name) {
        blacklist.add(new Object[]{id, name});
        return 0;
    }

    @Implementation
    protected static void blacklistErase(int id) {
        blacklist.removeIf(e -> (Integer) e[0] == id);
    }

    @Implementation
    protected static byte[] getblacklistList() {
        Out out = new Out().i(blacklist.size());
        for (Object[] e : blacklist) {
            out.i((Integer) e[0]).s((String) e[1]);
        }
        return out.bytes();
    }

    /** A player joins the party or the friend list: id, name, level, whether they are online, and the map they are on. */
    public static void addPartyMember(int id, String name, int level, boolean online, int mapCode) {
        party.add(new Object[]{id, name, level, online ? 1 : 0, mapCode});
        changeFlags |= 1;
    }

    public static void addFriend(int id, String name, int level, boolean online, int mapCode) {
        friends.add(new Object[]{id, name, level, online ? 1 : 0, mapCode});
        changeFlags |= 2;
    }

    /** Another player comes near: id and where, in field units. */
    public static void addNearbyPlayer(int id, int x, int y) {
        nearby.add(new int[]{id, x, y});
        changeFlags |= 8;
    }

    /** What changed since the client last asked: 1 the party, 2 the friends, 4 the guild, 8 the players nearby, 16 the equipment. */
    @Implementation
    protected static int getChangeFlag() {
        int changed = changeFlags;
        changeFlags = 0;
        return changed;
    }

    @Implementation
    protected static byte[] getVicinagePosition() {
        Out out = new Out().i(nearby.size());
        for (int[] p : nearby) {
            out.i(p[0]).h(0).i(p[1] * 256).i(p[2] * 256).b(0).b(0).b(100).h(0);
        }
        return out.bytes();
    }

    private static byte[] players(List<Object[]> list) {
        Out out = new Out().i(list.size());
        for (Object[] p : list) {
            out.i((Integer) p[0]).s((String) p[1]).h((Integer) p[2]).h(0).b((Integer) p[3]).i((Integer) p[4]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getPartyList() {
        return players(party);
    }

    @Implementation
    protected static byte[] getFriendList() {
        return players(friends);
    }

    @Implementation
    protected static void partyInvite(int playerId) {
        requests.add("partyInvite " + playerId);
    }

    @Implementation
    protected static void friendInvite(int characterId) {
        requests.add("friendInvite " + characterId);
    }

    @Implementation
    protected static void guildInvite(int characterId) {
        requests.add("guildInvite " + characterId);
    }

    @Implementation
    protected static void tradeInvite(int characterId) {
        requests.add("tradeInvite " + characterId);
    }

    /** Another player invites the player: 0 party, 1 friends, 2 guild, 3 trade. */
    public static void invite(int type, int userId, int guildId, String name) {
        invites.add(new Object[]{type, userId, guildId, name});
    }

    @Implementation
    protected static byte[] getPartyInvite() {
        Out out = new Out().i(invites.size());
        for (Object[] v : invites) {
            out.i((Integer) v[0]).i((Integer) v[1]).i((Integer) v[2]).s((String) v[3]);
        }
        invites.clear();
        return out.bytes();
    }

    @Implementation
    protected static void partyLaterJoin(int id) {
        requests.add("partyLaterJoin " + id);
    }

    @Implementation
    protected static void partyNotJoin(int id) {
        requests.add("partyNotJoin " + id);
    }

    @Implementation
    protected static void friendLaterJoin(int id) {
        requests.add("friendLaterJoin " + id);
    }

    @Implementation
    protected static void friendNotJoin(int id) {
        requests.add("friendNotJoin " + id);
    }

    @Implementation
    protected static void guildLaterJoin(int id) {
        requests.add("guildLaterJoin " + id);
    }

    @Implementation
    protected static void guildNotJoin(int id) {
        requests.add("guildNotJoin " + id);
    }

    @Implementation
    protected static void tradeCancel() {
        requests.add("tradeCancel");
    }

    /** A guild member: id, name, job, rank (above 1 may invite), level, and whether they are online. */
    public static void addGuildMember(int id, String name, int job, int rank, int level, boolean online) {
        guildMembers.add(new Object[]{id, name, level, online ? 1 : 0, job, rank});
        changeFlags |= 4;
    }

    @Implementation
    protected static byte[] getGuildInfomation() {
        return new Out().s(guildName).s(guildNotice).b(guildLevel).bytes();
    }

    private static int guildExp;
    /** The guild's skill {skill, limit, effect, shown effect} and portals {first, second, time}. */
    private static final int[] guildSkill = new int[4];
    private static final int[] guildPortal = new int[3];
    /** What changed of the guild since the client last asked: 4 portals, 8 skills, 0x200 level. */
    private static int guildChangeFlags;

    public static void setGuildLevel(int level, int experience) {
        guildLevel = level;
        guildExp = experience;
        guildChangeFlags |= 0x200;
    }

    public static void setGuildSkill(int skill, int limit, int effect, int shownEffect) {
        guildSkill[0] = skill;
        guildSkill[1] = limit;
        guildSkill[2] = effect;
        guildSkill[3] = shownEffect;
        guildChangeFlags |= 8;
    }

    public static void setGuildPortal(int first, int second, int seconds) {
        guildPortal[0] = first;
        guildPortal[1] = second;
        guildPortal[2] = seconds;
        guildChangeFlags |= 4;
    }

    @Implementation
    protected static int guildSkillGetChangeFlag() {
        int changed = guildChangeFlags;
        guildChangeFlags = 0;
        return changed;
    }

    @Implementation
    protected static byte[] getGuildSkillInformation() {
        return new Out().i(guildLevel).i(guildExp).i(guildSkill[0]).i(guildSkill[1]).i(guildSkill[2]).i(guildSkill[3]).bytes();
    }

    @Implementation
    protected static byte[] getGuildSkillPortalInformation() {
        return new Out().i(guildPortal[0]).i(guildPortal[1]).i(guildPortal[2]).bytes();
    }

    @Implementation
    protected static byte[] getGuildLevelInformation() {
        return new Out().i(guildLevel).i(guildExp).bytes();
    }

    @Implementation
    protected static byte[] getGuildMemberList() {
        Out out = new Out().i(guildMembers.size());
        for (Object[] m : guildMembers) {
            out.i((Integer) m[0]).s((String) m[1]).h((Integer) m[4]).h((Integer) m[5]).b((Integer) m[3]).i((Integer) m[2]);
        }
        return out.bytes();
    }

    // ---- the account: ban, logout timer, GM, event flags, servers ---------------------------

    /** The server bans the account: type bits (1 lifts, 2 blocks chat, 4 blocks public chat, 8 notice) and hours. */
    public static void ban(int type, int hours) {
        events.put("banData", new Out().h(type).h(hours).bytes());
    }

    @Implementation
    protected static byte[] getBanData() {
        return once("banData");
    }

    public static void startLogoutTimer(int seconds) {
        events.put("logoutTimer", new Out().i(seconds).bytes());
    }

    @Implementation
    protected static byte[] getLogoutTimer() {
        return once("logoutTimer");
    }

    public static void gmCommand(int command, int first, int second) {
        events.put("gmCommand", new Out().i(command).i(first).i(second).bytes());
    }

    @Implementation
    protected static byte[] getGMCommand() {
        return once("gmCommand");
    }

    public static void setEventFlag(int type, int value) {
        eventFlags.add(new short[]{(short) type, (short) value});
    }

    @Implementation
    protected static byte[] getEventFlag() {
        if (eventFlags.isEmpty()) {
            return null;
        }
        Out out = new Out().i(eventFlags.size());
        for (short[] f : eventFlags) {
            out.h(f[0]).h(f[1]);
        }
        eventFlags.clear();
        return out.bytes();
    }

    /** A game server: id, name, address, status, and the content and map codes it serves. */
    public static void addServer(int id, String name, String uri, int status, int contentCode, int mapCode) {
        servers.add(new Object[]{id, name, uri, status, contentCode, mapCode});
    }

    @Implementation
    protected static byte[] getServerList() {
        Out out = new Out().i(servers.size());
        for (Object[] s : servers) {
            out.h((Integer) s[0]).s((String) s[1]).s((String) s[2]).h((Integer) s[3]).h((Integer) s[4]).h((Integer) s[5]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getServerNotice() {
        return serverNotice == null ? null : new Out().s(serverNotice).bytes();
    }

    @Implementation
    protected static void startConnectServer(String domain, int port, int mode) {
        requests.add("connect " + domain + ":" + port + " " + mode);
    }

    @Implementation
    protected static byte[] getGoogleAuthToken(String account) {
        // A sign-in service is not to be had: it gives no token.
        return null;
    }

    @Implementation
    protected static byte[] getGalneniaToken(String userId, String password) {
        return null;
    }

    // ---- monsters on the field --------------------------------------------------------------

    private static final List<int[]> fieldMonsters = new ArrayList<>();
    private static final List<int[]> monsterChanges = new ArrayList<>();
    private static final List<int[]> debugStatus = new ArrayList<>();
    private static final List<int[]> serverEvents = new ArrayList<>();

    /** This frame's monster changes: {old, new, owner}, statuses {id, 3 bytes}, moves {id, time, from, to}, states, removals. */
    private static final List<int[]> monsterStatuses = new ArrayList<>();
    private static final List<int[]> monsterMoves = new ArrayList<>();
    private static final List<int[]> monsterStates = new ArrayList<>();
    private static final List<Integer> monsterRemovals = new ArrayList<>();

    /** A monster comes onto the field: its id, type (species * 100 + attack table), level, map and point. */
    public static void addFieldMonster(int id, int type, int level, int mapId, int x, int y) {
        fieldMonsters.add(new int[]{id, type, level, mapId, x, y});
        monsterMoves.add(new int[]{id, 0, x, y, x, y});
    }

    private static int[] fieldMonster(int id) {
        for (int[] m : fieldMonsters) {
            if (m[0] == id) {
                return m;
            }
        }
        return null;
    }

    /** A monster walks to a point in tenths of a second. */
    public static void moveMonster(int id, int tenths, int x, int y) {
        int[] m = fieldMonster(id);
        monsterMoves.add(new int[]{id, tenths, m[4], m[5], x, y});
        m[4] = x;
        m[5] = y;
    }

    public static void setMonsterStatus(int id, int first, int second, int third) {
        monsterStatuses.add(new int[]{id, first, second, third});
    }

    public static void setMonsterState(int id, int state) {
        monsterStates.add(new int[]{id, state});
    }

    /** A monster leaves the field. */
    public static void removeFieldMonster(int id) {
        fieldMonsters.remove(fieldMonster(id));
        monsterRemovals.add(id);
    }

    /** Where the field's monsters stand: id, then from and to, each the same point. */
    @Implementation
    protected static byte[] getMonsterPosition() {
        Out out = new Out().i(fieldMonsters.size());
        for (int[] m : fieldMonsters) {
            out.i(m[0]).i(m[4]).i(m[5]).i(m[4]).i(m[5]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getMonster(int id) {
        for (int[] m : fieldMonsters) {
            if (m[0] == id) {
                return new Out().i(m[0]).i(m[1]).i(m[2]).h(1).i(m[3]).i(0).i(m[4]).i(m[5]).bytes();
            }
        }
        return null;
    }

    /** The server moves a monster to another id and owner. */
    public static void changeMonster(int oldId, int newId, int ownerId) {
        int[] m = fieldMonster(oldId);
        if (m != null) {
            m[0] = newId;
        }
        monsterChanges.add(new int[]{oldId, newId, ownerId});
    }

    /** This frame's monster changes in their five sections, each handed out once. */
    @Implementation
    protected static byte[] getMonsterData() {
        Out out = new Out().i(monsterChanges.size());
        for (int[] c : monsterChanges) {
            out.i(c[0]).i(c[1]).i(c[2]);
        }
        out.i(monsterStatuses.size());
        for (int[] st : monsterStatuses) {
            out.i(st[0]).b(st[1]).b(st[2]).b(st[3]);
        }
        out.i(monsterMoves.size());
        for (int[] mv : monsterMoves) {
            out.i(mv[0]).h(mv[1]).i(mv[2] * 256).i(mv[3] * 256).i(mv[4] * 256).i(mv[5] * 256);
        }
        out.i(monsterStates.size());
        for (int[] st : monsterStates) {
            out.i(st[0]).i(st[1]);
        }
        out.i(monsterRemovals.size());
        for (int id : monsterRemovals) {
            out.i(id);
        }
        for (List<?> list : new List<?>[]{monsterChanges, monsterStatuses, monsterMoves, monsterStates, monsterRemovals}) {
            list.clear();
        }
        return out.bytes();
    }

    // ---- GM and debug, server events ---------------------------------------------------------

    public static void setDebugStatus(int key, int value) {
        debugStatus.add(new int[]{key, value});
    }

    @Implementation
    protected static byte[] GetDebugStatusData() {
        Out out = new Out().i(debugStatus.size());
        for (int[] d : debugStatus) {
            out.i(d[0]).i(d[1]);
        }
        return out.bytes();
    }

    public static void serverEvent(int eventType, int flags) {
        serverEvents.add(new int[]{eventType, flags});
    }

    @Implementation
    protected static byte[] getServerEventRequest() {
        if (serverEvents.isEmpty()) {
            return null;
        }
        Out out = new Out().i(serverEvents.size());
        for (int[] e : serverEvents) {
            out.i(e[0]).i(e[1]);
        }
        serverEvents.clear();
        return out.bytes();
    }

    // ---- login and start points ---------------------------------------------------------------

    /** The start point the server gives; 0 for none. */
    public static int startPoint;

    @Implementation
    protected static byte[] getStartPoint() {
        return startPoint == 0 ? null : new Out().i(startPoint).bytes();
    }

    // ---- products -----------------------------------------------------------------------------

    /** The production skills (six), and what the last product took and made. */
    public static int[] productSkills = new int[6];
    private static byte[] productResult = new Out().i(0).i(0).i(0).i(0).i(0).i(0).bytes();
    private static final List<Object[]> recipes = new ArrayList<>();

    public static void setProductResult(int productId, int count, int level, int[][] ingredients, int[][] outputs) {
        Out out = new Out().i(productId).i(count).i(level).i(ingredients.length);
        for (int[] g : ingredients) {
            out.i(g[0]).i(g[1]);
        }
        out.raw(pairs(draws(productId, 1))).i(outputs.length);
        for (int[] o : outputs) {
            out.i(o[0]).i(o[1]).i(o[2]);
        }
        productResult = out.bytes();
    }

    /** A recipe: its id, name, and the materials {item id, count} it takes. */
    public static void addRecipe(int id, String name, int[][] materials) {
        recipes.add(new Object[]{id, name, materials});
    }

    /** What making a product may draw: skills {id, level} and materials {item id, count}. */
    private static final List<Object[]> recipeDraws = new ArrayList<>();

    public static void addRecipeDraws(int productId, int[][] skills, int[][] materials) {
        recipeDraws.add(new Object[]{productId, skills, materials});
    }

    private static int[][] draws(int productId, int part) {
        for (Object[] d : recipeDraws) {
            if ((Integer) d[0] == productId) {
                return (int[][]) d[part];
            }
        }
        return new int[0][];
    }

    private static byte[] pairs(int[][] pairs) {
        Out out = new Out().i(pairs.length);
        for (int[] p : pairs) {
            out.i(p[0]).i(p[1]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getProductDrawSkillData(int productId) {
        return pairs(draws(productId, 1));
    }

    @Implementation
    protected static byte[] getProductDrawMaterialData(int productId) {
        return pairs(draws(productId, 2));
    }

    @Implementation
    protected static byte[] getProductSkillData() {
        Out out = new Out();
        for (int skill : productSkills) {
            out.h(skill);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getProductResultData() {
        return productResult;
    }

    @Implementation
    protected static byte[] getProductRecipeData(int mapId, int index) {
        Out out = new Out().i(recipes.size());
        for (Object[] r : recipes) {
            out.i((Integer) r[0]).s((String) r[1]);
        }
        return out.bytes();
    }

    /** The recipe whose materials are exactly the given {id, count} pairs (after 8 leading ints), or 0. */
    @Implementation
    protected static int getProductRecipe(int[] args) {
        int n = args[7];
        for (Object[] r : recipes) {
            int[][] materials = (int[][]) r[2];
            if (materials.length != n) {
                continue;
            }
            boolean same = true;
            for (int k = 0; k < n; k++) {
                same &= materials[k][0] == args[8 + 2 * k] && materials[k][1] == args[9 + 2 * k];
            }
            if (same) {
                return (Integer) r[0];
            }
        }
        return 0;
    }

    @Implementation
    protected static void requestProductData(int[] data) {
        requests.add("product " + java.util.Arrays.toString(data));
    }

    // ---- trade --------------------------------------------------------------------------------

    private static Out tradeOffer = new Out().i(0).i(0).i(0);

    /** What the trade partner offers: money, and items {item id, copy id, slot type, count}. */
    public static void setTradeOffer(int partnerId, int money, int[]... items) {
        Out out = new Out().i(partnerId).i(money).i(items.length);
        for (int[] it : items) {
            out.i(it[0]).i(it[1]).b(it[2]).h(it[3]).i(0).i(0).h(0).h(0).b(0).h(0);
        }
        tradeOffer = out;
    }

    @Implementation
    protected static byte[] getTradeOtherItemList() {
        return tradeOffer.bytes();
    }

    // ---- pets ---------------------------------------------------------------------------------

    /** The owner's pets: {unique id, template id, level, bonus points}, their names, and the slots. */
    public static final List<int[]> pets = new ArrayList<>();
    public static final List<String> petNames = new ArrayList<>();
    public static int petSlots = 6;

    /**
     * A pet comes to the owner, while the owner has a slot for it, with its kind's base stats:
     * strength its attack, agility its evasion, vitality its defense, intelligence its magic
     * attack, dexterity its accuracy, luck its critical, and its HP and MP.
     */
    public static void addPet(int uniqueId, int templateId, String name, int level, int bonusPoints) {
        String[] kind = db().get("islandmonster:" + templateId);
        if (pets.size() < petSlots) {
            int[] pet = {uniqueId, templateId, level, bonusPoints, 0, 0, 0, 0, 0, 0, 0, 0};
            int[] fields = {6, 11, 8, 7, 10, 12, 4, 5};
            for (int k = 0; kind != null && k < fields.length; k++) {
                pet[4 + k] = Integer.parseInt(kind[fields[k]]);
            }
            pets.add(pet);
            petNames.add(name);
        }
    }

    @Implementation
    protected static byte[] getPetListData() {
        Out out = new Out().h(pets.size()).h(petSlots).h(0).h(0).i(pets.size());
        for (int k = 0; k < pets.size(); k++) {
            int[] p = pets.get(k);
            out.i(p[0]).h(p[1]).s(petNames.get(k)).h(p[2]).h(0).h(p[3]);
            for (int stat = 4; stat < 12; stat++) {
                out.h(p[stat]);
            }
        }
        return out.bytes();
    }

    /** A pet was hit: its id, the damage, the critical part, and the element. */
    public static void petHit(int petId, int damage, int critical, int element) {
        events.put("petDamage", new Out().i(petId).i(damage).i(critical).h(element).bytes());
    }

    @Implementation
    protected static byte[] getPetDamageData() {
        return once("petDamage");
    }

    private static final List<int[]> petHpMp = new ArrayList<>();

    /** A pet hit a monster: its id, the damage, and the element. */
    public static void petAttacked(int petId, int damage, int element) {
        events.put("petAttack", new Out().i(petId).i(damage).h(element).bytes());
    }

    @Implementation
    protected static byte[] getPetAttackDamageData() {
        return once("petAttack");
    }

    /** A pet healed: the amount and the kind of heal. */
    public static void petHealed(int amount, int type) {
        events.put("petHeal", new Out().i(amount).b(type).bytes());
    }

    @Implementation
    protected static byte[] getPetHealData() {
        return once("petHeal");
    }

    /** A pet's HP and MP change. */
    public static void petHpMpChanged(int petId, int hp, int mp) {
        petHpMp.add(new int[]{petId, hp, mp});
    }

    @Implementation
    protected static byte[] getPetHpMpChangeData() {
        Out out = new Out().i(petHpMp.size());
        for (int[] c : petHpMp) {
            out.i(c[0]).i(c[1]).i(c[2]);
        }
        petHpMp.clear();
        return out.bytes();
    }

    /** Feeds a pet: the items (keys) in their counts (values) leave the bag. */
    @Implementation
    protected static void SendPetFeed(int[] data) {
        requests.add("petFeed " + java.util.Arrays.toString(data));
        int n = data[3];
        for (int k = 0; k < n; k++) {
            take(data[4 + k], data[5 + n + k]);
        }
    }

    // ---- island requests: pending for two polls, then done (0) or failed (2) --------------------

    private static int islandState;
    private static int islandPolls;
    private static int islandResult;
    /** A test's own setting: the next island request fails, or never answers; neither changes anything. */
    public static boolean islandFails;
    public static boolean islandSilent;
    private static int petNewSkill;
    /** The skill each pet has learned, by pet id. */
    private static final Map<Integer, Integer> petSkills = new HashMap<>();

    private static void islandRequest(String request) {
        requests.add(request);
        islandState = 1;
        islandPolls = islandSilent ? Integer.MAX_VALUE : 2;
        islandResult = islandFails || islandSilent ? 2 : 0;
    }

    @Implementation
    protected static int getislandState() {
        if (islandState == 1 && --islandPolls <= 0) {
            islandState = islandResult;
        }
        return islandState;
    }

    @Implementation
    protected static void resetislandState() {
        islandState = 0;
    }

    // ---- the owner's island slots: a name ("" unused) and object ids each ------------------------

    public static final String[] islandNames = new String[4];
    public static final int[][] islandObjects = new int[4][];
    private static int islandActive;
    public static int islandLogin;
    private static int islandSetting;

    /** A test's own setting: slot's island, with the objects that stand on it. */
    public static void setIsland(int slot, String name, int objects) {
        islandNames[slot] = name;
        islandObjects[slot] = new int[objects];
        for (int k = 0; k < objects; k++) {
            islandObjects[slot][k] = 500 + k;
        }
    }

    private static void resetIslands() {
        for (int k = 0; k < 4; k++) {
            setIsland(k, "", 0);
        }
        islandActive = 0;
        islandLogin = 101;
        islandSetting = 0;
    }

    public static int getIslandSetting() {
        return islandSetting;
    }

    @Implementation
    protected static byte[] getislandListfromNative() {
        Out out = new Out().i(4);
        for (String name : islandNames) {
            out.s(name);
        }
        return out.h(islandActive).h(islandLogin).bytes();
    }

    @Implementation
    protected static int[] getislandObj() {
        return islandObjects[islandActive];
    }

    /**
     * The island in the slot is pulled down and its objects go to the bag: the slot is unused
     * again. Objects that do not fit in the bag's 50 slots keep the island standing (state 3).
     */
    @Implementation
    protected static void islandDestruct(short slot) {
        islandRequest("islandDestruct " + slot);
        if (islandResult != 0) {
            return;
        }
        if (bag.size() + islandObjects[slot].length > 50) {
            islandResult = 3;
            return;
        }
        for (int id : islandObjects[slot]) {
            addItem(id, 0, 1);
        }
        setIsland(slot, "", 0);
    }

    @Implementation
    protected static void islandMove(int slot) {
        islandRequest("islandMove " + slot);
        islandActive = islandResult == 0 ? slot : islandActive;
    }

    @Implementation
    protected static void islandFirstLoginSave(short value) {
        islandRequest("islandFirstLoginSave " + value);
        islandLogin = islandResult == 0 ? value : islandLogin;
    }

    @Implementation
    protected static int islandGetSetting() {
        return islandSetting;
    }

    @Implementation
    protected static int islandSaveSetting(short[] setting, String text1, String text2) {
        islandRequest("islandSaveSetting " + setting[0]);
        islandSetting = islandResult == 0 ? setting[0] : islandSetting;
        return 0;
    }

    @Implementation
    protected static void GetislandList(int owner) {
        islandRequest("GetislandList " + owner);
    }

    @Implementation
    protected static void getItemListinIsland() {
        islandRequest("getItemListinIsland");
    }

    @Implementation
    protected static int islandGetChargeIslandItemServer() {
        islandRequest("islandGetChargeIslandItemServer");
        return 0;
    }

    @Implementation
    protected static void requestIslandInfo() {
        islandRequest("requestIslandInfo");
    }

    @Implementation
    protected static void requestIslandObjects() {
        islandRequest("requestIslandObjects");
    }

    @Implementation
    protected static void requestIslandStatus() {
        islandRequest("requestIslandStatus");
    }

    /** The pet forgets its skill for a fee of 500; a pet without one, or too little money, fails. */
    @Implementation
    protected static void PetSkillForget(int petId) {
        islandRequest("petSkillForget " + petId);
        if (islandResult != 0 || petSkills.getOrDefault(petId, 0) == 0 || money < 500) {
            islandResult = 2;
            return;
        }
        money -= 500;
        petSkills.remove(petId);
    }

    /** One egg leaves the bag and the pet learns the egg's skill; without the egg it fails. */
    @Implementation
    protected static void PetSkillEgg(int eggId, int petId) {
        String[] egg = db().get("egg:" + eggId);
        islandRequest("petSkillEgg " + eggId + " " + petId);
        if (islandResult != 0 || egg == null || !take(eggId, 1)) {
            islandResult = 2;
            return;
        }
        petNewSkill = Integer.parseInt(egg[2]);
        petSkills.put(petId, petNewSkill);
    }

    @Implementation
    protected static int getPetNewSkill() {
        return petNewSkill;
    }

    /**
     * The material pet goes into the primary one, which gains a level, for 100 points. It keeps
     * the skill the slot names: 0 its own (or, without one, the material's), 1 the material's,
     * 2 none. Without the points, or when it fails, nothing changes.
     */
    @Implementation
    protected static void sendPetSynthesize(int material, int primary, short slot) {
        islandRequest("petSynthesize " + material + " " + primary + " " + slot);
        if (islandResult != 0 || exp < 100) {
            islandResult = 2;
            return;
        }
        exp -= 100;
        int own = petSkills.getOrDefault(primary, 0);
        int other = petSkills.getOrDefault(material, 0);
        petNewSkill = slot == 0 ? (own != 0 ? own : other) : slot == 1 ? other : 0;
        petSkills.put(primary, petNewSkill);
        petSkills.remove(material);
        for (int k = 0; k < pets.size(); k++) {
            if (pets.get(k)[0] == primary) {
                pets.get(k)[2]++;
            }
            if (pets.get(k)[0] == material) {
                pets.remove(k);
                petNames.remove(k--);
            }
        }
    }

    // ---- chat groups: channels 0 create/settings, 1 list, 3 join, 4 leave, 2 the group changed ---

    /** A chat group on the server. */
    public static final class Group {
        public final int id;
        public String name;
        public int leaderId;
        public String leaderName;
        public int category;
        public int maxMembers;
        public String password;
        public int masterId;
        public final List<Object[]> members = new ArrayList<>();

        Group(int id, String name, int leaderId, String leaderName, int category, int maxMembers, String password) {
            this.id = id;
            this.name = name;
            this.leaderId = leaderId;
            this.leaderName = leaderName;
            this.category = category;
            this.maxMembers = maxMembers;
            this.password = password;
            this.masterId = leaderId;
            members.add(new Object[]{leaderId, leaderName, 10});
        }
    }

    public static final List<Group> groups = new ArrayList<>();
    private static final int[] channels = new int[5];
    private static final int[] channelPolls = new int[5];
    private static final int[] results = new int[5];
    private static int nextGroupId = 1;
    private static int playerGroup;
    private static int listCategory;
    private static int listPrivacy;
    /** A test's own setting: group requests get no answer. */
    public static boolean groupSilent;

    /** Puts a group on the server, led by another player. */
    public static Group addGroup(String name, int leaderId, String leaderName, int category, int maxMembers,
            String password) {
        Group group = new Group(nextGroupId++, name, leaderId, leaderName, category, maxMembers, password);
        groups.add(group);
        return group;
    }

    private static Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /** Answers on the channel after two polls. */
    private static void answer(int channel, int result, String request) {
        requests.add(request);
        channels[channel] = 1;
        channelPolls[channel] = groupSilent ? Integer.MAX_VALUE : 2;
        results[channel] = result;
    }

    /** A test's own setting: a channel's state, as when the server answers late. */
    public static void setGroupChatStateForTest(int channel, int state) {
        channels[channel] = state;
    }

    /** Tells the client that it is in another group, or that its group's settings changed. */
    private static void groupChanged() {
        channels[2] = 2;
    }

    /** Events for the client's group: a new master, members who joined {id, name, level}, members who left. */
    private static final List<Integer> masterEvents = new ArrayList<>();
    private static final List<Object[]> joinEvents = new ArrayList<>();
    private static final List<Integer> leaveEvents = new ArrayList<>();

    /** Another player joins the player's group. */
    public static void addGroupMember(int id, String name, int level) {
        group(playerGroup).members.add(new Object[]{id, name, level});
        joinEvents.add(new Object[]{id, name, level});
    }

    /** Another player leaves the player's group. */
    public static void removeGroupMember(int id) {
        leave(id);
    }

    @Implementation
    protected static byte[] getGroupAddMemberData() {
        Out out = new Out().i(joinEvents.size());
        for (Object[] m : joinEvents) {
            out.i((Integer) m[0]).s((String) m[1]).h((Integer) m[2]);
        }
        joinEvents.clear();
        return out.bytes();
    }

    @Implementation
    protected static byte[] getGroupEraseMemberData() {
        return handOut(leaveEvents);
    }

    /** The ids, counted, each handed out once. */
    private static byte[] handOut(List<Integer> ids) {
        Out out = new Out().i(ids.size());
        for (int id : ids) {
            out.i(id);
        }
        ids.clear();
        return out.bytes();
    }

    @Implementation
    protected static int getGroupChatState(int channel) {
        if (channels[channel] == 1 && --channelPolls[channel] <= 0) {
            channels[channel] = 2;
        }
        return channels[channel];
    }

    @Implementation
    protected static void setGroupChatState(int channel, int state) {
        channels[channel] = state;
    }

    @Implementation
    protected static void requestGroupList(short category, short privacy) {
        listCategory = category;
        listPrivacy = privacy;
        answer(1, 0, "groupList " + category + " " + privacy);
    }

    /** The groups of the asked category (0 all), and open (1) or locked (2) ones or both (0). */
    @Implementation
    protected static byte[] getGroupListData() {
        List<Group> found = new ArrayList<>();
        for (Group group : groups) {
            boolean locked = !group.password.isEmpty();
            if ((listCategory == 0 || group.category == listCategory)
                    && (listPrivacy == 0 || (listPrivacy == 2) == locked)) {
                found.add(group);
            }
        }
        Out out = new Out().i(found.size());
        for (Group group : found) {
            out.i(group.id).s(group.name).i(group.leaderId).s(group.leaderName).h(group.category)
                    .h(group.members.size()).h(group.maxMembers).h(group.password.isEmpty() ? 0 : 1);
        }
        return out.bytes();
    }

    /** 0 joined, 5 the group is full, 6 the password is wrong, 1 no such group. */
    @Implementation
    protected static void requestGroupJoin(int groupId, String password) {
        if (groupSilent) {
            answer(3, 0, "groupJoin " + groupId + " " + password);
            return;
        }
        Group group = group(groupId);
        int result = group == null ? 1 : group.members.size() >= group.maxMembers ? 5
                : !group.password.isEmpty() && !group.password.equals(password) ? 6 : 0;
        if (result == 0) {
            group.members.add(new Object[]{playerId, playerName, 10});
            playerGroup = groupId;
            masterEvents.add(group.masterId);
            groupChanged();
        }
        answer(3, result, "groupJoin " + groupId + " " + password);
    }

    @Implementation
    protected static int getGroupJoinResult() {
        return results[3];
    }

    /** Creates the player's group, or changes its settings when the player is its master; a name in use fails. */
    @Implementation
    protected static void requestGroupCreate(short category, String name, String password, short maxMembers) {
        Group own = group(playerGroup);
        int result = 0;
        for (Group group : groups) {
            result |= group != own && group.name.equals(name) ? 1 : 0;
        }
        if (result == 0 && own == null) {
            own = addGroup(name, playerId, playerName, category, maxMembers, password);
            playerGroup = own.id;
            masterEvents.add(playerId);
        } else if (result == 0) {
            own.name = name;
            own.category = category;
            own.maxMembers = maxMembers;
            own.password = password;
        }
        if (result == 0) {
            groupChanged();
        }
        answer(0, result, "groupCreate " + category + " " + name + " " + password + " " + maxMembers);
    }

    @Implementation
    protected static int getGroupCreateResult() {
        return results[0];
    }

    @Implementation
    protected static void requestGroupRemove() {
        leave(playerId);
        playerGroup = 0;
        answer(4, 0, "groupRemove");
    }

    @Implementation
    protected static int getGroupRemoveResult() {
        return results[4];
    }

    private static void leave(int memberId) {
        Group group = group(playerGroup);
        if (group != null) {
            group.members.removeIf(m -> (Integer) m[0] == memberId);
            leaveEvents.add(memberId);
            if (group.members.isEmpty()) {
                groups.remove(group);
            } else if (group.masterId == memberId) {
                group.masterId = (Integer) group.members.get(0)[0];
                masterEvents.add(group.masterId);
            }
        }
    }

    @Implementation
    protected static void requestGroupKick(int memberId) {
        requests.add("groupKick " + memberId);
        leave(memberId);
    }

    @Implementation
    protected static void requestGroupAssignment(int memberId) {
        requests.add("groupAssignment " + memberId);
        group(playerGroup).masterId = memberId;
        masterEvents.add(memberId);
    }

    @Implementation
    protected static void requestGroupInvite(int characterId) {
        requests.add("groupInvite " + characterId);
    }

    /** The player's group: id 0 with no members when the player is in none. */
    @Implementation
    protected static byte[] getGroupInfoData() {
        Group group = group(playerGroup);
        if (group == null) {
            return new Out().i(0).s("").h(0).h(0).i(0).bytes();
        }
        Out out = new Out().i(group.id).s(group.name).h(group.category).h(group.maxMembers).i(group.members.size());
        for (Object[] member : group.members) {
            out.i((Integer) member[0]).s((String) member[1]).h((Integer) member[2]);
        }
        return out.bytes();
    }

    @Implementation
    protected static byte[] getGroupChangeMasterData() {
        return handOut(masterEvents);
    }

    // ---- stalls: channel 5 the placing of the own stall, 3 its signs, 0 editing ------------------

    /** A stall's entry: entry id (page * 100 + row), item, copy, slot type, count and price for one. */
    public static final class StallEntry {
        public final int id;
        public final int itemId;
        public final int listId;
        public final int slotType;
        public int count;
        public final int price;

        StallEntry(int id, int itemId, int listId, int slotType, int count, int price) {
            this.id = id;
            this.itemId = itemId;
            this.listId = listId;
            this.slotType = slotType;
            this.count = count;
            this.price = price;
        }
    }

    /** The stalls by owner; the player's own is under playerId. */
    public static final Map<Integer, List<StallEntry>> stalls = new HashMap<>();
    /** The stalls' signs by owner: welcome, thanks and farewell. */
    public static final Map<Integer, String[]> signs = new HashMap<>();
    /** The pages (shelves) of the player's stall, beside those its entries stand on. */
    private static int stallPages = 1;
    private static int signsAsked;
    private static final int[] stallStates = new int[6];
    private static final int[] stallPolls = new int[6];
    private static int stallPage = 1;
    private static int visitedStall;
    private static int lastBuy;
    /** A test's own setting: the result the next placing of the stall gets (0 placed). */
    public static int allocationResult;

    private static List<StallEntry> stall(int ownerId) {
        return stalls.computeIfAbsent(ownerId, k -> new ArrayList<>());
    }

    private static String[] signs(int ownerId) {
        return signs.computeIfAbsent(ownerId, k -> new String[]{"", "", ""});
    }

    /** A stall's signs, as its owner saved them. */
    public static void setStallSigns(int ownerId, String welcome, String thanks, String farewell) {
        signs.put(ownerId, new String[]{welcome, thanks, farewell});
    }

    /** The pages the player's stall has. */
    public static void setStallPages(int pages) {
        stallPages = pages;
    }

    /** Puts an entry on another player's stall. */
    public static void addStallEntry(int ownerId, int entryId, int itemId, int count, int price) {
        stall(ownerId).add(new StallEntry(entryId, itemId, nextListId++, 64, count, price));
    }

    private static void stallRequest(int channel) {
        stallStates[channel] = 1;
        stallPolls[channel] = 2;
    }

    @Implementation
    protected static int getStallState(int channel) {
        if (stallStates[channel] == 1 && --stallPolls[channel] <= 0) {
            stallStates[channel] = 2;
        }
        return stallStates[channel];
    }

    @Implementation
    protected static void setStallState(int channel, int state) {
        stallStates[channel] = state;
    }

    private static Out shelf(List<StallEntry> entries, int page) {
        Out out = new Out().h(page).i(entries.size());
        for (StallEntry e : entries) {
            out.h(e.id).i(e.itemId).i(e.listId).b(e.slotType).h(e.count).i(0).i(0).h(0).h(0).b(0).h(0).i(e.price);
        }
        return out;
    }

    @Implementation
    protected static byte[] getStallShelfItemListData() {
        return shelf(stall(playerId), stallPage).bytes();
    }

    /** The stall's pages, at least up to the last one its entries stand on, shown as page stallPage, with its signs. */
    @Implementation
    protected static byte[] getStallShelfInfoData() {
        int pages = stallPages;
        for (StallEntry e : stall(playerId)) {
            pages = Math.max(pages, e.id / 100);
        }
        String[] own = signs(playerId);
        return new Out().h(pages).i(1).s(own[0]).s(own[1]).s(own[2]).i(1).i(0).h(stallPage).bytes();
    }

    /** The signs of the stall last asked for, or of the player's own. */
    @Implementation
    protected static void requestStallDialog(int ownerId) {
        signsAsked = ownerId;
    }

    @Implementation
    protected static byte[] getStallDialogData() {
        String[] shown = signs(signsAsked == 0 ? playerId : signsAsked);
        return new Out().s(shown[0]).s(shown[1]).s(shown[2]).bytes();
    }

    /**
     * Puts a bag item on the own stall at a price for one. A stackable item is told by its count,
     * which is taken from the smallest stacks of that item first; any other by its copy's id.
     */
    @Implementation
    protected static void editStall(short entryId, int itemId, int serial, int price) {
        requests.add("editStall " + entryId + " " + itemId + " " + price);
        for (Item item : bag) {
            if (item.itemId == itemId && item.listId == serial && (item.slotType & 64) == 0) {
                stall(playerId).add(new StallEntry(entryId, itemId, serial, item.slotType, 1, price));
                bag.remove(item);
                return;
            }
        }
        if (take(itemId, serial)) {
            stall(playerId).add(new StallEntry(entryId, itemId, nextListId++, 64, serial, price));
        }
    }

    /** Takes count of an item from the bag, smallest stacks first; false, taking none, when it holds fewer. */
    private static boolean take(int itemId, int count) {
        List<Item> stacks = new ArrayList<>();
        int held = 0;
        for (Item item : bag) {
            if (item.itemId == itemId) {
                stacks.add(item);
                held += item.count;
            }
        }
        if (held < count) {
            return false;
        }
        stacks.sort((a, b) -> a.count - b.count);
        for (Item item : stacks) {
            int used = Math.min(count, item.count);
            item.count -= used;
            count -= used;
        }
        bag.removeIf(item -> item.count <= 0);
        return true;
    }

    /** Puts count of an item in the bag: a stackable item fills its stacks that have room, 99 a stack, then starts new ones. */
    private static void store(int itemId, int listId, int slotType, int count) {
        for (Item item : bag) {
            if ((slotType & 64) != 0 && item.itemId == itemId && item.count < 99) {
                int used = Math.min(count, 99 - item.count);
                item.count += used;
                count -= used;
            }
        }
        int stack = (slotType & 64) != 0 ? 99 : count;
        for (; count > 0; count -= stack, listId = nextListId++) {
            bag.add(new Item(itemId, listId, slotType, Math.min(count, stack)));
        }
    }

    /** Takes an entry off the own stall back into the bag. */
    @Implementation
    protected static void removeStall(short entryId) {
        requests.add("removeStall " + entryId);
        for (StallEntry e : stall(playerId)) {
            if (e.id == entryId) {
                stall(playerId).remove(e);
                store(e.itemId, e.listId, e.slotType, e.count);
                return;
            }
        }
    }

    @Implementation
    protected static void requestStallAllocation(int stallIndex, short page) {
        requests.add("stallAllocation " + stallIndex + " " + page);
        stallPage = page;
        stallRequest(5);
    }

    @Implementation
    protected static int getStallAllocation() {
        return allocationResult;
    }

    @Implementation
    protected static void requestDialogUpdate(String welcome, String thanks, String farewell) {
        requests.add("stallSigns " + welcome + "|" + thanks + "|" + farewell);
        setStallSigns(playerId, welcome, thanks, farewell);
        stallRequest(3);
    }

    @Implementation
    protected static void requestOtherShelfList(int ownerId) {
        visitedStall = ownerId;
    }

    @Implementation
    protected static byte[] getOtherShelfItemListData() {
        return shelf(stall(visitedStall), 1).bytes();
    }

    /** Buys count of an entry of the visited stall: 0 bought, 1 no such entry or too few, 2 not enough money. */
    @Implementation
    protected static void requestStallItemBuy(int itemId, int listId, short entryId, short count) {
        requests.add("stallBuy " + entryId + " " + count);
        lastBuy = 1;
        for (StallEntry e : stall(visitedStall)) {
            if (e.id == entryId && e.count >= count) {
                if (money < e.price * count) {
                    lastBuy = 2;
                    return;
                }
                money -= e.price * count;
                e.count -= count;
                if (e.count == 0) {
                    stall(visitedStall).remove(e);
                }
                store(itemId, nextListId++, e.slotType, count);
                lastBuy = 0;
                return;
            }
        }
    }

    @Implementation
    protected static int getStallItemBuy() {
        return lastBuy;
    }

    // ---- the rest of the account and the field: figures, the avatar catalog, missions, values ---

    /** The server's values, the account's characters {login id, name, level, job}, and missions. */
    private static final List<Integer> serverValues = new ArrayList<>();
    private static final List<Object[]> avatars = new ArrayList<>();
    private static final List<Object[]> missions = new ArrayList<>();
    private static int fortuneState;
    private static int downloadFileNum;

    public static void addServerValue(int value) {
        serverValues.add(value);
    }

    @Implementation
    protected static byte[] getServerValue() {
        Out out = new Out().i(serverValues.size());
        for (int v : serverValues) {
            out.i(v);
        }
        return out.bytes();
    }

    public static void addAvatar(int loginId, String name, int level, int job) {
        avatars.add(new Object[]{loginId, name, level, job});
    }

    /** The account's characters, each in the first look: version 1. */
    @Implementation
    protected static byte[] getAvatarCatalog() {
        Out out = new Out().i(1).i(avatars.size());
        for (Object[] a : avatars) {
            out.i((Integer) a[0]).s((String) a[1]).i(0).i(0).i(0).i(0).h((Integer) a[2]).h(0).h(0).h((Integer) a[3]).h(1);
        }
        return out.bytes();
    }

    /** A mission from an NPC that asks for a count of an item, which the bag is counted against. */
    public static void addMission(int id, String title, String npcName, String description, int itemId, int count) {
        missions.add(new Object[]{id, title, npcName, description, itemId, count});
    }

    @Implementation
    protected static byte[] getMissionData() {
        Out out = new Out().i(missions.size());
        for (Object[] m : missions) {
            out.i((Integer) m[0]).s((String) m[1]).s((String) m[2]).s((String) m[3]);
            for (int k = 0; k < 10; k++) {
                out.h(0);
            }
            int held = 0;
            for (Item item : bag) {
                held += item.itemId == (Integer) m[4] ? item.count : 0;
            }
            out.i(0).i(1).s(itemName((Integer) m[4])).h((Integer) m[5]).h(Math.min(held, (Integer) m[5]));
        }
        return out.bytes();
    }

    /** The figures of the players nearby, as the field holds them: name, stats, level, job and point. */
    @Implementation
    protected static byte[] getPlayerFigure() {
        Out out = new Out().i(nearby.size());
        for (int[] p : nearby) {
            int[] f = figures.getOrDefault(p[0], new int[7]);
            // hp, mp, strength, dexterity; x and y; level, job; the map and that it is known; mp again.
            out.i(p[0]).s(figureNames.getOrDefault(p[0], "")).i(f[3]).i(f[4]).i(f[5]).i(f[6]).h(p[1]).h(p[2])
                    .h(f[1]).h(f[2]).i(f[0]).i(1).h(f[4]);
        }
        return out.bytes();
    }

    /** Nearby players' figures: {map, level, job, hp, mp, strength, dexterity}, and names; a change tells of the players nearby (flag 8). */
    private static final Map<Integer, int[]> figures = new HashMap<>();
    private static final Map<Integer, String> figureNames = new HashMap<>();

    public static void setFigure(int id, String name, int mapId, int level, int job, int hp, int mp, int strength,
            int dexterity) {
        figures.put(id, new int[]{mapId, level, job, hp, mp, strength, dexterity});
        figureNames.put(id, name);
        changeFlags |= 8;
    }

    /** A monster enters its hyper mode with an effect. */
    public static void hyperMode(int monsterId, int effectId) {
        events.put("hyperMode", new Out().i(monsterId).h(effectId).h(0).h(0).h(0).b(0).s("").s("").s("").s("").s("").bytes());
    }

    @Implementation
    protected static byte[] getMonsterHyperMode() {
        return once("hyperMode");
    }

    public static void stamp(int seq, int type, int depth) {
        events.put("stamp", new Out().h(seq).h(type).b(depth).bytes());
    }

    @Implementation
    protected static byte[] getStampData() {
        return once("stamp");
    }

    /** A player asks the player to join a group: the one who asks, and the group. */
    public static void groupRequest(int introducerId, String introducerName, int groupId, String groupName) {
        events.put("groupRequest", new Out().i(introducerId).s(introducerName).i(groupId).s(groupName).bytes());
    }

    @Implementation
    protected static byte[] getGroupRequestData() {
        return once("groupRequest");
    }

    /** A player the player asked into the group declined. */
    public static void groupDeclined(int characterId, String name) {
        events.put("groupDeclined", new Out().i(characterId).s(name).bytes());
    }

    @Implementation
    protected static byte[] getGroupRespondNotJoinData() {
        return once("groupDeclined");
    }

    public static void setFortuneState(int state) {
        fortuneState = state;
    }

    @Implementation
    protected static int getFortuneState() {
        return fortuneState;
    }

    @Implementation
    protected static void FortuneStateReset() {
        fortuneState = 0;
    }

    /** The files the list names that the device's storage lacks, to be downloaded. */
    @Implementation
    protected static void checkExternalFiles(String[] files) {
        downloadFileNum = 0;
        for (String file : files) {
            downloadFileNum += new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), file).exists() ? 0 : 1;
        }
    }

    @Implementation
    protected static int getDownloadFileNum() {
        return downloadFileNum;
    }

    /** A sign-in service is not to be had: it signs nobody in. */
    @Implementation
    protected static void customerLoginRequestChina(String loginId, String password, int age, char daySign) {
        requests.add("customerLogin");
    }

    /** The charged island items' exchange: the island request state, and how many there are. */
    @Implementation
    protected static int getDebugComState() {
        return islandState;
    }

    @Implementation
    protected static int getDebugChItemLen() {
        return chargeItems.size();
    }

    @Implementation
    protected static void sendDrawPartySettingsToServer(int partyId) {
        requests.add("drawPartySettings " + partyId);
    }

    @Implementation
    protected static void sendSeedsInfo(int[] data) {
        requests.add("seeds " + java.util.Arrays.toString(data));
    }

    /** The owner of the island the player is on, whose stall a visit opens. */
    public static int islandOwner;

    public static void setIslandOwner(int ownerId) {
        islandOwner = ownerId;
    }

    @Implementation
    protected static int GetIslandOwnerUUID() {
        return islandOwner;
    }
}
