/*
 * Drives the static NativeConnection calls against the ShadowNativeConnection stub. Tests seed the
 * stub with mail, guild, item, server, pet or other data, call a load or query method, then check
 * the returned object or the singleton manager it fills. The @Before method starts a new Device
 * for each test. Tests that depend on incoming records push them into the stub and run frames, so
 * the frame loop handles them. Outgoing calls are read back as strings from
 * ShadowNativeConnection.requests, where they can be counted or compared.
 */
package com.galnenia.iruna_alpha.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Menu.BlacklistEntry;
import com.galnenia.iruna_alpha.Menu.MailData;
import com.galnenia.iruna_alpha.Menu.MailTitle;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.avatar.OtherPlayer;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.ChargeItemManager;
import com.galnenia.iruna_alpha.battle.Formation;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.battle.ProductResult;
import com.galnenia.iruna_alpha.battle.ServerInfo;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.battle.TradeItemList;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.pet.PetDamage;
import com.galnenia.iruna_alpha.pet.PetList;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection.Out;
import com.galnenia.iruna_alpha.world.CraftManager;
import com.galnenia.iruna_alpha.world.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NativeConnectionTest {
    /**
     * Kept so a test can advance the frame loop with frames(n) after pushing records into the
     * stub.
     */
    private Device device;

    @Before
    public void start() {
        device = new Device();
        device.start();
    }

    /**
     * Returns the text of the newest log entry. The log must not be empty, since get(size - 1) on
     * an empty ArrayList throws.
     */
    private static String lastLine() {
        ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        return log.get(log.size() - 1).getText();
    }

    @Test
    public void mailTitlesKeepKnownTypesAndTheBodyLoads() {
        // Mail 7 has type 3, inside the accepted range; mail 8 has type 20, to hit the fallback
        // for unknown types.
        ShadowNativeConnection.addMail(7, "Hello", "Ann", "See you on the island.", 3);
        ShadowNativeConnection.addMail(8, "Odd", "Bob", "?", 20);
        Vector titles = NativeConnection.getMiniMailTitles();
        assertEquals(2, titles.size());
        assertEquals("Hello", ((MailTitle) titles.get(0)).title);
        assertEquals(3, ((MailTitle) titles.get(0)).type);
        // A type outside 0..13 is shown as a broken mail of type 0.
        assertEquals("DATA ERROR", ((MailTitle) titles.get(1)).title);
        assertEquals(0, ((MailTitle) titles.get(1)).type);
        // loadMail takes both the mail id and the sender name; the body comes from the record
        // seeded as mail 7.
        MailData mail = NativeConnection.loadMail(7, "Ann");
        assertEquals("See you on the island.", mail.body);
        assertEquals("Ann", mail.sender);
    }

    @Test
    public void blacklistedPlayerInViewIsFlagged() {
        // Player 42 is put into the characters map before the blacklist call, so it is in view; 43
        // has no character and is only listed.
        OtherPlayer nearby = new OtherPlayer();
        CraftManager.getInstance().getCharacters().put(42, nearby);
        NativeConnection.blacklistAdd(42, "Rude");
        NativeConnection.blacklistAdd(43, "Far");
        Vector list = NativeConnection.getBlacklist();
        assertEquals(2, list.size());
        assertEquals("Rude", ((BlacklistEntry) list.get(0)).name);
        // Entries keep the order of the adds, so Rude is first, and only the in-view player can
        // carry the flag.
        assertTrue(nearby.hasFlag('\b'));
    }

    @Test
    public void guildInfoAndMembersLoad() {
        // Name, notice and level are seeded apart from the members; the info load and the member
        // load are separate calls, both run before the asserts.
        ShadowNativeConnection.guildName = "Owls";
        ShadowNativeConnection.guildNotice = "Hunt at eight";
        ShadowNativeConnection.guildLevel = 4;
        ShadowNativeConnection.addGuildMember(5, "Kai", 1, 2, 12, true);
        ShadowNativeConnection.addGuildMember(6, "Lin", 1, 0, 9, false);
        NativeConnection.loadGuildInfo();
        NativeConnection.updateGuildMembers();
        assertEquals("Owls", PartyManager.getInstance().getName());
        assertEquals("Hunt at eight", PartyManager.getInstance().getMessage());
        assertEquals(2, PartyManager.getInstance().getMemberList().getEntries().size());
        assertEquals("Lin", PartyManager.getInstance().getMemberList().findMember(6).getName());
        // The level the guild's information gives is the guild's level; its skill news gives it too.
        assertEquals(4, PartyManager.getInstance().getLevel());
        // setGuildLevel(5, 120) seeds level 5 and 120 experience; applyGuildSkillChanges copies
        // both into PartyManager, replacing the level 4 that came from the guild info.
        ShadowNativeConnection.setGuildLevel(5, 120);
        NativeConnection.applyGuildSkillChanges();
        assertEquals(5, PartyManager.getInstance().getLevel());
        assertEquals(120, PartyManager.getInstance().getExp());
    }

    @Test
    public void chatRefusesAFourthRepeatAndShowsWhatArrives() {
        // Four identical chat calls: only three reach requests, and the refusal line logged for
        // the fourth contains the limit 3.
        for (int k = 0; k < 4; k++) {
            NativeConnection.chat(1, "buy potions here");
        }
        assertEquals(3, ShadowNativeConnection.requests.size());
        assertTrue(lastLine().contains("3"));
        // The incoming line is checked only after a frame has run; its sender is kept in
        // senderName, not in the text.
        ShadowNativeConnection.receiveChat("Ann", "hello there", 7, 1);
        device.frames(1);
        LogEntry line = MessageManager.getInstance().getMessageList()
                .get(MessageManager.getInstance().getMessageList().size() - 1);
        assertEquals("hello there", line.getText());
        assertEquals("Ann", line.senderName);
    }

    @Test
    public void bannedAccountCannotChat() {
        // ban(2, 24) takes effect only once applyBanData runs; after that, chat sends nothing and
        // logs the refusal.
        ShadowNativeConnection.ban(2, 24);
        NativeConnection.applyBanData();
        NativeConnection.chat(1, "let me talk");
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        assertEquals("This account blocked", lastLine());
        // A lift clears the chat block.
        ShadowNativeConnection.ban(1, 0);
        NativeConnection.applyBanData();
        NativeConnection.chat(1, "let me talk");
        // After the lift, the same call sends exactly one request.
        assertEquals(1, ShadowNativeConnection.requests.size());
    }

    @Test
    public void bagStorageAndChargedItemsLoad() {
        // Two bag items, 1001 with count 5 and 4001 with count 1; findItem looks them up by item
        // id.
        ShadowNativeConnection.addItem(1001, 64, 5);
        ShadowNativeConnection.addItem(4001, 1, 1);
        NativeConnection.loadItemList();
        assertEquals(2, Inventory.getInstance().getItems().size());
        assertEquals(5, Inventory.getInstance().findItem(1001).getCount());

        // A stack above 99 is split into stacks of 99 and the rest. An item the catalog lacks is left out.
        ShadowNativeConnection.addStorageItem(99999, 1);
        // 250 of item 1002 is split 99 + 99 + 52 into three stacks, and the 99999 entry is
        // dropped, so three stacks remain.
        ShadowNativeConnection.addStorageItem(1002, 250);
        Vector stored = NativeConnection.getStorageItems(0);
        assertEquals(3, stored.size());
        assertEquals(99, ((StallItem) stored.get(0)).getCount());
        assertEquals(52, ((StallItem) stored.get(2)).getCount());
        // Guild storage drops the 99999 entry in the same way, leaving only the 1002 stack.
        ShadowNativeConnection.addGuildStorageItem(99999, 1);
        ShadowNativeConnection.addGuildStorageItem(1002, 5);
        assertEquals(1, NativeConnection.getGuildStorageItems().size());

        // Only charged items of type 10 are kept.
        ShadowNativeConnection.addChargeItem(9299, 3);
        // Of the two charged items seeded, only one passes the type filter into ChargeItemManager.
        ShadowNativeConnection.addChargeItem(4001, 1);
        NativeConnection.loadChargeItems();
        assertEquals(1, ChargeItemManager.getInstance().getItems().size());
    }

    @Test
    public void partyFriendsAndInvites() {
        // The party member and the friend are loaded by separate calls into separate PartyManager
        // lists, each searchable by player id.
        ShadowNativeConnection.addPartyMember(21, "Mio", 10, true, 1);
        ShadowNativeConnection.addFriend(22, "Rei", 15, false, 1);
        NativeConnection.loadPartyList();
        NativeConnection.loadFriendList();
        assertEquals("Mio", PartyManager.getInstance().getPartyMembers().findMember(21).getName());
        assertEquals("Rei", PartyManager.getInstance().getFriends().findMember(22).getName());
        // With no menu to show it in, a party invite is turned down.
        ShadowNativeConnection.invite(0, 55, 0, "Cid");
        NativeConnection.handlePartyInvites();
        assertEquals("partyNotJoin 55", ShadowNativeConnection.requests.get(0));
    }

    @Test
    public void learnedSkillsCarryTheirLevels() {
        // 7012 is seeded with true and ends up among the active skills, where getType gives its
        // level 3. 7056 is seeded with false and lands among the passive items.
        ShadowNativeConnection.addSkill(7012, 3, true);
        ShadowNativeConnection.addSkill(7056, 1, false);
        NativeConnection.loadSkills();
        assertEquals(3, ActionNotifier.getInstance().findActive(7012).getType());
        assertEquals(1, ActionNotifier.getInstance().getPassiveItems().size());
    }

    @Test
    public void monstersComeFromTheDatabaseAndTheField() {
        // Monster 1 is read from the monster database with its name; an unknown id, 99, gives
        // null.
        Formation slime = NativeConnection.loadMonster(1, 1);
        assertEquals("Slime", slime.name);
        assertNull(NativeConnection.loadMonster(99, 1));
        // A poisoned monster the client has not seen yet is loaded from the field by its id.
        ShadowNativeConnection.addFieldMonster(31, 101, 1, 1, 10, 20);
        // The record carries monster id 31. After one frame, the newest log line starts with the
        // name of code 101, Slime.
        ShadowNativeConnection.pushServerRecord(10, new Out().i(31).i(1).bytes());
        device.frames(1);
        assertTrue(lastLine().startsWith("Slime"));
    }

    @Test
    public void serverListIsSortedAndTheIslandServerKeptApart() {
        // Servers are added in the order 2, 3, 1. The list comes back sorted by id, without the
        // one named island, so two remain and Alpha (id 1) is first.
        ShadowNativeConnection.addServer(2, "Beta", "beta.example", 0, 1, 1);
        ShadowNativeConnection.addServer(3, "island", "isle.example", 0, 1, 1);
        ShadowNativeConnection.addServer(1, "Alpha", "alpha.example", 0, 1, 1);
        Vector servers = NativeConnection.loadServerList();
        assertEquals(2, servers.size());
        assertEquals(1, ((ServerInfo) servers.get(0)).id);
        assertEquals("island", NativeConnection.getIslandServer().name);
        // readServerNotice gives null until the stub holds a notice.
        assertNull(NativeConnection.readServerNotice());
        ShadowNativeConnection.serverNotice = "Welcome back";
        assertEquals("Welcome back", NativeConnection.readServerNotice());
        // The server the client is on is not connected to again.
        NativeConnection.connectServer("alpha.example", 5000);
        NativeConnection.connectServer("alpha.example", 5000);
        // Both calls still send a request; they differ only in the trailing field, 1 for the first
        // and 0 for the repeat.
        assertEquals("[connect alpha.example:5000 1, connect alpha.example:5000 0]", ShadowNativeConnection.requests.toString());
    }

    @Test
    public void figuresAndTheAccountsCharactersLoad() {
        // Positions are updated before figures are loaded; after both calls, player 77 carries the
        // name Kai and level 12 from setFigure.
        ShadowNativeConnection.addNearbyPlayer(77, 3, 4);
        ShadowNativeConnection.setFigure(77, "Kai", 1, 12, 2, 300, 40, 15, 9);
        NativeConnection.updateVicinagePositions();
        NativeConnection.loadPlayerFigure();
        OtherPlayer kai = CraftManager.getInstance().findPlayer(77);
        assertEquals("Kai", kai.getName());
        assertEquals(12, kai.level);
        // loadAvatarCatalog returns the one character seeded for the account.
        ShadowNativeConnection.addAvatar(5, "Alt", 20, 3);
        Vector characters = NativeConnection.loadAvatarCatalog();
        assertEquals(1, characters.size());
    }

    @Test
    public void productsAndRecipes() {
        // Product 300 has one ingredient (1001, 3) and one output (1002, 1, 50); the output's
        // third value reads back as its chance.
        ShadowNativeConnection.setProductResult(300, 2, 4, new int[][]{{1001, 3}}, new int[][]{{1002, 1, 50}});
        ProductResult result = NativeConnection.getProductResult();
        assertEquals(300, result.productId);
        assertEquals(1001, result.ingredients.get(0).itemId);
        assertEquals(50, result.outputs.get(0).chance);
        ShadowNativeConnection.addRecipe(301, "Ether", new int[][]{{1001, 2}});
        TreeMap<Integer, Integer> materials = new TreeMap<>();
        materials.put(1001, 2);
        // queryProductRecipe matches the given materials against the seeded recipes: 2 of item
        // 1001 gives recipe 301, while 5 of it gives -1.
        assertEquals(301, NativeConnection.queryProductRecipe(300, new int[6], materials));
        materials.put(1001, 5);
        assertEquals(-1, NativeConnection.queryProductRecipe(300, new int[6], materials));
    }

    @Test
    public void tradePartnersOfferLoads() {
        // Partner 77 offers 500 money and item 1001 with count 5; the name Potion comes from the
        // item catalog.
        ShadowNativeConnection.setTradeOffer(77, 500, new int[]{1001, 9, 64, 5});
        TradeItemList offer = NativeConnection.loadTradeOtherItems();
        assertEquals(77, offer.partnerId);
        assertEquals(500, offer.money);
        assertEquals("Potion", offer.items.get(0).getName());
        assertEquals(5, offer.items.get(0).getCount());
    }

    @Test
    public void petsAndTheirDamageLoad() {
        // Pet 900 is seeded as Fluffy with 25 bonus points; getPetList reports 1 as the current
        // value in its info.
        ShadowNativeConnection.addPet(900, 1, "Fluffy", 10, 25);
        PetList pets = NativeConnection.getPetList();
        assertEquals(1, pets.info.current);
        assertEquals("Fluffy", pets.entries.get(0).name);
        assertEquals(25, pets.entries.get(0).bonusPoints);
        // petHit for pet 900 with 30 and 12 reads back as damage 30 and crit damage 12.
        ShadowNativeConnection.petHit(900, 30, 12, 2);
        PetDamage damage = NativeConnection.getPetDamage();
        assertEquals(30, damage.damage);
        assertEquals(12, damage.critDamage);
    }

    @Test
    public void loginPointPlacesThePlayerOnAValidMap() {
        // Coordinates go in multiplied by 256: 2560 becomes x 10.0 and 5120 becomes z 20.0. The
        // first value, 1, becomes the cursor id.
        byte[] point = new Out().i(1).i(10 * 256).i(20 * 256).bytes();
        assertTrue(NativeConnection.parseLoginPoint(point));
        assertEquals(10f, ItemSender.getInstance().getPosition().x, 0f);
        assertEquals(20f, ItemSender.getInstance().getPosition().z, 0f);
        assertEquals(1, Cursor.getInstance().getId());
        // A point whose first value is 0 is rejected, and parseLoginPoint returns false.
        assertFalse(NativeConnection.parseLoginPoint(new Out().i(0).i(0).i(0).bytes()));
        // Without a start point from the server a connected player keeps its own.
        assertEquals(5, NativeConnection.resolveStartPoint(5, new byte[4]));
        // Once the stub holds start point 12, it takes the place of the player's own 5.
        ShadowNativeConnection.startPoint = 12;
        assertEquals(12, NativeConnection.resolveStartPoint(5, new byte[4]));
    }

    @Test
    public void debugStatusAndEventFlagsApply() {
        // Debug slot 4 is set to 77 and event flag 3 to 1; each is copied into CharacterManager by
        // its own load call.
        ShadowNativeConnection.setDebugStatus(4, 77);
        NativeConnection.loadDebugStatus();
        assertEquals(77, CharacterManager.getInstance().getDebugStatus().getValue(4));
        ShadowNativeConnection.setEventFlag(3, 1);
        NativeConnection.applyEventFlags();
        assertEquals(1, CharacterManager.getInstance().getEventFlag(3));
    }
}
