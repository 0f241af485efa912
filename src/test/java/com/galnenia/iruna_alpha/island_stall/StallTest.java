package com.galnenia.iruna_alpha.island_stall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StallTest {
    private Device device;

    @Before
    public void start() {
        device = new Device();
        device.start();
    }

    private String lastLine() {
        java.util.ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        return log.get(log.size() - 1).getText();
    }

    /** Taps a point twice, as a dialog button wants. */
    private void twice(int x, int y) {
        device.tap(x, y);
        device.tap(x, y);
        device.frames(2);
    }

    @Test
    public void ownerPutsAnItemUpAndSavesTheStall() {
        ShadowNativeConnection.addItem(1001, 64, 5);
        ShadowNativeConnection.setStallPages(2);
        device.tap("button_hit3");
        device.frames(2);
        // Page B; edit its items: scroll to the last row, then put an item up there.
        device.tap("anime_hit1");
        device.tap("menu_button_hit0");
        device.frames(2);
        device.drag(400, 500, 100);
        device.tap(400, 416);
        device.tap("button_hit1");
        device.frames(2);
        // The dialogs over the stall are hit-tested on frames of their own: their buttons go by position.
        device.tap(486, 540);
        device.frames(2);
        // The bag picker: the potions, row 0, then use.
        device.tap(2 * 150, 2 * 78);
        device.tap("iw_use_hit");
        device.frames(2);
        // Three of the five, through the number dialog: up twice, then its OK.
        device.tap(2 * 340, 2 * 171);
        device.tap(2 * 340, 2 * 171);
        twice(2 * 150, 2 * 230);
        // The price for one, through the text input: above the cap, it is cut to the cap.
        device.tap(722, 540);
        device.type("999999999");
        device.frames(2);
        device.tap(250, 540);
        device.frames(2);
        assertTrue(ShadowNativeConnection.requests.toString(),
                ShadowNativeConnection.requests.contains("editStall 209 1001 100000000"));
        // Back to the stall page, and save it.
        for (int k = 0; k < 3; k++) {
            device.tap("button_hit0");
            device.frames(2);
        }
        device.frames(4);
        assertTrue(ShadowNativeConnection.requests.toString(), ShadowNativeConnection.requests.contains("stallAllocation 0 2"));
        // Three of the five potions stand on the stall.
        assertEquals(3, ShadowNativeConnection.stalls.get(ShadowNativeConnection.playerId).get(0).count);
    }

    /**
     * Visits stall 77 with 500 in hand: the welcome sign, then the buy dialog of its 4 potions at
     * the price on the row, scrolled to when it is below the first five.
     */
    private void openVisitorItem(int price, int row) {
        ShadowNativeConnection.islandOwner = 77;
        ShadowNativeConnection.setStallSigns(77, "Welcome", "Thanks", "Bye");
        ShadowNativeConnection.addStallEntry(77, 100 + row, 1001, 4, price);
        ShadowNativeConnection.money = 500;
        device.tap("button_hit4");
        device.frames(2);
        assertEquals("Welcome", StallController.getInstance().getStallData().getText(0));
        device.tap("button_hit1");
        device.frames(2);
        int scroll = row > 4 ? 400 : 0;
        if (scroll > 0) {
            device.drag(400, 500, 300);
        }
        device.tap(400, 128 + 88 * row - scroll);
        device.tap("button_hit1");
        device.frames(2);
    }

    @Test
    public void visitorBuysWithEnoughMoneyAndRoom() {
        openVisitorItem(200, 0);
        // Three cost 600 of the 500 the player has: refused. Two go through.
        device.tap(694, 162);
        device.tap(694, 162);
        device.tap(694, 162);
        twice(2 * 150, 2 * 270);
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        // Its close button leaves the dialog; the item opens it again.
        device.tap("menu_hit");
        device.frames(2);
        assertNull(ShadowNativeUImanager.findPart("plus_hit"));
        device.tap("button_hit1");
        device.frames(2);
        device.tap(694, 162);
        device.tap(694, 162);
        twice(2 * 150, 2 * 270);
        assertEquals("stallBuy 100 2", ShadowNativeConnection.requests.get(0));
        assertEquals(100, ItemSender.getInstance().getMoney());
        assertEquals(MenuManager.STALL_VISITOR, MenuManager.currentMenu);
    }

    @Test
    public void fullBagTakesOnlyWhatFitsOnThePartialStack() {
        for (int k = 0; k < 49; k++) {
            ShadowNativeConnection.addItem(1002, 64, 99);
        }
        ShadowNativeConnection.addItem(1001, 64, 98);
        openVisitorItem(10, 6);
        // Two do not fit on the stack of 98; one does. The scrolled list's dialog answers where it shows.
        device.tap(694, 162);
        device.tap(694, 162);
        twice(2 * 150, 2 * 270);
        assertTrue(ShadowNativeConnection.requests.isEmpty());
        assertEquals(ISFramework.getString(R.string.AVTR_STOCK_ERROR2), lastLine());
        device.tap(506, 162);
        twice(2 * 150, 2 * 270);
        assertEquals("stallBuy 106 1", ShadowNativeConnection.requests.get(0));
    }

    @Test
    public void ownerWithdrawsOneItemOrTheWholePage() {
        ShadowNativeConnection.addItem(1002, 64, 7);
        ShadowNativeConnection.addStallEntry(ShadowNativeConnection.playerId, 100, 1001, 3, 250);
        ShadowNativeConnection.addStallEntry(ShadowNativeConnection.playerId, 101, 1001, 2, 250);
        ShadowNativeConnection.addStallEntry(ShadowNativeConnection.playerId, 102, 1002, 1, 90);
        device.tap("button_hit3");
        device.frames(2);
        device.tap("menu_button_hit0");
        device.frames(2);
        device.tap(2 * 200, 2 * 53);
        device.tap("button_hit1");
        device.frames(2);
        assertEquals("[removeStall 100]", ShadowNativeConnection.requests.toString());
        // The page's total picks the whole page: the rest of it comes back.
        device.tap("all_hit");
        device.tap(2 * 200, 2 * 97);
        device.tap("button_hit1");
        device.frames(2);
        assertEquals("[removeStall 100, removeStall 101, removeStall 102]", ShadowNativeConnection.requests.toString());
        // The pick ends with the page withdrawn: a later withdraw takes one row again.
        assertFalse(StallController.getInstance().getOwnStall().bulkRemove);
        // The preview of the bag did not change the bag's own stacks.
        assertEquals(7, Inventory.getInstance().findItem(1002).getCount());
        // The put-up list counts the withdrawn potion.
        int potions = 0;
        for (Object held : StallController.getInstance().getOwnStall().stalls) {
            potions += ((StallItem) held).getItemId() == 1002 ? ((StallItem) held).getCount() : 0;
        }
        assertEquals(8, potions);
    }

    @Test
    public void weaponClassesShowUnderTheEquipmentTab() {
        ShadowNativeConnection.addItem(4002, 0, 1);
        device.tap("button_hit3");
        device.frames(2);
        assertEquals(4002, Inventory.getInstance().getItemsByCategory(3, 83).get(0).getItemId());
    }

    @Test
    public void ownerEditsTheWelcomeSign() {
        device.tap("button_hit3");
        device.frames(2);
        device.tap("menu_button_hit1");
        device.frames(2);
        device.tap(480, 310);
        device.type("Fresh potions today");
        device.frames(2);
        device.tap(480, 520);
        device.frames(4);
        assertEquals("stallSigns Fresh potions today||", ShadowNativeConnection.requests.get(0));
        // A second change is sent too.
        device.tap("menu_button_hit1");
        device.frames(2);
        device.tap(480, 310);
        device.type("Closed today");
        device.tap(480, 520);
        device.frames(2);
        assertEquals("stallSigns Closed today||", ShadowNativeConnection.requests.get(1));
    }
}
