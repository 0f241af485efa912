package com.galnenia.iruna_alpha.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.battle.PartyManager;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection.Group;
import com.galnenia.iruna_alpha.stub.ShadowNativeUImanager;
import com.galnenia.iruna_alpha.world.CraftManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupMenuTest {
    /** Row 0 of the search results, in screen pixels. */
    private static final int ROW_X = 600;
    private static final int ROW0_Y = 152;
    /** The member list's first row, in the column under the menu buttons. */
    private static final int MEMBER_X = 120;
    private static final int MEMBER_ROW0_Y = 2 * (190 + 8);

    private Device device;
    private Group owls;
    private Group keys;

    @Before
    public void start() {
        device = new Device();
        device.start();
        owls = ShadowNativeConnection.addGroup("Owls", 77, "Kai", 1, 8, "");
        keys = ShadowNativeConnection.addGroup("Keys", 78, "Lin", 1, 8, "1234");
        device.tap("button_hit2");
        device.frames(2);
        leaveAnyGroup();
    }

    /** A group joined in another test is still the client's: leave it first. */
    private void leaveAnyGroup() {
        PartyManager.getInstance().getGroup().id = 0;
        device.frames(2);
    }

    /** Decides the shared dialog's first button (OK, or yes), which takes a second tap. */
    private void firstButton(boolean twoButtons) {
        int x = twoButtons ? 300 : 480;
        device.tap(x, 460);
        device.tap(x, 460);
        device.frames(3);
    }

    private String lastLine() {
        java.util.ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        return log.get(log.size() - 1).getText();
    }

    /** Searches with the filter as it is and waits for the list. */
    private void search() {
        device.tap("menu_button_hit0");
        device.tap("button_hit1");
        device.frames(6);
    }

    @Test
    public void searchAsksForTheFilterAndListsOpenGroups() {
        search();
        assertEquals("groupList 0 1", ShadowNativeConnection.requests.get(0));
        assertNotNull(ShadowNativeUImanager.findPart("search_center0"));
        // The password filter steps to "all" with its right arrow.
        device.tap("menu_button_hit0");
        device.frames(1);
        device.tap("anime_hit3");
        device.tap("button_hit1");
        device.frames(6);
        assertEquals("groupList 0 0", ShadowNativeConnection.requests.get(1));
    }

    @Test
    public void joiningAnOpenGroupShowsItsMembers() {
        search();
        device.tap(ROW_X, ROW0_Y);
        device.frames(1);
        device.tap("dialog_button_hit0");
        device.frames(6);
        assertEquals("groupJoin " + owls.id + " ", ShadowNativeConnection.requests.get(1));
        assertEquals(owls.id, PartyManager.getInstance().getGroupId());
    }

    /** Lists every group, open or locked, and taps row 1 (Keys) to join it with a password. */
    private void joinKeys(String password) {
        typeKeysPassword(password);
        device.tap(300, 504);
        device.frames(6);
    }

    /** Lists every group, taps row 1 (Keys) and types its password, still to be sent. */
    private void typeKeysPassword(String password) {
        device.tap("menu_button_hit0");
        device.frames(1);
        device.tap("anime_hit3");
        device.tap("button_hit1");
        device.frames(6);
        device.tap(ROW_X, ROW0_Y + 80);
        device.frames(1);
        device.tap("dialog_button_hit0");
        device.frames(1);
        // The password panel is hit-tested on a frame of its own, so its parts go by position.
        device.tap(480, 300);
        device.type(password);
    }

    @Test
    public void joiningALockedGroupTakesItsFourDigitPassword() {
        joinKeys("1234");
        assertEquals("groupJoin " + keys.id + " 1234", ShadowNativeConnection.requests.get(1));
        assertEquals(keys.id, PartyManager.getInstance().getGroupId());
    }

    @Test
    public void joinAnsweredAfterTheListShrankIsStillTold() {
        typeKeysPassword("1234");
        ShadowNativeConnection.groupSilent = true;
        device.tap(300, 504);
        device.frames(2);
        ShadowNativeConnection.groupSilent = false;
        // A new list without Keys comes before the join's answer.
        ShadowNativeConnection.groups.remove(keys);
        ShadowNativeConnection.setGroupChatStateForTest(1, 2);
        device.frames(2);
        ShadowNativeConnection.setGroupChatStateForTest(3, 2);
        device.frames(2);
        // The answer was taken and told.
        assertEquals(3, NativeConnection.getGroupChatState(3));
    }

    @Test
    public void wrongPasswordAndFullGroupAreRefused() {
        joinKeys("9999");
        assertEquals(0, PartyManager.getInstance().getGroupId());
        // The refusal shows in a dialog; its OK goes back to the list.
        firstButton(false);
        keys.maxMembers = 1;
        device.tap("button_hit1");
        device.frames(6);
        device.tap(ROW_X, ROW0_Y + 80);
        device.frames(1);
        assertEquals(ISFramework.getString(2131036192), lastLine());
    }

    @Test
    public void unansweredJoinTimesOut() {
        ShadowNativeConnection.groupSilent = true;
        search();
        ShadowNativeConnection.groupSilent = false;
        ShadowNativeConnection.setGroupChatStateForTest(1, 2);
        device.frames(6);
        device.tap(ROW_X, ROW0_Y);
        device.frames(1);
        ShadowNativeConnection.groupSilent = true;
        device.tap("dialog_button_hit0");
        device.frames(700);
        assertEquals(ISFramework.getString(2131034339), lastLine());
        assertEquals(0, PartyManager.getInstance().getGroupId());
    }

    /** Makes a group named name through the create form; the password is set when given. */
    private void create(String name) {
        device.tap("menu_button_hit1");
        device.frames(1);
        device.tap("name_hit");
        device.type(name);
        device.tap("button_hit1");
        device.frames(1);
    }

    @Test
    public void createdGroupIsTheNewHomeAndABadNameIsRefused() {
        create("GM club");
        assertEquals(ISFramework.getString(2131036205), lastLine());
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        device.tap("name_hit");
        device.type("Moles");
        device.tap("button_hit1");
        device.frames(1);
        device.tap("dialog_button_hit0");
        device.frames(6);
        assertEquals("groupCreate 1 Moles  4", ShadowNativeConnection.requests.get(0));
        firstButton(false);
        assertEquals("Moles", PartyManager.getInstance().getGroup().name);
        assertNotNull(ShadowNativeUImanager.findPart("member_center"));
    }

    @Test
    public void membersChatOnTheGroupChannelAndLeave() {
        create("Moles");
        device.tap("dialog_button_hit0");
        device.frames(6);
        firstButton(false);
        device.tap("button_hit1");
        device.type("hello all");
        device.frames(3);
        assertTrue(ShadowNativeConnection.requests.contains("chat 18 hello all"));
        assertEquals("hello all", lastLine());
        // Leaving asks first.
        device.tap("menu_button_hit2");
        firstButton(true);
        device.frames(6);
        assertTrue(ShadowNativeConnection.requests.contains("groupRemove"));
        assertEquals(0, PartyManager.getInstance().getGroupId());
        // Leaving keeps the log and tells of no group joined.
        assertEquals("hello all", lastLine());
    }

    @Test
    public void masterMakesAnotherMemberMasterAndKicks() {
        create("Moles");
        device.tap("dialog_button_hit0");
        device.frames(6);
        firstButton(false);
        ShadowNativeConnection.addGroupMember(55, "Cid", 9);
        ShadowNativeConnection.addGroupMember(56, "Dee", 9);
        device.frames(2);
        // Row 1 is Cid: make him master; then Dee, row 2, cannot be kicked by a former master.
        device.tap(MEMBER_X, MEMBER_ROW0_Y + 32);
        device.frames(1);
        device.tap("target_button_hit5");
        device.frames(3);
        assertEquals("groupAssignment 55", ShadowNativeConnection.requests.get(1));
        assertEquals(55, PartyManager.getInstance().getGroupMasterId());
        device.tap(MEMBER_X, MEMBER_ROW0_Y + 64);
        device.frames(1);
        device.tap("target_button_hit6");
        device.frames(3);
        assertEquals(3, PartyManager.getInstance().getGroup().getMembers().size());
        // Dee leaves while his panel is open: the member list comes back.
        device.tap(MEMBER_X, MEMBER_ROW0_Y + 64);
        device.frames(1);
        ShadowNativeConnection.removeGroupMember(56);
        device.frames(3);
        assertNotNull(ShadowNativeUImanager.findPart("member_center"));
    }

    @Test
    public void backGoesToMenu4() {
        device.tap("button_hit0");
        device.frames(2);
        assertEquals(MenuManager.MAIN_MENU, MenuManager.currentMenu);
    }

    @Test
    public void memberActionsSendInvitesAndOpenTrade() {
        search();
        device.tap(ROW_X, ROW0_Y);
        device.frames(1);
        device.tap("dialog_button_hit0");
        device.frames(6);
        firstButton(false);
        // Kai, the leader on row 0, comes near; the player may invite to the guild.
        ShadowNativeConnection.addNearbyPlayer(77, 10, 10);
        ShadowNativeConnection.setFigure(77, "Kai", 1, 10, 1, 100, 50, 5, 5);
        ShadowNativeConnection.addGuildMember(ShadowNativeConnection.playerId, "Player", 1, 2, 10, true);
        device.frames(1);
        // The invite panel's nearby tab names him.
        assertEquals("Kai", CraftManager.getInstance().findPlayer(77).getName());
        int kaiRow = MEMBER_ROW0_Y;
        for (String action : new String[]{"target_button_hit1", "target_button_hit2", "target_button_hit3"}) {
            device.tap(MEMBER_X, kaiRow);
            device.frames(1);
            device.tap(action);
            device.frames(2);
        }
        assertTrue(ShadowNativeConnection.requests.contains("partyInvite 77"));
        assertTrue(ShadowNativeConnection.requests.contains("friendInvite 77"));
        assertTrue(ShadowNativeConnection.requests.contains("guildInvite 77"));
        device.tap(MEMBER_X, kaiRow);
        device.frames(1);
        device.tap("target_button_hit0");
        device.frames(2);
        assertTrue(ShadowNativeConnection.requests.contains("tradeInvite 77"));
        assertEquals(72, MenuManager.currentMenu);
    }

    @Test
    public void masterChangesTheSettingsAndInvitesAParty() {
        device.tap("menu_button_hit1");
        device.frames(1);
        device.tap("name_hit");
        device.type("Moles");
        device.tap("setting_button_hit0");
        device.tap("dialog_input_hit");
        device.type("4321");
        device.tap("dialog_button_hit0");
        device.tap("button_hit1");
        device.frames(1);
        device.tap("dialog_button_hit0");
        device.frames(6);
        firstButton(false);
        device.tap("menu_button_hit1");
        device.frames(1);
        device.tap("anime_hit3");
        device.tap("dialog_button_hit0");
        device.frames(6);
        // The master's password is kept with the other settings.
        assertEquals("groupCreate 2 Moles 4321 4", ShadowNativeConnection.requests.get(1));
        assertEquals(2, ShadowNativeConnection.groups.get(2).category);
        // The invite panel opens on the party tab: invite its first member.
        ShadowNativeConnection.addPartyMember(21, "Mio", 10, true, 1);
        device.tap("menu_button_hit0");
        device.frames(1);
        device.tap(2 * 230, 2 * 98);
        device.frames(1);
        // The panel's invite button, under which the member list's chat button also lies.
        device.tap(300, 552);
        device.frames(2);
        assertTrue(ShadowNativeConnection.requests.contains("groupInvite 21"));
    }
}
