/*
 * Runs the island stall screen as a state machine over six scene files. Mode 0 starts at state 0,
 * a page view from which listings are put up at a price (1, 2, 3), withdrawn, paged through and
 * given three sign texts (4). Any other mode starts at state 10 and moves through browsing (11)
 * and a buy dialog (12) to a closing screen (13). handleInput reads touches for the current state
 * and mostly sets nextState; update copies nextState into state, runs that state's entry step
 * once, then its per-frame work and the reply polling; draw renders by state. Listings live in
 * stallData, shared with StallController, while items and stallData.stalls are bag views rebuilt
 * from Inventory with pending changes applied; init must run first, since it creates items,
 * dialogMenu and scrollArea.
 */
package com.galnenia.iruna_alpha.island_stall;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.Menu.DialogMenu;
import com.galnenia.iruna_alpha.Menu.ListScroller;
import com.galnenia.iruna_alpha.Menu.ScrollArea;
import com.galnenia.iruna_alpha.Menu.TouchEvent;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.graphics.Panel;
import com.galnenia.iruna_alpha.input.TextInput;
import com.galnenia.iruna_alpha.player.LoginInfo;
import com.galnenia.iruna_alpha.player.PlayerData;
import com.galnenia.iruna_alpha.player.PlayerManager;
import com.galnenia.iruna_alpha.scene.SceneState;
import com.belrafen.irunaq.R;

import java.util.Iterator;
import java.util.Vector;

public final class IslandStallMenu extends com.galnenia.iruna_alpha.Menu.MenuScreen {
    /**
     * Drag tracker bound in init to the main scene's scrollarea_hit part; applyDragInput reads its
     * vertical drag, and update calls its update in the scrolling states.
     */
    ScrollArea scrollArea;
    /**
     * Set in init to screen height / 320, the design height the scenes use. It is static, so all
     * instances share the last value written.
     */
    private static float scaleRatio;       //  スケーリングの比率
    /**
     * Vertical scroll of the sub scene's rows in screen pixels, kept between -maxScroll and 0:
     * drags move it freely and the clamp in update pulls it back each frame.
     */
    private int scrollY;
    /**
     * How far the rows can scroll, computed only in init as the bottom of the tenth row's hit part
     * minus the viewport height; 0 makes updateScrollBar return at once.
     */
    private int maxScroll;
    /**
     * Loaded in this order by init and deleted by onExit: the main screen, the scrolled sub scene
     * with rows and dialogs, the item picker, the info popup and the two page arrows.
     */
    private static final String[] sceneFiles = new String[]{
            "/ui/island/island_stall.dat",
            "/ui/island/island_stall_sub.dat",
            "/ui/island/island_stall_item2.dat",
            "/ui/island/island_stall_iteminfo.dat",
            "/ui/arrow_anime1.dat",
            "/ui/arrow_anime2.dat"};
    /**
     * init loads every scene with the first entry as its parts file and adds the other two as
     * bitmaps.
     */
    private static final String[] partFiles = new String[]{
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/item_icon.dat"};
    /**
     * Row hit by the last DOWN on the scroll area, or -1 once the finger moved; an UP selects a
     * row only when it lands on this same row, so a drag never counts as a tap.
     */
    private int dragIndex;
    /**
     * Whether the info popup is drawn for selectedItem; drawItemInfo clears it when that row has
     * no listing, and any drag clears it too.
     */
    private boolean infoVisible;
    /**
     * Row on the current page last tapped, from 0 up to slotsPerPage - 1, or -1 when none;
     * getSelectedItemId combines it with the page.
     */
    private int selectedItem;
    /**
     * List id of the bag item chosen for the add dialog, or -1; it is looked up in
     * stallData.stalls by findItemById.
     */
    private int selectedSlot;
    /**
     * The per-item price typed in the add dialog: it is drawn with the s suffix and passed to
     * addStallItem after the item. It stays 0 until a valid price is entered, and 0 keeps the
     * commit button unavailable.
     */
    private int dialogQty;
    /**
     * How many of the chosen item go on sale: the number dialog's value for stackables, 1
     * otherwise.
     */
    private int dialogAmount;
    private StallData stallData;
    private String dialogText;
    private Panel topPanel;
    private Panel highlightPanel;
    private Panel messagePanel;
    /**
     * 0 picks the editing flow in init and exitStall and the player's page counter in
     * getSelectedItemId; other values pick the browsing flow.
     */
    private int mode;
    /**
     * Clip rectangle as x, y, width, height with y counted from the screen bottom, built by
     * loadViewport.
     */
    private int[] viewportRect;
    /**
     * Only update assigns this from nextState, so a state chosen in handleInput first takes
     * effect, with its entry step, on the next update.
     */
    private int state;
    private int nextState;
    /**
     * Corner coordinates of the viewport part (left, top, right, bottom), as returned by
     * getPartsPosition.
     */
    private int[] viewportBounds;
    /**
     * Taken from the current player in init; it selects which page counter of stallData is read
     * and is sent with allocation requests.
     */
    private int stallIndex;
    private String stallName;
    /**
     * Limit for the combined price of all listings; update caps a typed price so the stall total
     * plus this page stays under it.
     */
    private int maxMoney = 1000000000;
    /**
     * Upper bound for a single typed price.
     */
    private int maxQty = 100000000;
    /**
     * Which of the three sign texts, 0 to 2, the text dialog edits; the dialog's arrows cycle it
     * with wrap-around.
     */
    private int animeIndex;
    /**
     * Bag items of the current picker tab after pending stall changes, rebuilt by refreshItemList;
     * selectedIndex and the list scroller index into it.
     */
    private Vector items;
    /**
     * Index into items picked in the item picker, or -1.
     */
    private int selectedIndex;
    /**
     * Copies of the bag used to simulate a page-wide withdraw, so counts can be changed without
     * touching the inventory's objects.
     */
    private Vector tmpItems;
    /**
     * Shared dialog, used as the picker's number input and as the message box for allocation
     * replies.
     */
    private DialogMenu dialogMenu;
    private ListScroller itemListState = new ListScroller();
    /**
     * Picker tab from 1 to 5; itemTab - 1 is the category index compared against
     * Inventory.categoryOf.
     */
    private int itemTab;

    /**
     * Resolved once, when the class is initialized; draw uses only entries 0 and 2, as the labels
     * of the picker's two buttons.
     */
    private final static String[] buttonLabels = new String[]{
            ISFramework.getString(R.string.genericsmall_damage),
            ISFramework.getString(R.string.discard),
            ISFramework.getString(R.string.island_stall_status0),
            ISFramework.getString(R.string.island_stall_status1),
            ISFramework.getString(R.string.island_stall_status2)};

    /**
     * Which description page of the picked item the picker shows: 0 the description, 1 the sub
     * description with status.
     */
    private int descMode;
    /**
     * Items to buy in the buy dialog; entering state 12 resets it to 0, so a purchase needs at
     * least one plus or minus tap first.
     */
    private int buyCount;

    /**
     * Builds only the panels and placeholder data; scene loading, the first state and the real
     * stallData come in init.
     */
    public IslandStallMenu(int mode) {
        this.mode = mode;
        stallData = new StallData();
        // Full-screen overlay drawn between the list below and a dialog above it.
        topPanel = new Panel(0, 0, DrawHelper.getScreenWidth(), DrawHelper.getScreenHeight());
        topPanel.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
        // Row highlight; its position and size are set from the row's hit part before each draw.
        highlightPanel = new Panel(0, 0, 0, 0);
        highlightPanel.setColors(1090519039, 1090519039, 1090519039, 1090519039);
        // Backdrop behind the sign text field and the buy line, resized on each draw.
        messagePanel = new Panel(0, 0, 0, 0);
        messagePanel.setColors(-1, -1, -1, -1);
        tmpItems = new Vector();
    }

    /**
     * Builds the listing code as row + page * 100, the layout entries use (id / 100 is the page,
     * id % 100 the row): row 3 on page 2 gives 203. Mode 0 takes the page from the player's stall
     * counter, other modes from stallData.defaultValue.
     */
    private short getSelectedItemId() {
        return mode == 0 ? (short) (selectedItem + stallData.getSlotValue(stallIndex) * 100) : (short) (selectedItem + stallData.defaultValue * 100);
    }

    /**
     * Rebuilds items for the current tab as the bag would look after pending changes: copies of
     * the tab's inventory items, plus stallData.removed, minus the amounts in
     * stallData.pendingAdds. Only changes whose category matches itemTab - 1 are applied, so other
     * tabs' items never enter this list.
     */
    private void refreshItemList() {
        Vector src = Inventory.getInstance().getItemsByCategory(itemTab - 1, 83);
        // The inventory items are copied because the steps below change their counts.
        items.clear();
        for (StallItem item : (Vector<StallItem>) src) {
            items.add(item.copy());
        }
        for (StallItem currentItem : (Vector<StallItem>) stallData.removed) {
            if (itemTab - 1 == Inventory.getInstance().categoryOf(currentItem.getCategory())) {
                if (currentItem.isStackable()) {
                    // spread the returned amount over the stacks already listed, up to 99 each
                    int i = currentItem.getCount();
                    // Example: 30 returned while stacks of 99 and 80 are listed: the 99 is
                    // skipped, the 80 takes 19 to reach 99, and 11 remain for a new stack.
                    for (int j = 0; j < items.size(); j++) {
                        StallItem existing = (StallItem) items.get(j);
                        if (currentItem.getItemId() == existing.getItemId() && existing.getCount() != 99) {
                            int k = 99 - existing.getCount();
                            if (k >= i) {
                                existing.setCount((short) (existing.getCount() + i));
                                i = 0;
                            } else {
                                existing.setCount((short) (existing.getCount() + k));
                                i -= k;
                            }
                        }
                    }
                    // Whatever no listed stack could hold becomes one new stack of the remainder,
                    // copied from the returned item.
                    if (i != 0) {
                        StallItem newStall = currentItem.copy();
                        newStall.setCount((short) i);
                        items.add(newStall);
                    }
                } else {
                    // A non-stackable returned item is listed as the same object, not a copy.
                    items.add(currentItem);
                }
            }
        }
        for (StallEntry entry : (Vector<StallEntry>) stallData.pendingAdds) {
            if (itemTab - 1 == Inventory.getInstance().categoryOf(entry.item.getCategory())) {
                if (entry.item.isStackable()) {
                    // take the put-up amount from the smallest stacks first
                    int k = entry.item.getCount();
                    // Each pass gathers all stacks of the item, picks the smallest, and either
                    // reduces it or removes it whole and carries on. Example: stacks of 99 and 40
                    // with 50 put up: the 40 is removed, leaving 10, then the 99 drops to 89.
                    while (k > 0) {
                        Vector tmpVector = new Vector();
                        for (int j = 0; j < items.size(); j++) {
                            StallItem item = (StallItem) items.get(j);
                            if (entry.item.getItemId() == item.getItemId())
                                tmpVector.add(item);
                        }
                        StallItem stallItem = (StallItem) tmpVector.get(0);
                        // Keeps stallItem as the smallest so far: when it is not larger than item,
                        // item is reset to it before the assignment, so ties keep the first stack.
                        for (StallItem item : (Vector<StallItem>) tmpVector) {
                            if (stallItem.getCount() <= item.getCount())
                                item = stallItem;
                            stallItem = item;
                        }
                        if (k < stallItem.getCount()) {
                            stallItem.setCount((short) (stallItem.getCount() - k));
                            k = 0;
                        } else {
                            k -= stallItem.getCount();
                            items.remove(stallItem);
                        }
                    }
                } else {
                    // A non-stackable entry is matched by list id, the exact bag item that was put
                    // up.
                    for (int j = 0; j < items.size(); j++) {
                        StallItem item = (StallItem) items.get(j);
                        if (entry.item.getListId() == item.getListId())
                            items.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Linear search of the simulated bag in stallData.stalls; returns the first item with this
     * list id, or null, which drawItemDialog checks for.
     */
    private StallItem findItemById(int id) {
        StallItem stallItem = null;
        Iterator iterator = stallData.stalls.iterator();
        while (iterator.hasNext()) {
            StallItem item = (StallItem) iterator.next();
            if (item.getListId() == id) {
                stallItem = item;
                break;
            }
        }
        return stallItem;
    }

    /**
     * Turns the viewport part's corners into a rectangle with y measured from the screen bottom,
     * used as the clip. Example: screen height 640 and corners 10, 100, 470, 500 give x 10, y 140,
     * width 460, height 400.
     */
    private void loadViewport() {
        viewportBounds = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "viewport");
        viewportRect = new int[4];
        viewportRect[0] = viewportBounds[0];
        viewportRect[1] = DrawHelper.getScreenHeight() - viewportBounds[3];
        viewportRect[2] = viewportBounds[2] - viewportRect[0];
        viewportRect[3] = DrawHelper.getScreenHeight() - viewportBounds[1] - viewportRect[1];
    }

    /**
     * Clamps scrollY to -maxScroll..0, then shifts the sub scene by it in 320-high design units.
     * Example: screen height 640 and scrollY -100 shift the scene by -50. Used by the browsing
     * states.
     */
    private void clampScroll() {
        if (scrollY > 0) scrollY = 0;
        if (scrollY < -maxScroll) scrollY = -maxScroll;
        scrollArea.update();
        NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, scrollY * 320 / DrawHelper.getScreenHeight());
        updateScrollBar();
    }

    /**
     * Sizes and moves the scroll thumb. scale is the track's height over maxScroll * scaleRatio,
     * capped at 1, and the thumb's vertical scale is scale * 14.3. Its offset is -scrollY times
     * the track height minus the thumb height, over maxScroll * scaleRatio, so it grows linearly
     * from 0 at the top. Example: track 200, maxScroll 400, scaleRatio 2 give scale 0.25. The
     * early return avoids dividing by zero when nothing scrolls.
     */
    private void updateScrollBar() {
        if (maxScroll == 0) return;
        int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "iw_scroll_back");
        float scale = (float) (pos[3] - pos[1]) / ((float) maxScroll * scaleRatio);
        if ((double) scale > 1.0d) scale = 1.0f;
        NativeUImanager.changeScale("/ui/island/island_stall.dat", "iw_scroll_ber", 1.0f, scale * 14.3f);
        int[] pos2 = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "iw_scroll_ber");
        NativeUImanager.changePosition("/ui/island/island_stall.dat", "iw_scroll_ber", 0, (int) ((float) (-scrollY) * ((float) (pos[3] - pos[1] - pos2[3] + pos2[1]) / ((float) maxScroll * scaleRatio))));
    }

    /**
     * Touch handling for the add dialog (state 2). The sub scene is set to frame 3 so that frame's
     * hit parts are tested, then set back to frame 2, the frame the page list is drawn and
     * scrolled in. touchEvents holds name and action pairs, hence the step of 2.
     */
    private void handleQuantityInput() {

        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 3);
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall_sub.dat");
        for (int partIdx = 0; partIdx < partCount; partIdx += 2) {

            String partName = NativeUImanager.touchEvents[partIdx];
            if (NativeUImanager.touchEvents[partIdx + 1].equals("DOWN"))
                if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(partIdx);
                    // Both close buttons drop the chosen item, count and price and return to the
                    // page editing view.
                    dialogText = "";
                    dialogAmount = 0;
                    selectedSlot = -1;
                    dialogQty = 0;
                    nextState = 1;
                } else if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(partIdx);
                    dialogText = "";
                    dialogAmount = 0;
                    selectedSlot = -1;
                    dialogQty = 0;
                    nextState = 1;
                } else if (partName.equals("dialog_button_hit1")) {
                    // Opens the item picker; its entry step in update clears the price, and the
                    // picker sets the new item and count.
                    ISFramework.consumeTouch(partIdx);
                    nextState = 3;
                    selectedIndex = -1;
                } else if (partName.equals("dialog_button_hit2")) {
                    // Price entry opens only after an item is chosen; update's state 2 branch
                    // reads the typed text back.
                    if (selectedSlot != -1) {
                        ISFramework.consumeTouch(partIdx);
                        dialogText = "";
                        dialogQty = 0;
                        TextInput.open(dialogText, 0, 2, 9);
                    }
                } else {
                    if (partName.equals("dialog_button_hit0")) {
                        // Commit needs an item, a price above 0 and a row inside the page. The bag
                        // item is copied, a stackable gets the chosen count, and the listing is
                        // stored under the row's code; rebuildInventory then recomputes the
                        // simulated bag from the pending changes, and the dialog state is cleared
                        // before returning to state 1.
                        if (selectedSlot != -1 && dialogQty > 0) {
                            ISFramework.consumeTouch(partIdx);
                            if (selectedItem < StallData.slotsPerPage) {
                                StallItem newStall = findItemById(selectedSlot).copy();
                                if (newStall.isStackable()) {
                                    newStall.setCount((short) dialogAmount);
                                }
                                stallData.addStallItem(getSelectedItemId(), newStall, dialogQty);
                                rebuildInventory();
                                dialogAmount = 0;
                                dialogQty = 0;
                                selectedSlot = -1;
                                nextState = 1;
                            }
                        }
                    }
                }

        }
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
    }

    /**
     * Touch handling for the item picker (state 3). An open number dialog takes all input first.
     * Otherwise the close buttons return to the add dialog, the list scroller handles taps (a
     * second tap confirms at once, a first tap only selects), and the picker scene's description,
     * tab and use buttons are read.
     */
    private void handleItemSelect() {

        if (dialogMenu.isOpen()) {
            dialogMenu.handleInput();
        } else {

            NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 3);
            int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall_sub.dat");
            for (int partIdx = 0; partIdx < partCount; partIdx += 2) {

                String partName = NativeUImanager.touchEvents[partIdx];
                if (NativeUImanager.touchEvents[partIdx + 1].equals("DOWN"))
                    if (partName.equals("button_hit0")) {
                        ISFramework.consumeTouch(partIdx);
                        nextState = 2;
                    } else if (partName.equals("menu_hit")) {
                        ISFramework.consumeTouch(partIdx);
                        nextState = 2;
                    }
            }


            NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
            itemListState.handleInput(items.size());
            if (itemListState.isSelected()) {
                if (itemListState.getTapCount() >= 2)
                    confirmSelectedItem();
                else
                    selectedIndex = itemListState.getSelectedIndex();
            }
            String[] tabNames = new String[]{
                    "sw_recovery_hit",
                    "sw_consume_hit",
                    "sw_collect_hit",
                    "sw_equip_hit",
                    "sw_ore_hit"};
            partCount = NativeUImanager.getTouchCount("/ui/island/island_stall_item2.dat");
            for (int partIdx = 0; partIdx < partCount; partIdx += 2) {
                String partName = NativeUImanager.touchEvents[partIdx];
                if (NativeUImanager.touchEvents[partIdx + 1].equals("DOWN"))
                    if (partName.equals("iw_desc_hit")) {
                        ISFramework.consumeTouch(partIdx);
                        // Flips between 0 and 1; the return ends this frame's touch handling.
                        descMode = (descMode + 1) & 1;
                        return;
                    } else {

                        // The five tab parts map in order to itemTab 1 to 5; selection and scroll
                        // are reset because indexes into the old list no longer apply.
                        for (int tabIdx = 0; tabIdx < 5; tabIdx++)
                            if (partName.equals(tabNames[tabIdx])) {
                                ISFramework.consumeTouch(partIdx);


                                itemTab = tabIdx + 1;
                                NativeUImanager.gotoFrame("/ui/island/island_stall_item2.dat", itemTab);

                                selectedIndex = -1;
                                itemListState.reset();
                                itemListState.setScrollOffset(0);
                                refreshItemList();

                                return;
                            }

                    }
                else if (NativeUImanager.touchEvents[partIdx + 1].equals("UP"))
                    if (partName.equals("iw_use_hit") && selectedIndex != -1) {
                        ISFramework.consumeTouch(partIdx);
                        confirmSelectedItem();
                    }
            }
        }
    }

    /**
     * Makes the picked row the add dialog's item. Locked items only show a message. Stackables
     * open a number dialog from 1 to the stack's count, and update's state 3 branch takes the
     * answer; others go straight back to state 2 with a count of 1. A null row resets the picker's
     * selection and scroll.
     */
    private void confirmSelectedItem() {
        if (selectedIndex != -1) {
            StallItem chosen = (StallItem) items.get(selectedIndex);
            if (chosen != null) {
                if (chosen.isLocked()) {
                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_stall_msg1));
                } else if (chosen.isStackable()) {
                    int chosenQty = chosen.getCount();
                    dialogMenu.openNumberInput(ISFramework.getString(R.string.DIALOG_BUY_ITEM),
                            ISFramework.getString(R.string.DIALOG_BUY_ITEM2),
                            ISFramework.getString(R.string.DIALOG_SELL_ITEM1),
                            1,
                            chosenQty);
                } else {
                    dialogAmount = 1;
                    selectedSlot = chosen.getListId();
                    nextState = 2;
                }
            } else {
                itemListState.reset();
                itemListState.setScrollOffset(0);
                selectedIndex = -1;
            }
        }
    }

    /**
     * Touch handling for the sign text dialog (state 4), read with the sub scene at frame 4 and
     * set back to frame 1 afterwards, the frame the page view uses. Arrow and text-field hits, and
     * any part not listed, continue to the next touch; only the close buttons and the decide
     * button reach nextState 0.
     */
    private void handleMessageInput() {
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 4);
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall_sub.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchEvents[i];
            if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                } else if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                } else {
                    if (partName.equals("anime_hit0")) {
                        ISFramework.consumeTouch(i);
                        animeIndex--;
                        // Wraps over the three signs: stepping back from 0 gives 2.
                        if (animeIndex < 0) animeIndex = 2;
                        continue;
                    }
                    if (partName.equals("anime_hit1")) {
                        ISFramework.consumeTouch(i);
                        animeIndex++;
                        // Stepping forward from 2 gives 0.
                        if (animeIndex > 2) animeIndex = 0;
                        continue;
                    }
                    if (partName.equals("mes_hit")) {
                        ISFramework.consumeTouch(i);
                        // Editing starts from the sign's current text; update's state 4 branch
                        // stores the result.
                        TextInput.open(stallData.getText(animeIndex), 0, 1, 40);
                        continue;
                    }
                    if (!partName.equals("dialog_button_hit0")) {
                        continue;
                    }
                    ISFramework.consumeTouch(i);
                    // All three texts are sent together, only when one changed and slot 3 is idle;
                    // update resets slot 3 to 0 once its reply, value 2, arrives.
                    if (stallData.nameChanged && NativeConnection.getStallState(3) == 0) {
                        NativeConnection.requestDialogUpdate(stallData.getTextOrEmpty(0), stallData.getTextOrEmpty(1), stallData.getTextOrEmpty(2));
                    }
                }
                nextState = 0;
            }
        }
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 1);
    }

    /**
     * Touch handling for the first screen of the browsing flow (state 10). Both close buttons call
     * exitStall. button_hit1 moves to browsing when the stall has entries and requestBrowse
     * returns true; with no entries it shows a message and calls exitStall.
     */
    private void handleLogInput() {
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchEvents[i];
            if (NativeUImanager.touchEvents[i + 1].equals("DOWN"))
                if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else if (partName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (stallData.entries.size() > 0) {
                        if (StallController.getInstance().requestBrowse())
                            nextState = 11;
                    } else {
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_stall_msg4));
                        exitStall();
                    }
                }
        }
    }

    /**
     * Touch handling for browsing listings (state 11). Drag input is applied first, so a moving
     * finger cancels the pending tap. DOWN on the scroll area records a row, UP on the same row
     * selects it, and tapping the selected row again toggles the info popup when it holds a
     * listing.
     */
    private void handleItemDetailInput() {
        applyDragInput();
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchEvents[i];
            if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else {
                    if (partName.equals("button_hit1")) {
                        // The buy button acts only on a selected row with a listing; the return
                        // ends this frame's handling either way.
                        if (selectedItem != -1 && stallData.getStallItemByShopCode(getSelectedItemId()) != null) {
                            ISFramework.consumeTouch(i);
                            nextState = 12;
                        }
                        return;
                    }
                    if (partName.equals("scrollarea_hit")) {
                        // Row under the finger: the distance below the area's top, plus the
                        // scrolled-away height (scrollY is 0 or below), divided by one row's
                        // height. Example: row height 40, touch 130 below the top and scrollY -60
                        // give 190 / 40, row 4.
                        int dragY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "scrollarea_hit")[1] - scrollY;
                        int[] itemHit = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit0");
                        dragIndex = dragY / (itemHit[3] - itemHit[1]);
                    }
                }
            } else if (NativeUImanager.touchEvents[i + 1].equals("UP") && partName.equals("scrollarea_hit")) {
                int dragY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "scrollarea_hit")[1] - scrollY;
                int[] itemHit = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit0");
                int itemIndex = dragY / (itemHit[3] - itemHit[1]);
                // Releases past the last row or off the pressed row select nothing; the return
                // ends this frame's handling after any release on the area.
                if (itemIndex < StallData.slotsPerPage && dragIndex == itemIndex) {
                    if (selectedItem == itemIndex) {
                        if (stallData.getStallItemByShopCode(getSelectedItemId()) != null) {
                            infoVisible = infoVisible == false;
                        }
                    } else {
                        infoVisible = false;
                    }
                    selectedItem = itemIndex;
                    ISFramework.consumeTouch(i);
                }
                return;
            }
        }
    }

    /**
     * Touch handling for the buy dialog (state 12) with the sub scene at frame 5, set back to
     * frame 2 at the end. Minus and plus step buyCount and wrap within 1 and the stock: with 5 in
     * stock, minus from 1 or 0 gives 5, and plus from 5 gives 1.
     */
    private void handleBuyDialog() {
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 5);
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall_sub.dat");
        for (int partIdx = 0; partIdx < partCount; partIdx += 2) {
            String partName = NativeUImanager.touchEvents[partIdx];
            if (NativeUImanager.touchEvents[partIdx + 1].equals("DOWN"))
                if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(partIdx);
                    nextState = 11;
                } else if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(partIdx);
                    nextState = 11;
                } else if (partName.equals("minus_hit")) {
                    ISFramework.consumeTouch(partIdx);
                    buyCount--;
                    if (buyCount <= 0) {
                        buyCount = stallData.getStallItemByShopCode(getSelectedItemId()).getCount();
                    }
                } else if (partName.equals("plus_hit")) {
                    ISFramework.consumeTouch(partIdx);
                    int maxCount = stallData.getStallItemByShopCode(getSelectedItemId()).getCount();
                    buyCount++;
                    if (buyCount > maxCount) {
                        buyCount = 1;
                    }
                } else if (partName.equals("dialog_button_hit0")) {
                    ISFramework.consumeTouch(partIdx);
                    if (buyCount > 0) {
                        // Money left after paying the entry's count field, the value drawn as the
                        // price, times the amount; a negative result shows the funds message
                        // instead.
                        int money = ItemSender.getInstance().getMoney() - (stallData.findEntry(getSelectedItemId()).count * buyCount);
                        if (money >= 0) {

                            boolean hasSpace;
                            int itemType = stallData.getStallItemByShopCode(getSelectedItemId()).getItemId();
                            int buyCnt = buyCount;

                            if (Inventory.getInstance().getFreeSlots() > 0) {
                                hasSpace = true;
                            } else {
                                // a full bag still takes the items if they fit on the last stack of that kind
                                Vector tmpVector2 = Inventory.getInstance().getItems(itemType);
                                if (tmpVector2.size() > 0 && ((StallItem) tmpVector2.get(0)).isStackable()) {
                                    // Example: 150 held gives 150 % 99 = 51, so 48 more fit;
                                    // buying 40 passes and 50 fails. A total that is a multiple of
                                    // 99 leaves no room.
                                    int currentTypeHas = Inventory.getInstance().getTotalCount(((StallItem) tmpVector2.get(0)).getListId()) % 99;
                                    if (currentTypeHas != 0 && 99 - currentTypeHas >= buyCnt) {
                                        hasSpace = true;
                                    } else {
                                        hasSpace = false;
                                    }
                                } else {
                                    hasSpace = false;
                                }
                            }
                            if (hasSpace) {
                                // The purchase goes to StallController and the screen returns to
                                // browsing, whose entry step fetches stallData again.
                                StallController.getInstance().buy(getSelectedItemId(), (short) buyCount);
                                nextState = 11;
                            } else {
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.AVTR_STOCK_ERROR2));
                            }
                        } else {
                            MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.AVTR_STOCK_ERROR1));
                        }
                    }
                }
        }
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
    }

    /**
     * Touch handling for the closing screen (state 13): all three buttons call exitStall, which in
     * mode 1 from this state changes the scene.
     */
    private void handleHelpInput() {
        int partCount = NativeUImanager.getTouchCount("/ui/island/island_stall.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchEvents[i];
            if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                if (partName.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                } else if (partName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    exitStall();
                }
            }
        }
    }

    /**
     * Adds twice the frame's vertical drag to scrollY without clamping; update clamps it later.
     * Any vertical movement cancels the pending row tap and hides the info popup.
     */
    private void applyDragInput() {
        int moveY;
        int[] drag = scrollArea.getDrag();
        scrollY += drag[1] * 2;
        moveY = Math.abs(drag[1]);
        if (moveY > 0) {
            dragIndex = -1;
            infoVisible = false;
        }
    }

    /**
     * Draws the page view of states 0 and 4: both scenes, with the sub scene clipped to the
     * viewport and each entry of the shown page drawn at its row's name part. The left arrow shows
     * above page 1 and the right one below pageIndex, so pageIndex serves as the last page. The
     * title letter is page + 64, giving A for page 1; page 0 shows the plain title.
     */
    private void drawStallScreen() {
        NativeUImanager.drawSsaOne("/ui/island/island_stall.dat");
        DrawHelper.setClip(viewportRect);
        NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
        int n = stallData.entries.size();
        for (int i = 0; i < n; i++) {
            StallEntry stallEntry;
            stallEntry = (StallEntry) stallData.entries.get(i);
            if (stallEntry.id / 100 == stallData.getSlotValue(stallIndex)) {
                int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "item_name_str" + (stallEntry.id % 100));
                stallEntry.item.drawAt(position[0], position[1]);
            }
        }
        DrawHelper.clearClip();
        short slot = stallData.getSlotValue(stallIndex);
        if (slot > 1)
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        if (slot < stallData.pageIndex)
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

        DrawHelper.setColor(-1);
        DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall.dat", "menu_str");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_add), "/ui/island/island_stall.dat", "menu_button_center0");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_delete), "/ui/island/island_stall.dat", "menu_button_center1");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_name), "/ui/island/island_stall.dat", "menu_button_center2");
        DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall.dat", "button_center0");
        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_title1), "/ui/island/island_stall.dat", "money_str0");
        // Combined price of all listings with grouped digits.
        DrawHelper.drawRight(String.format("%1$,3d", stallData.totalCost) + "s", "/ui/island/island_stall.dat", "money_str1");
        if (stallData.getSlotValue(stallIndex) > 0)
            DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_stall) + (char) (stallData.getSlotValue(stallIndex) + 64), "/ui/island/island_stall.dat", "stall_center");
        else
            DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_stall_title), "/ui/island/island_stall.dat", "stall_center");
        if (dialogMenu.isOpen())
            dialogMenu.draw();
    }

    /**
     * Draws the page editing view (state 1, and under the add dialog and picker): each entry of
     * the shown page with name, price and count, a highlight on the selected row, the info popup
     * while the clip is still set, then the header texts and this page's total.
     */
    private void drawItemList() {
        NativeUImanager.drawSsaOne("/ui/island/island_stall.dat");
        DrawHelper.setClip(viewportRect);
        NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
        int n = stallData.entries.size();
        for (int i = 0; i < n; i++) {
            StallEntry stallEntry;
            stallEntry = (StallEntry) stallData.entries.get(i);
            if (stallEntry.id / 100 == stallData.getSlotValue(stallIndex)) {
                int row = stallEntry.id % 100;
                int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_name_str" + row);
                stallEntry.item.drawAt(position[0], position[1]);
                DrawHelper.drawRight(String.format("%1$,3d", stallEntry.count) + "s", "/ui/island/island_stall_sub.dat", "item_price_str" + row);
                DrawHelper.drawCenter(String.format("%1$2d", stallEntry.item.getCount()) + "\u500b", "/ui/island/island_stall_sub.dat", "item_num_center" + row);
            }
        }
        if (selectedItem != -1) {
            int n4 = selectedItem;
            int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit" + n4);
            // n4 is reused as the left edge, so the width below is right minus left.
            highlightPanel.setPosition(n4 = position[0], position[1]);
            highlightPanel.setSize(position[2] - n4, position[3] - position[1]);
            highlightPanel.draw();
        }
        drawItemInfo();
        DrawHelper.clearClip();
        DrawHelper.setColor(-1);
        DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall.dat", "menu_str");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_stall) + (char) (stallData.getSlotValue(stallIndex) + 64), "/ui/island/island_stall.dat", "stall_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_item), "/ui/island/island_stall.dat", "item_name_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_price), "/ui/island/island_stall.dat", "item_price_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.stall_set_sell_num), "/ui/island/island_stall.dat", "item_num_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall.dat", "button_center0");
        // The second button's label depends on whether the selected row holds a listing; with no
        // row selected it is drawn in the color used here for unavailable buttons.
        if (selectedItem != -1)
            if (stallData.getStallItemByShopCode(getSelectedItemId()) == null)
                DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status3), "/ui/island/island_stall.dat", "button_center1");
            else
                DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status4), "/ui/island/island_stall.dat", "button_center1");
        else {
            DrawHelper.setColor(-6515564);
            DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status3), "/ui/island/island_stall.dat", "button_center1");
            DrawHelper.setColor(-1);
        }
        // While a page-wide withdraw is toggled on, the page total is drawn in a highlight color.
        if (stallData.bulkRemove)
            DrawHelper.setColor(0xFFFFE040);
        DrawHelper.drawRight(String.format("%1$,3d", stallData.getPageTotal((int) stallData.getSlotValue(stallIndex))) + "s", "/ui/island/island_stall.dat", "all_str");
        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_title2), "/ui/island/island_stall.dat", "all_str");
        DrawHelper.setColor(-1);
        if (dialogMenu.isOpen())
            dialogMenu.draw();
    }

    /**
     * Draws the add dialog over the dimmed page list. The sub scene is set to frame 3 at offset 0,
     * so the dialog ignores the list scroll, and back to frame 2 at the end; update reapplies the
     * scroll offset each frame. Fields not yet set show prompts, and the decide button stays
     * unavailable until both an item and a price are set.
     */
    private void drawItemDialog() {
        drawItemList();
        topPanel.draw();
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 3);
        NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, 0);
        NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
        DrawHelper.applyFontSize("/ui/island/island_stall_sub.dat", "dialog_str0");
        DrawHelper.setColor(-6515564);
        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_title3), "/ui/island/island_stall_sub.dat", "dialog_str0");
        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_title4), "/ui/island/island_stall_sub.dat", "dialog_str3");
        DrawHelper.setColor(-1);
        if (selectedSlot == -1)
            DrawHelper.drawLeft(ISFramework.getString(R.string.stall_select_item), "/ui/island/island_stall_sub.dat", "dialog_str1");
        else {
            StallItem stallItem;
            // The item comes from the simulated bag; a list id that is no longer there draws
            // neither item nor count.
            stallItem = findItemById(selectedSlot);
            if (stallItem != null) {
                int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "dialog_str1");
                stallItem.drawAt(position[0], position[1]);
                DrawHelper.drawRight(String.valueOf(dialogAmount), "/ui/island/island_stall_sub.dat", "dialog_str2");
            }
        }
        if (dialogQty == 0) {
            if (selectedSlot == -1) DrawHelper.setColor(-6515564);
            DrawHelper.drawLeft(ISFramework.getString(R.string.stall_select_price), "/ui/island/island_stall_sub.dat", "dialog_str4");
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_change_price), "/ui/island/island_stall_sub.dat", "dialog_button_center2");
            DrawHelper.setColor(-1);
        } else {
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_change_price), "/ui/island/island_stall_sub.dat", "dialog_button_center2");
            DrawHelper.drawRight(String.format("%1$,3d", dialogQty) + "s", "/ui/island/island_stall_sub.dat", "dialog_str4");
        }
        if (selectedSlot != -1 && dialogQty > 0) {
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_decide), "/ui/island/island_stall_sub.dat", "dialog_button_center0");
        } else {
            DrawHelper.setColor(-6515564);
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_decide), "/ui/island/island_stall_sub.dat", "dialog_button_center0");
            DrawHelper.setColor(-1);
        }
        DrawHelper.drawCenter(ISFramework.getString(R.string.stall_change_item), "/ui/island/island_stall_sub.dat", "dialog_button_center1");
        DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall_sub.dat", "menu_str");
        DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall_sub.dat", "button_center0");
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
    }

    /**
     * Draws the browsing view (states 11 and 12). It draws every entry at row id % 100 without the
     * page filter the other views use, plus the buyer's money, bag count out of 50, and the buy
     * button in the unavailable color until a row with a listing is selected.
     */
    private void drawItemSelect() {
        NativeUImanager.drawSsaOne("/ui/island/island_stall.dat");
        DrawHelper.setClip(viewportRect);
        NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
        if (selectedItem != -1) {
            int n3 = selectedItem;
            int[] position3 = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit" + n3);
            highlightPanel.setPosition(n3 = position3[0], position3[1]);
            highlightPanel.setSize(position3[2] - n3, position3[3] - position3[1]);
            highlightPanel.draw();
        }
        int n = stallData.entries.size();
        for (int i = 0; i < n; i++) {
            StallEntry stallEntry;
            stallEntry = (StallEntry) stallData.entries.get(i);
            int row = stallEntry.id % 100;
            int[] stallItemPosition = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_name_str" + row);
            stallEntry.item.drawAt(stallItemPosition[0], stallItemPosition[1]);
            DrawHelper.drawRight(String.format("%1$,3d", stallEntry.count) + "s", "/ui/island/island_stall_sub.dat", "item_price_str" + row);
            DrawHelper.drawCenter(String.format(ISFramework.getString(R.string.ITEM_NUM_FORMAT), stallEntry.item.getCount()), "/ui/island/island_stall_sub.dat", "item_num_center" + row);
        }
        drawItemInfo();
        DrawHelper.clearClip();
        DrawHelper.setColor(-1);
        DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall.dat", "menu_str");
        DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall.dat", "button_center0");
        if (selectedItem != -1 && stallData.getStallItemByShopCode(getSelectedItemId()) != null)
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_buy2), "/ui/island/island_stall.dat", "button_center1");
        else {
            DrawHelper.setColor(-6515564);
            DrawHelper.drawCenter(ISFramework.getString(R.string.stall_buy2), "/ui/island/island_stall.dat", "button_center1");
            DrawHelper.setColor(-1);
        }
        DrawHelper.drawLeft(ISFramework.getString(R.string.stall_have_spina) + ":", "/ui/island/island_stall.dat", "all_str");
        DrawHelper.drawRight(String.format("%1$,3d", ItemSender.getInstance().getMoney()) + "s", "/ui/island/island_stall.dat", "all_str");
        DrawHelper.drawCenter(String.format(ISFramework.getString(R.string.BAG_FORMAT_STRING), Inventory.getInstance().getItemCount(), 50), "/ui/island/island_stall.dat", "bag_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_item), "/ui/island/island_stall.dat", "item_name_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status6), "/ui/island/island_stall.dat", "item_price_center");
        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status7), "/ui/island/island_stall.dat", "item_num_center");
    }

    /**
     * Draws the info popup next to selectedItem with the listing's description and sub
     * description; when that row has no listing the popup is hidden instead.
     */
    private void drawItemInfo() {
        if (infoVisible) {
            NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", 0, 0);
            int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "item_info_str" + selectedItem);
            int[] infoPartsPosition = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_hit");
            int posX = position[0];
            int boundsHeight = viewportBounds[3] - viewportBounds[1];
            // keep the info window inside the viewport: below the row in the upper half, bottom-aligned otherwise
            int posY = position[1] < 0 ? 0 : position[1] < boundsHeight / 2 ? position[1] : boundsHeight - (infoPartsPosition[3] - infoPartsPosition[1]);
            // Positions are set in 480 by 320 design units, so screen pixels are scaled down.
            // Example: with viewport height 400, a row at y 120 keeps 120, a row at y 300 gives
            // 400 minus the popup height, and a row above the top gives 0.
            NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", posX * 480 / DrawHelper.getScreenWidth(), posY * 320 / DrawHelper.getScreenHeight());
            NativeUImanager.drawSsaOne("/ui/island/island_stall_iteminfo.dat");

            StallItem currentItem = stallData.getStallItemByShopCode(getSelectedItemId());
            if (currentItem != null)
                for (int i = 0; i < 2; i++) {

                    String[] descStrings;
                    if (i == 0)
                        descStrings = currentItem.getDescription();
                    else
                        descStrings = currentItem.getSubDescription();
                    // Line height comes from the menu_str part's height.
                    int[] menuPosition = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "menu_str");
                    int strHeight = menuPosition[3] - menuPosition[1];
                    int[] descPosition = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_str" + i);
                    // Even entries are labels drawn left, odd entries values drawn right-aligned
                    // at the part's right edge, two per line: entries 4 and 5 share the third
                    // line.
                    for (int j = 0; j < descStrings.length; j++) {
                        if (j % 2 == 0) {
                            DrawHelper.drawText(descStrings[j], descPosition[0], descPosition[1] + (j / 2) * strHeight);
                        } else {
                            DrawHelper.drawRightAt(descStrings[j], descPosition[2], descPosition[1] + (j / 2) * strHeight);
                        }
                    }
                    if (i == 1) {
                        // The status drawing starts two lines below the sub description's top.
                        CharacterManager.getInstance().getStatusDrawer().draw(currentItem.getStatus(), descPosition[0], descPosition[1] + (strHeight * 2));
                    }
                }
            else {
                infoVisible = false;
            }
        }
    }

    /**
     * Rebuilds stallData.stalls as the bag will look after pending stall changes: copies of every
     * inventory item, plus stallData.removed, minus stallData.pendingAdds, merged and taken as in
     * refreshItemList but with no tab filter. The add dialog looks items up here, and a single
     * withdraw checks its size against 50.
     */
    private void rebuildInventory() {
        Vector inventoryItems = Inventory.getInstance().getItems();
        stallData.stalls.clear();
        for (StallItem stallItem : (Vector<StallItem>) inventoryItems) {
            stallData.stalls.add(stallItem.copy());
        }
        for (StallItem stallItem : (Vector<StallItem>) stallData.removed) {
            if (stallItem.isStackable()) {
                // spread the returned amount over the stacks already in the bag, up to 99 each
                int i = stallItem.getCount();
                // Returned amounts fill same-item stacks up to 99 in list order, and any rest
                // becomes a new stack.
                for (int j = 0; j < stallData.stalls.size(); j++) {
                    StallItem existing = (StallItem) stallData.stalls.get(j);
                    if (stallItem.getItemId() == existing.getItemId() && existing.getCount() != 99) {
                        int k = 99 - existing.getCount();
                        if (k >= i) {
                            existing.setCount((short) (existing.getCount() + i));
                            i = 0;
                        } else {
                            existing.setCount((short) (existing.getCount() + k));
                            i -= k;
                        }
                    }
                }
                if (i != 0) {
                    StallItem newStall = stallItem.copy();
                    newStall.setCount((short) i);
                    stallData.stalls.add(newStall);
                }
            } else {
                // A non-stackable returned item is added as the same object, not a copy.
                stallData.stalls.add(stallItem);
            }
        }
        for (StallEntry entry : (Vector<StallEntry>) stallData.pendingAdds) {
            if (entry.item.isStackable()) {
                // take the put-up amount from the smallest stacks first
                int k = entry.item.getCount();
                // The smallest same-item stack is reduced or removed each pass until the put-up
                // amount is covered.
                while (k > 0) {
                    Vector tmpVector = new Vector();
                    for (int j = 0; j < stallData.stalls.size(); j++) {
                        StallItem item = (StallItem) stallData.stalls.get(j);
                        if (entry.item.getItemId() == item.getItemId())
                            tmpVector.add(item);
                    }
                    StallItem stallItem = (StallItem) tmpVector.get(0);
                    for (StallItem item : (Vector<StallItem>) tmpVector) {
                        if (stallItem.getCount() <= item.getCount())
                            item = stallItem;
                        stallItem = item;
                    }
                    if (k < stallItem.getCount()) {
                        stallItem.setCount((short) (stallItem.getCount() - k));
                        k = 0;
                    } else {
                        k -= stallItem.getCount();
                        stallData.stalls.remove(stallItem);
                    }
                }
            } else {
                // A non-stackable entry is matched by list id, the exact bag item that was put up.
                for (int j = 0; j < stallData.stalls.size(); j++) {
                    StallItem stallItem = (StallItem) stallData.stalls.get(j);
                    if (entry.item.getListId() == stallItem.getListId())
                        stallData.stalls.remove(j);
                }
            }
        }
    }

    /**
     * In mode 1 a first call only moves to the closing screen (state 13); a call from that screen
     * changes the scene and closes the controller. Other modes leave at once and, when the island
     * index + 1 differs from the login island, add two notices naming the login island number.
     */
    private void exitStall() {
        if (mode == 1) {
            if (state == 13) {
                SceneState.change(0);
                StallController.getInstance().close();
            } else {
                nextState = 13;
            }
        } else {
            SceneState.change(0);
            StallController.getInstance().close();
            LoginInfo playerInfo = LoginInfo.getInstance();
            if (playerInfo.getIslandIndex() + 1 != playerInfo.getLoginIsland()) {
                MessageManager.getInstance().addMessage(8, 0, "他人のログイン先は" + (int) playerInfo.getLoginIsland() + "番の島です");
                MessageManager.getInstance().addMessage(8, 0, "この露店は他人から見ることが出来ません");
            }
        }
    }

    /**
     * When getStoredIndex returns 3, the pending flag is dropped without a request. Otherwise a
     * request goes out only when something changed and slot 5 is idle, carrying the stall index
     * and shown page; update reads the reply from slot 5.
     */
    private void requestAllocation() {
        if (NativeConnection.getStoredIndex() == 3) {
            stallData.dirty = false;
        } else if (stallData.dirty && NativeConnection.getStallState(5) == 0) {
            NativeConnection.requestStallAllocation(stallIndex, stallData.getSlotValue(stallIndex));
        }
    }

    /**
     * Loads the scenes and sets up the first state. state and nextState are set equal, so update
     * runs no entry step for it. The mode 1 branch measures rows with the main scene at frame 3
     * and the sub scene at frame 2, then moves the main scene to frame 5. maxScroll comes from the
     * tenth row's bottom minus the viewport height.
     */
    public final void init() {
        int i;
        for (i = 0; i < sceneFiles.length; i++) {
            NativeUImanager.loadSsaFileB(AppContext.context, sceneFiles[i], partFiles[0], 2f);
            NativeUImanager.AddBmpFile(AppContext.context, sceneFiles[i], partFiles[1]);
            NativeUImanager.AddBmpFile(AppContext.context, sceneFiles[i], partFiles[2]);
        }

        NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, 0);
        if (mode == 0) {
            nextState = 0;
            state = 0;
            NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 1);
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 1);
            loadViewport();
            int vHeight = viewportBounds[3] - viewportBounds[1];
            int[] scrollAreaParts = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "item_hit9");
            int itemsHeight = scrollAreaParts[3];
            maxScroll = itemsHeight - vHeight;
        } else {
            nextState = 10;
            state = 10;
            NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 3);
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
            loadViewport();
            int vHeight = viewportBounds[3] - viewportBounds[1];
            int[] scrollAreaParts = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit9");
            int itemsHeight = scrollAreaParts[3];
            maxScroll = itemsHeight - vHeight;
            NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 5);
        }
        scaleRatio = (float) DrawHelper.getScreenHeight() / 320.0f;
        scrollArea = new ScrollArea();
        scrollArea.attach("/ui/island/island_stall.dat", "scrollarea_hit");
        scrollY = 0;
        DrawHelper.applyFontSize("/ui/island/island_stall.dat", "menu_button_str0");

        int[] angleX = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos0");
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", angleX[0] * 480 / DrawHelper.getScreenWidth(), angleX[1] * 320 / DrawHelper.getScreenHeight());
        int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos1");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", position[0] * 480 / DrawHelper.getScreenWidth(), position[1] * 320 / DrawHelper.getScreenHeight());
        // Replaces the constructor's placeholder with the controller's data.
        stallData = StallController.getInstance().getStallData();
        PlayerData playerInfo = (PlayerData) PlayerManager.getInstance().getCurrentPlayer();
        stallIndex = playerInfo.getStallIndex();
        stallName = playerInfo.getName();
        NativeUImanager.gotoFrame("/ui/island/island_stall_iteminfo.dat", 1);
        infoVisible = false;
        dragIndex = -1;
        tmpItems.clear();
        // The list scroller reads its parts with the picker at frame 2; the picker then goes to
        // frame 1, the first tab.
        NativeUImanager.gotoFrame("/ui/island/island_stall_item2.dat", 2);
        itemListState.setup("/ui/island/island_stall_item2.dat", "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        itemListState.setVisibleRows(5, TouchEvent.TOUCH_UP);
        NativeUImanager.gotoFrame("/ui/island/island_stall_item2.dat", 1);
        selectedItem = -1;
        dialogQty = 0;
        selectedSlot = -1;
        dialogAmount = 0;
        animeIndex = 0;
        itemTab = 1;
        items = new Vector();
        selectedIndex = -1;
        descMode = 0;
        dialogMenu = new DialogMenu();
        dialogMenu.reset();
        DialogMenu.loadResources();
        buyCount = 0;
    }

    /**
     * Per-frame logic. A changed nextState is first copied into state and that state's entry step
     * runs once. Then the current state's work runs: scroll clamping, dialog results, typed text.
     * Last, the replies in slots 5 and 3 of NativeConnection are taken.
     */
    public final void update() {


        if (state != nextState) {
            state = nextState;
            switch (state) {
                // Back to the page view: frames 1, and the arrows re-anchored on the main scene's
                // anchor parts.
                case 0:
                    NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 1);
                    NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 1);
                    loadViewport();

                    int[] n3;
                    int[] position = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", position[0] * 480 / DrawHelper.getScreenWidth(), position[1] * 320 / DrawHelper.getScreenHeight());
                    n3 = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", n3[0] * 480 / DrawHelper.getScreenWidth(), n3[1] * 320 / DrawHelper.getScreenHeight());
                    break;

                // Page editing: frames 2, with row selection and popup cleared.
                case 1:
                    NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 2);
                    NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
                    loadViewport();

                    int[] n2;
                    int[] position2 = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", position2[0] * 480 / DrawHelper.getScreenWidth(), position2[1] * 320 / DrawHelper.getScreenHeight());
                    n2 = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", n2[0] * 480 / DrawHelper.getScreenWidth(), n2[1] * 320 / DrawHelper.getScreenHeight());
                    selectedItem = -1;
                    infoVisible = false;
                    break;

                // Picker: first tab, list rebuilt and reset, price cleared.
                case 3:
                    NativeUImanager.gotoFrame("/ui/island/island_stall_item2.dat", 1);
                    itemTab = 1;
                    refreshItemList();
                    dialogQty = 0;
                    infoVisible = false;
                    itemListState.reset();
                    itemListState.setScrollOffset(0);
                    break;

                // Browsing: frames 3 and 2, viewport reloaded, stallData fetched again from the
                // controller.
                case 11:
                    NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 3);
                    NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
                    loadViewport();
                    stallData = StallController.getInstance().getStallData();
                    break;

                // A new buy starts at 0 items.
                case 12:
                    buyCount = 0;
                    break;

                case 13:
                    NativeUImanager.gotoFrame("/ui/island/island_stall.dat", 5);
                    break;
            }
        }


        switch (state) {
            case 0:
                // The arrows animate only when there is more than one page.
                if (stallData.pageIndex > 1) {
                    NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDelta());
                    NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDelta());
                }
                // Same clamp and sub scene offset as clampScroll, followed by the scroll bar
                // update.
                if (scrollY > 0) scrollY = 0;
                if (scrollY < -maxScroll) scrollY = -maxScroll;
                scrollArea.update();
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, scrollY * 320 / DrawHelper.getScreenHeight());
                updateScrollBar();
                dialogMenu.update();
                // A decided dialog in the page view resets it and calls exitStall.
                if (dialogMenu.isDecided()) {
                    dialogMenu.reset();
                    exitStall();
                }
                break;
            case 1:
                if (scrollY > 0) scrollY = 0;
                if (scrollY < -maxScroll) scrollY = -maxScroll;
                scrollArea.update();
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, scrollY * 320 / DrawHelper.getScreenHeight());
                updateScrollBar();
                dialogMenu.update();
                if (dialogMenu.isDecided())
                    dialogMenu.reset();
                break;
            case 2:
                if (scrollY > 0) scrollY = 0;
                if (scrollY < -maxScroll) scrollY = -maxScroll;
                scrollArea.update();
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, scrollY * 320 / DrawHelper.getScreenHeight());
                updateScrollBar();
                // A typed price applies once input is finished, the text is not empty and a count
                // is set; it is capped by maxQty and by what the money limit leaves for this
                // count.
                if (TextInput.isFinished() && TextInput.getText().length() > 0 && dialogAmount > 0) {
                    int cateCost = stallData.getPageTotal((int) stallData.getSlotValue(stallIndex));
                    // highest price per item that keeps the stall total under the money limit
                    int maxbvalue = (maxMoney - stallData.totalCost - cateCost) / dialogAmount;
                    // Example: limit 1,000,000,000, stall total 300,000,000, this page 200,000,000
                    // and 50 items leave at most 10,000,000 each, so 20,000,000 typed becomes
                    // 10,000,000. A result of 0 shows the amount message and keeps commit
                    // unavailable.
                    dialogQty = Integer.parseInt(TextInput.getText());
                    if (dialogQty > maxQty) dialogQty = maxQty;
                    if (dialogQty > maxbvalue) dialogQty = maxbvalue;
                    if (dialogQty == 0)
                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.AVTR_STOCK_ERROR_AMOUNT));
                }
                break;
            case 3:
                if (scrollY > 0) scrollY = 0;
                if (scrollY < -maxScroll) scrollY = -maxScroll;
                scrollArea.update();
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, scrollY * 320 / DrawHelper.getScreenHeight());
                dialogMenu.update();
                if (dialogMenu.isDecided()) {
                    // Only the dialog's first choice takes the number and returns to the add
                    // dialog; any decision resets the dialog.
                    if (dialogMenu.getSelectedIndex() == 0) {
                        dialogAmount = dialogMenu.getValue();
                        selectedSlot = ((StallItem) this.items.get(this.selectedIndex)).getListId();
                        nextState = 2;
                    }
                    dialogMenu.reset();
                }
                // The scroller's count follows the list, which changes when the tab changes.
                itemListState.setCount(items.size());
                break;
            case 4:
                NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getDelta());
                NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getDelta());
                // The typed sign text is cleaned, cut to one line and truncated before being
                // stored for the current sign.
                if (TextInput.isFinished()) {
                    String temp = TextInput.sanitize(TextInput.getText());
                    stallData.setText(animeIndex, TextInput.truncate(TextInput.clampLines(temp, 1), 0));
                }
                break;
            case 11:
                clampScroll();
                break;
            case 12:
                clampScroll();
                break;
        }
        int allocationState = NativeConnection.getStallState(5);

        // Slot 5 value 2 marks an allocation reply: the slot is reset, then 0 clears the pending
        // flag and shows a message with the player name and stall letter, while other values go to
        // applyAllocation and finishAllocation.
        switch (allocationState) {
            case 2:
                NativeConnection.setStallState(5, 0);
                int allocation = NativeConnection.getStallAllocation();
                if (allocation == 0) {
                    stallData.dirty = false;
                    dialogMenu.showMessage(new String[]{"", String.format(ISFramework.getString(R.string.island_stall_msg8), stallName, (char) (stallData.getSlotValue(stallIndex) + 64))}, "OK");
                    // This break leaves the switch, skipping applyAllocation.
                    break;
                }
                StallController.getInstance().applyAllocation(allocation, 5);
                StallController.getInstance();
                StallController.finishAllocation();
                break;
        }
        // The signs' reply is taken, so that their next change is sent too.
        if (NativeConnection.getStallState(3) == 2) {
            NativeConnection.setStallState(3, 0);
        }
    }

    /**
     * Dispatches touches by state; nothing is read while StallController reports busy. States 0
     * and 1 are handled inline, the rest by the handle methods. In both inline states an open
     * dialog takes the input first, and drag input is applied before buttons are read.
     */
    public final void handleInput() {

        if (StallController.getInstance().isBusy()) return;

        switch (this.state) {
            case 0:
                if (dialogMenu.isOpen()) {
                    dialogMenu.handleInput();
                    return;
                }
                applyDragInput();
                int s = NativeUImanager.getTouchCount("/ui/island/island_stall.dat");
                for (int i = 0; i < s; i += 2) {
                    String partName = NativeUImanager.touchEvents[i];
                    if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                        // With dirty set, a close only sends the allocation request and the
                        // screen stays. dirty is cleared by a reply of 0 in update or by
                        // requestAllocation; after that, a close exits.
                        if (partName.equals("menu_hit")) {
                            ISFramework.consumeTouch(i);
                            if (stallData.dirty)
                                requestAllocation();
                            else
                                exitStall();
                        } else if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            if (stallData.dirty)
                                requestAllocation();
                            else
                                exitStall();
                        } else if (partName.equals("menu_button_hit0")) {
                            ISFramework.consumeTouch(i);
                            requestAllocation();
                            // Editing starts only when beginEdit allows it, and the simulated bag
                            // is then rebuilt for the add and withdraw checks.
                            if (StallController.getInstance().beginEdit()) {
                                nextState = 1;
                                rebuildInventory();
                            }
                        } else if (partName.equals("menu_button_hit1")) {
                            ISFramework.consumeTouch(i);
                            // When getStoredIndex returns 3, the sign editor is refused with a
                            // message.
                            if (NativeConnection.getStoredIndex() == 3)
                                MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_stall_msg2));
                            else {
                                nextState = 4;
                            }
                        } else if (partName.equals("menu_button_hit2")) {
                            ISFramework.consumeTouch(i);
                            StallController.getInstance().openNameInput();
                        } else if (partName.equals("anime_hit0")) {
                            // Page steps stay within 1 and pageIndex and reset the scroll to the
                            // top.
                            int n = stallData.getSlotValue(stallIndex);
                            if (n > 1) {
                                ISFramework.consumeTouch(i);
                                stallData.setSlotValue(stallIndex, (short) Math.max(1, (short) (n - 1)));
                                scrollY = 0;
                            }
                        } else if (partName.equals("anime_hit1")) {
                            int n = stallData.getSlotValue(stallIndex);
                            if (n < stallData.pageIndex) {
                                ISFramework.consumeTouch(i);
                                stallData.setSlotValue(stallIndex, (short) Math.min(stallData.pageIndex, (short) (n + 1)));
                                scrollY = 0;
                            }
                        }
                    }
                }
                break;
            case 1:
                if (dialogMenu.isOpen()) {
                    dialogMenu.handleInput();
                    return;
                }
                applyDragInput();
                s = NativeUImanager.getTouchCount("/ui/island/island_stall.dat");
                for (int i = 0; i < s; i += 2) {
                    String partName = NativeUImanager.touchEvents[i];
                    if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                        if (partName.equals("menu_hit")) {
                            ISFramework.consumeTouch(i);
                            // menu_hit ends editing and calls exitStall; button_hit0 ends editing
                            // and returns to the page view.
                            StallController.getInstance().endEdit();
                            exitStall();
                        } else if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            StallController.getInstance().endEdit();
                            nextState = 0;
                        } else if (partName.equals("all_hit")) {
                            // The page's total: a withdraw then takes back the whole page.
                            ISFramework.consumeTouch(i);
                            stallData.bulkRemove = !stallData.bulkRemove;
                        } else {
                            if (partName.equals("button_hit1")) {
                                // A tap on an empty row opens the add dialog, one on a filled row
                                // withdraws; when getStoredIndex returns 3, each is refused with
                                // its own message. The breaks here leave the touch loop, so at
                                // most one action runs per frame.
                                if (selectedItem != -1) {
                                    ISFramework.consumeTouch(i);
                                    if (stallData.getStallItemByShopCode(getSelectedItemId()) == null) {
                                        if (NativeConnection.getStoredIndex() == 3) {
                                            MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_stall_msg2));
                                            break;
                                        }
                                        nextState = 2;
                                        break;
                                    }
                                    if (NativeConnection.getStoredIndex() == 3) {
                                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_stall_msg3));
                                        break;
                                    }
                                    if (stallData.bulkRemove) {
                                        // take back every item of this stall page while the bag has room
                                        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.ITEM_LIST_OVER));
                                        // The bag is simulated on copies, so the preview leaves the real bag alone.
                                        tmpItems = new Vector();
                                        // Each listing in rows 0 to 9 of this page merges into the
                                        // copies: stackables fill same-item stacks up to 99 and
                                        // any rest becomes a new entry. Example: copies hold 80
                                        // and 99 and 30 are withdrawn: the 80 fills to 99, the
                                        // full stack takes none, and 11 become a new entry.
                                        for (StallItem owned : Inventory.getInstance().getItems()) {
                                            tmpItems.add(owned.copy());
                                        }
                                        for (int j = 0; j < 10; j++) {
                                            short key = (short) (j + stallData.getSlotValue(stallIndex) * 100);
                                            StallItem item = stallData.getStallItemByShopCode(key);
                                            if (item != null) {
                                                StallItem stallItem = item.copy();
                                                boolean canStore = true;
                                                boolean merged = false;

                                                if (stallItem.isStackable()) {
                                                    for (StallItem item2 : (Vector<StallItem>) tmpItems) {
                                                        if (stallItem.getCount() != 0 && item2.getItemId() == stallItem.getItemId()) {
                                                            int k = 99 - item2.getCount();
                                                            if (k >= stallItem.getCount()) {
                                                                item2.setCount((short) (item2.getCount() + stallItem.getCount()));
                                                                stallItem.setCount((short) 0);
                                                                merged = true;
                                                                break;
                                                            }
                                                            item2.setCount((short) (item2.getCount() + k));
                                                            stallItem.setCount((short) (stallItem.getCount() - k));
                                                        }
                                                    }
                                                    if (!merged && stallItem.getCount() > 0) {
                                                        tmpItems.add(stallItem);
                                                    }
                                                } else {
                                                    tmpItems.add(stallItem);
                                                }
                                                // Over 50 entries means the bag cannot take this
                                                // row. removeEntry runs row by row, so rows before
                                                // this one are already removed when cancelWithdraw
                                                // is called.
                                                if (!merged && tmpItems.size() > 50) {
                                                    canStore = false;
                                                }
                                                if (!canStore) {
                                                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.AVTR_STOCK_ERROR2));
                                                    stallData.bulkRemove = false;
                                                    StallController.getInstance();
                                                    StallController.cancelWithdraw();
                                                    break;
                                                }
                                                stallData.removeEntry(key);
                                            }
                                        }
                                        // The toggle turns off after one page-wide withdraw,
                                        // whether it finished or stopped at a full bag.
                                        stallData.bulkRemove = false;
                                        rebuildInventory();
                                        break;
                                    }
                                    StallItem item = stallData.getStallItemByShopCode(getSelectedItemId());
                                    int currentType = item.getItemId();
                                    int currentBuyCount = item.getCount();

                                    boolean hasEnoughSlots;
                                    // A single withdraw fits when the simulated bag has fewer than
                                    // 50 entries, or when the stackable item's total leaves room
                                    // on its partly filled stack, as in the buy dialog: 150 held
                                    // leaves 48.
                                    if (50 - stallData.stalls.size() > 0) {
                                        hasEnoughSlots = true;
                                    } else {
                                        // a full bag still takes the items if they fit on the last stack of that kind
                                        Vector sameType = new Vector();
                                        int occupiedSlots2 = 0;
                                        for (StallItem item2 : (Vector<StallItem>) stallData.stalls) {
                                            if (item2.getItemId() == currentType) {
                                                sameType.add(item2);
                                                occupiedSlots2 = item2.getCount() + occupiedSlots2;
                                            }
                                        }
                                        if (sameType.size() > 0 && ((StallItem) sameType.get(0)).isStackable()) {
                                            int rest = occupiedSlots2 % 99;
                                            if (rest != 0 && 99 - rest >= currentBuyCount) {
                                                hasEnoughSlots = true;
                                            } else {
                                                hasEnoughSlots = false;
                                            }
                                        } else {
                                            hasEnoughSlots = false;
                                        }
                                    }

                                    if (hasEnoughSlots) {
                                        // The listing is removed and the simulated bag rebuilt, so
                                        // the next check counts the item as back in the bag.
                                        stallData.removeEntry(getSelectedItemId());
                                        rebuildInventory();
                                        break;
                                    }
                                    MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.AVTR_STOCK_ERROR2));
                                }
                                break;
                            }
                            if (NativeUImanager.touchEvents[i + 1].equals("DOWN") && partName.equals("scrollarea_hit")) {
                                int dragY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "scrollarea_hit")[1] - scrollY;
                                int[] itemHit = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit0");
                                dragIndex = dragY / (itemHit[3] - itemHit[1]);
                            }
                        }
                    } else if (NativeUImanager.touchEvents[i + 1].equals("UP") && partName.equals("scrollarea_hit")) {
                        // Same tap rule as handleItemDetailInput: the release must land on the row
                        // recorded at DOWN.
                        int dragY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "scrollarea_hit")[1] - scrollY;
                        int[] itemHit = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "large_item_hit0");
                        int itemIndex = dragY / (itemHit[3] - itemHit[1]);
                        if (itemIndex < StallData.slotsPerPage && dragIndex == itemIndex) {
                            if (selectedItem == itemIndex) {
                                if (stallData.getStallItemByShopCode(getSelectedItemId()) != null) {
                                    infoVisible = infoVisible == false;
                                }
                            } else {
                                infoVisible = false;
                            }
                            selectedItem = itemIndex;
                            ISFramework.consumeTouch(i);
                        }
                        break;
                    }
                }
                break;
            case 2:
                handleQuantityInput();
                break;
            case 3:
                handleItemSelect();
                break;
            case 4:
                handleMessageInput();
                break;
            case 10:
                handleLogInput();
                break;
            case 11:
                handleItemDetailInput();
                break;
            case 12:
                handleBuyDialog();
                break;
            case 13:
                handleHelpInput();
                break;
        }
    }

    @Override
    public final void onExit() {
        for (String sceneFile : sceneFiles)
            NativeUImanager.deleteSsaFile(sceneFile);
        StallController.getInstance().close();
    }

    /**
     * Renders by state. States 10 and 13 break out of the switch to the shared tail that draws two
     * log lines from descStrings; the other drawn states return on their own, and states 5 to 9
     * draw nothing.
     */
    public final void draw() {
        String[] descStrings = null;
        switch (this.state) {
            case 0:
                drawStallScreen();
                return;
            case 1:
                drawItemList();
                return;
            case 2:
                drawItemDialog();
                return;
            case 3:
                drawItemDialog();
                // The add dialog stays drawn under the picker scene.
                NativeUImanager.drawSsaOne("/ui/island/island_stall_item2.dat");
                DrawHelper.setColor(-1);
                int h = DrawHelper.applyFontSize("/ui/island/island_stall_item2.dat", "item1_name_str");
                String[] tabLabels = new String[]{
                        ISFramework.getActivity().getText(R.string.SUBAREA_SELECT_TAB1).toString(),
                        ISFramework.getActivity().getText(R.string.SUBAREA_SELECT_TAB2).toString(),
                        ISFramework.getActivity().getText(R.string.SUBAREA_SELECT_TAB3).toString(),
                        ISFramework.getActivity().getText(R.string.SUBAREA_SELECT_TAB4).toString(),
                        ISFramework.getActivity().getText(R.string.SUBAREA_SELECT_TAB5).toString()};
                String[] tabPartName = new String[]{
                        "sw_recovery_str",
                        "sw_consume_str",
                        "sw_collect_str",
                        "sw_equip_str",
                        "sw_ore_str"};
                int[] tabPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", tabPartName[itemTab - 1]);
                // Only the current tab's label is drawn, centered on its part.
                DrawHelper.drawCenterAt(tabLabels[itemTab - 1], (tabPos[0] + tabPos[2]) / 2, tabPos[1]);
                int[] scrollPos = itemListState.getOrigin();
                int[] origin = itemListState.getViewport();
                int scrollOffset = itemListState.getScrollOffset();
                int itemHeight = itemListState.getItemHeight();
                int totalCount = items.size();
                int firstItem = itemListState.getFirstIndex();
                // One row beyond the five visible is drawn for a partly scrolled row; the clip
                // hides what overflows.
                int endItem = Math.min(firstItem + 5 + 1, totalCount);
                DrawHelper.setClip(origin);
                for (int index = firstItem; index < endItem; ++index) {
                    int xPos;
                    int yPos;
                    StallItem item = (StallItem) this.items.get(index);
                    // Selected and locked rows each get their own color, so a locked item stands
                    // out whether or not it is selected.
                    if (this.selectedIndex == index) {
                        if (item.isLocked()) {
                            DrawHelper.setColor(-39786);
                        } else {
                            DrawHelper.setColor(-1);
                        }
                    } else if (item.isLocked()) {
                        DrawHelper.setColor(-3644316);
                    } else {
                        DrawHelper.setColor(-8947849);
                    }
                    int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "item1_name_str");
                    // Rows sit one itemHeight apart relative to the scroller's origin, moved up by
                    // its scroll offset.
                    item.drawAt(namePos[0] - scrollPos[0], namePos[1] - scrollPos[1] + itemHeight * index - scrollOffset);
                    namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "item1_qty_str");
                    xPos = namePos[2] - scrollPos[0];
                    yPos = namePos[1] - scrollPos[1] + itemHeight * index - scrollOffset;
                    DrawHelper.drawRightAt("" + item.getCount(), xPos, yPos);
                }

                DrawHelper.clearClip();
                DrawHelper.setColor(-1);

                // The description page follows descMode; page 1 also draws the item's status.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
                    if (descMode == 0) {
                        descStrings = ((StallItem) this.items.get(this.selectedIndex)).getDescription();
                    } else {
                        descStrings = ((StallItem) this.items.get(this.selectedIndex)).getSubDescription();
                    }
                    int[] descPosition = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_desc_str");

                    for (int i = 0; i < descStrings.length; ++i) {
                        if (i % 2 == 0) {
                            DrawHelper.drawText(descStrings[i], descPosition[0], descPosition[1] + h * (i / 2));
                        } else {
                            DrawHelper.drawRightAt(descStrings[i], descPosition[2], descPosition[1] + h * (i / 2));
                        }
                    }
                    String s = ISFramework.getString(R.string.SUBAREA_SELECT_TITLE_NUM) + String.valueOf(descMode + 1) + "/2";
                    String s2 = ISFramework.getString(R.string.SUBAREA_SELECT_TITLE_NUM) + descMode + " / 2";
                    DrawHelper.drawText(s, descPosition[2] - (int) DrawHelper.measureText(s2), descPosition[3] - h);
                    if (descMode == 1) {
                        CharacterManager.getInstance().getStatusDrawer().draw(((StallItem) this.items.get(this.selectedIndex)).getStatus(), descPosition[0], descPosition[1] + h * 2);
                    }
                }

                // The bag count shown is the simulated bag's size, out of 50.
                int iSize = stallData.stalls.size();
                int[] countPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_item_num");
                DrawHelper.drawText(String.format("%1$2d", iSize), countPos[0], countPos[1]);
                int[] slashPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_item_slash");
                DrawHelper.drawText("/", slashPos[0], slashPos[1]);
                int[] maxPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_item_max");
                DrawHelper.drawText("50", maxPos[0], maxPos[1]);
                // The use label is bright only with a row picked; the other label uses the
                // unavailable color.
                int color = selectedIndex != -1 ? -1 : -8947849;
                DrawHelper.setColor(color);

                int[] useCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_use_center");
                DrawHelper.drawCenterAt(buttonLabels[0], useCenter[0], useCenter[1]);

                int[] orderCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_item2.dat", "iw_oder_center");

                color = -8947849;
                DrawHelper.setColor(color);
                DrawHelper.drawCenterAt(buttonLabels[2], orderCenter[0], orderCenter[1]);
                DrawHelper.setColor(-1);
                // The dialog is drawn last so it covers the picker.
                dialogMenu.draw();
                return;
            case 4:
                // Sign editor over the dimmed page view. The arrows move to the dialog's anchors
                // for this draw and, at the end, back to the main scene's anchors with the sub
                // scene at frame 1, so the page view is not left shifted.
                drawStallScreen();
                topPanel.draw();
                NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 4);
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, 0);
                NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
                int[] messageCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "anime_pos0");
                NativeUImanager.setPosition("/ui/arrow_anime1.dat", messageCenter[0] * 480 / DrawHelper.getScreenWidth(), messageCenter[1] * 320 / DrawHelper.getScreenHeight());
                messageCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "anime_pos1");
                NativeUImanager.setPosition("/ui/arrow_anime2.dat", messageCenter[0] * 480 / DrawHelper.getScreenWidth(), messageCenter[1] * 320 / DrawHelper.getScreenHeight());
                messageCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "mes_hit");
                messagePanel.setPosition(messageCenter[0], messageCenter[1]);
                messagePanel.setSize(messageCenter[2] - messageCenter[0], messageCenter[3] - messageCenter[1]);
                messagePanel.draw();
                DrawHelper.setColor(-1);
                // Title and hint change with the sign being edited.
                switch (animeIndex) {
                    case 0:
                        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_title5), "/ui/island/island_stall_sub.dat", "mes_center0");
                        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_msg6), "/ui/island/island_stall_sub.dat", "mes_str1");
                        break;
                    case 1:
                        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_title6), "/ui/island/island_stall_sub.dat", "mes_center0");
                        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_msg7), "/ui/island/island_stall_sub.dat", "mes_str1");
                        break;
                    case 2:
                        DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_title7), "/ui/island/island_stall_sub.dat", "mes_center0");
                        DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_msg9), "/ui/island/island_stall_sub.dat", "mes_str1");
                        break;
                }
                DrawHelper.drawCenter(ISFramework.getString(R.string.stall_decide), "/ui/island/island_stall_sub.dat", "dialog_button_center0");
                DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall_sub.dat", "menu_str");
                DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall_sub.dat", "button_center0");
                DrawHelper.setColor(-16777216);
                // The sign's current text, split into two lines.
                descStrings = stallData.splitText(animeIndex);
                DrawHelper.drawLeft(descStrings[0], "/ui/island/island_stall_sub.dat", "mes_str2");
                DrawHelper.drawLeft(descStrings[1], "/ui/island/island_stall_sub.dat", "mes_str3");
                DrawHelper.setColor(-1);
                NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
                NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
                NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 1);
                messageCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos0");
                NativeUImanager.setPosition("/ui/arrow_anime1.dat", messageCenter[0] * 480 / DrawHelper.getScreenWidth(), messageCenter[1] * 320 / DrawHelper.getScreenHeight());
                messageCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall.dat", "anime_pos1");
                NativeUImanager.setPosition("/ui/arrow_anime2.dat", messageCenter[0] * 480 / DrawHelper.getScreenWidth(), messageCenter[1] * 320 / DrawHelper.getScreenHeight());
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return;
            case 10:
                NativeUImanager.drawSsaOne("/ui/island/island_stall.dat");
                DrawHelper.setColor(-1);
                DrawHelper.applyFontSize("/ui/island/island_stall.dat", "log0_str");
                DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall.dat", "menu_str");
                DrawHelper.drawCenter(ISFramework.getString(R.string.stall_decide), "/ui/island/island_stall.dat", "button_center1");
                // The first browsing screen shows sign text 0.
                descStrings = stallData.splitText(0);
                break;
            case 11:
                drawItemSelect();
                return;
            case 12:
                drawItemSelect();
                topPanel.draw();
                NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 5);
                NativeUImanager.setPosition("/ui/island/island_stall_sub.dat", 0, 0);
                NativeUImanager.drawSsaOne("/ui/island/island_stall_sub.dat");
                int[] buyCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "buy_line");
                messagePanel.setPosition(buyCenter[0], buyCenter[1]);
                messagePanel.setSize(buyCenter[2] - buyCenter[0], buyCenter[3] - buyCenter[1]);
                messagePanel.draw();
                StallEntry buyEntry = stallData.findEntry(getSelectedItemId());
                DrawHelper.setColor(-1);
                DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall_sub.dat", "menu_str");
                DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_DECIDE), "/ui/island/island_stall_sub.dat", "button_center0");
                DrawHelper.applyFontSize("/ui/island/island_stall_sub.dat", "buy_str0");
                DrawHelper.drawLeft(ISFramework.getString(R.string.island_stall_title8), "/ui/island/island_stall_sub.dat", "buy_str0");
                DrawHelper.setColor(-3966);
                // Stock, then the buyer's money, the cost (price times count) and the rest.
                // Example: price 1,200, 3 items and 5,000 held give a cost of 3,600 and 1,400
                // left.
                DrawHelper.drawCenter(String.format(ISFramework.getString(R.string.MENU_CHOOSE_TRADE), buyEntry.item.getCount()), "/ui/island/island_stall_sub.dat", "buy_center3");
                DrawHelper.setColor(-1);
                DrawHelper.drawLeft(ISFramework.getString(R.string.stall_have_spina), "/ui/island/island_stall_sub.dat", "buy_str4");
                int buyerMoney = ItemSender.getInstance().getMoney();
                DrawHelper.drawRight(String.format("%1$,3d", buyerMoney) + "s", "/ui/island/island_stall_sub.dat", "buy_str4");
                DrawHelper.drawLeft(ISFramework.getString(R.string.TRADE_COST), "/ui/island/island_stall_sub.dat", "buy_str5");
                DrawHelper.setColor(-65536);
                descStrings = new String[]{String.format("%1$,3d", buyEntry.count * buyCount) + "s"};
                DrawHelper.drawRight(descStrings[0], "/ui/island/island_stall_sub.dat", "buy_str5");
                DrawHelper.setColor(-1);
                DrawHelper.drawLeft(ISFramework.getString(R.string.TRADE_REMAIN), "/ui/island/island_stall_sub.dat", "buy_str6");
                DrawHelper.drawRight(String.format("%1$,3d", buyerMoney - buyEntry.count * buyCount) + "s", "/ui/island/island_stall_sub.dat", "buy_str6");
                DrawHelper.applyFontSize("/ui/island/island_stall_sub.dat", "buy_str1");
                DrawHelper.drawLeft(buyEntry.item.getName(), "/ui/island/island_stall_sub.dat", "buy_str1");
                buyCenter = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub.dat", "buy_str1");
                buyEntry.item.drawAt(buyCenter[0], buyCenter[1]);
                DrawHelper.drawCenter(String.format(ISFramework.getString(R.string.BUY_FORMAT_STRING), buyCount), "/ui/island/island_stall_sub.dat", "buy_center2");
                // The agree button takes the unavailable color in two cases handleBuyDialog
                // refuses: a negative rest or no items.
                if (buyerMoney - buyEntry.count * buyCount < 0 || buyCount <= 0) {
                    DrawHelper.setColor(-6515564);
                } else
                    DrawHelper.setColor(-3966);
                DrawHelper.drawCenter(ISFramework.getString(R.string.BUTTON_AGREE), "/ui/island/island_stall_sub.dat", "dialog_button_center0");
                DrawHelper.setColor(-1);
                NativeUImanager.gotoFrame("/ui/island/island_stall_sub.dat", 2);
                return;
            case 13:
                NativeUImanager.drawSsaOne("/ui/island/island_stall.dat");
                DrawHelper.setColor(-1);
                DrawHelper.drawLeft("CLOSE", "/ui/island/island_stall.dat", "menu_str");
                DrawHelper.drawCenter(ISFramework.getString(R.string.island_stall_status9), "/ui/island/island_stall.dat", "button_center1");
                DrawHelper.applyFontSize("/ui/island/island_stall.dat", "log0_str");
                // The closing screen shows sign text 1 when hasTraded reports true, and text 2
                // otherwise.
                if (StallController.getInstance().hasTraded()) {
                    descStrings = stallData.splitText(1);
                    break;
                } else {
                    descStrings = stallData.splitText(2);
                    break;
                }
        }
        // Shared tail for states 10 and 13: the two prepared lines go into the log parts.
        DrawHelper.drawLeft(descStrings[0], "/ui/island/island_stall.dat", "log0_str");
        DrawHelper.drawLeft(descStrings[1], "/ui/island/island_stall.dat", "log1_str");
    }

    /**
     * Left empty: pausing leaves the screen state as it is.
     */
    @Override
    public final void onPause() {
    }
}
