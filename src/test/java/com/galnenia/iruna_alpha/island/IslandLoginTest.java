package com.galnenia.iruna_alpha.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.manager.IslandSlotManager;
import com.galnenia.iruna_alpha.manager.MapManager;
import com.galnenia.iruna_alpha.player.LoginInfo;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IslandLoginTest {
    private Device device;

    @Before
    public void start() {
        device = new Device();
        device.start();
        // The third argument matches the object count the field shows after a move: moving to
        // Beach gives 3 objects and moving back to Home gives 2.
        ShadowNativeConnection.setIsland(0, "Home", 2);
        ShadowNativeConnection.setIsland(1, "Beach", 3);
        // Later tests compare against this value: it stays 201 when initializing is refused and
        // turns into 101 or 102 when the login island changes.
        ShadowNativeConnection.islandLogin = 201;
        // With the player as owner the owner buttons (menu_button_hit*) are shown; the visitor
        // test changes this.
        ShadowNativeConnection.islandOwner = ShadowNativeConnection.playerId;
        // The client keeps the slot it looked at last; each test starts on the first.
        IslandSlotManager slots = IslandSlotManager.getInstance();
        // Moving by the negative of the current slot lands on 0; for example, slot 2 moves by -2.
        slots.moveSelection(-slots.getSelectedSlot());
    }

    private void open() {
        device.tap("button_hit5");
        // Two frames let the menu's layout load so its parts can be found by name.
        device.frames(2);
    }

    /** A dialog button decides on its second tap; the first only selects it. */
    private void choose(String button) {
        device.tap(button);
        device.tap(button);
        device.frames(2);
    }

    private void enterNextIsland() {
        device.tap("anime_hit1");
        device.tap("button_hit1");
        choose("button_hit0");
    }

    @Test
    public void enteringAnotherIslandMovesThereAndOpensTheField() {
        open();
        enterNextIsland();
        // 80 frames give the move request, its answer and the field load time to finish before the
        // menu is checked.
        device.frames(80);
        assertEquals(MenuManager.MAIN_MENU, MenuManager.currentMenu);
        assertTrue(ShadowNativeConnection.requests.contains("islandMove 1"));
        assertEquals(1, LoginInfo.getInstance().getIslandIndex());
        assertEquals(3, MapManager.getInstance().getObjects().length);
        // The screen's arrows went with it.
        assertNull(ShadowNativeUImanager.findPart("arrow"));
    }

    @Test
    public void backReturnsToTheActiveIsland() {
        open();
        device.tap("anime_hit1");
        device.tap("button_hit0");
        choose("button_hit0");
        device.frames(80);
        assertEquals(MenuManager.MAIN_MENU, MenuManager.currentMenu);
        assertTrue(ShadowNativeConnection.requests.contains("islandMove 0"));
        assertEquals(2, MapManager.getInstance().getObjects().length);
    }

    @Test
    public void savedSettingRefreshesTheListOnTheNextEntry() {
        open();
        device.tap("menu_button_hit0");
        device.tap("setting_hit");
        device.tap("ok_hit");
        device.frames(4);
        assertEquals(1, ShadowNativeConnection.getIslandSetting());
        enterNextIsland();
        device.frames(80);
        assertTrue(ShadowNativeConnection.requests.contains("GetislandList " + ShadowNativeConnection.playerId));
    }

    @Test
    public void unnamedSlotCannotBeEnteredAndVisitorsHaveNoOwnerButtons() {
        // Any id other than the player's makes the player a visitor.
        ShadowNativeConnection.islandOwner = ShadowNativeConnection.playerId + 1;
        open();
        assertNull(ShadowNativeUImanager.findPart("menu_button_hit0"));
        device.tap("anime_hit0");
        device.tap("button_hit1");
        device.frames(80);
        assertEquals(MenuManager.ISLAND_LOGIN, MenuManager.currentMenu);
        // Tapping the unnamed slot sent nothing to the server.
        assertTrue(ShadowNativeConnection.requests.isEmpty());
    }

    @Test
    public void failedOrUnansweredEntryStaysOnTheMenu() {
        open();
        ShadowNativeConnection.islandFails = true;
        enterNextIsland();
        device.frames(10);
        choose("button_hit0");
        assertFalse(ShadowNativeConnection.requests.contains("islandMove 1"));
        ShadowNativeConnection.islandFails = false;
        // With no answer at all, 340 frames outlast the wait, and the menu must still be the
        // island login.
        ShadowNativeConnection.islandSilent = true;
        device.tap("button_hit1");
        choose("button_hit0");
        device.frames(340);
        assertEquals(MenuManager.ISLAND_LOGIN, MenuManager.currentMenu);
        assertFalse(ShadowNativeConnection.requests.contains("islandMove 1"));
    }

    @Test
    public void initializingTheLoginIslandMovesTheLoginBackToTheFirst() {
        open();
        // On the first slot this button sends no request.
        device.tap("menu_button_hit1");
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        device.tap("anime_hit1");
        device.tap("menu_button_hit1");
        choose("button_hit0");
        device.frames(10);
        assertTrue(ShadowNativeConnection.requests.contains("islandDestruct 1"));
        assertEquals(101, ShadowNativeConnection.islandLogin);
    }

    @Test
    public void objectsThatDoNotFitInTheBagKeepTheIsland() {
        // Forty-eight full stacks leave the bag no room for the island's objects, so initializing
        // is refused.
        for (int k = 0; k < 48; k++) {
            ShadowNativeConnection.addItem(1002, 64, 99);
        }
        open();
        device.tap("anime_hit1");
        device.tap("menu_button_hit1");
        choose("button_hit0");
        device.frames(10);
        assertEquals("Beach", IslandSlotManager.getInstance().getSelectedName());
        assertEquals(201, ShadowNativeConnection.islandLogin);
        // The message's OK gives the screen back.
        choose("button_hit0");
        device.tap("anime_hit1");
        // The selection went on from Beach's slot 1 to 2, so the screen takes taps again.
        assertEquals(2, IslandSlotManager.getInstance().getSelectedSlot());
    }

    @Test
    public void changedLoginIslandIsSaved() {
        open();
        device.tap("menu_button_hit2");
        device.tap("slot_hit1");
        device.tap("slot_hit4");
        device.tap("button_hit1");
        device.frames(4);
        assertEquals(102, ShadowNativeConnection.islandLogin);
        assertEquals(1, LoginInfo.getInstance().getLoginIsland());
    }
}
