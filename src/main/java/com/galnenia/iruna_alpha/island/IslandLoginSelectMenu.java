/*
 * Drives a touch screen for picking an island slot, moving to the selected island, initializing a
 * slot and choosing the pair of slots saved as the login value. It is a two-level state machine
 * held in state and subState. handleInput turns touch-down events on named UI parts into a state
 * change plus an open DialogMenu. update, called each frame, reads the dialog's answer and then
 * polls NativeConnection.getislandState() until a request finishes, fails or spends its 5000
 * budget, while draw renders whatever the current state shows. init must run first, since it
 * creates the list, panel, dialog and part positions the other methods use, and unload deletes the
 * three UI files init loads.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.FrameTimer;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.DialogMenu;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.battle.Inventory;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.manager.EffectManager;
import com.galnenia.iruna_alpha.manager.IslandSlotManager;
import com.galnenia.iruna_alpha.manager.ItemPopupManager;
import com.galnenia.iruna_alpha.manager.MapManager;
import com.galnenia.iruna_alpha.storage.StorageManager;
import com.galnenia.iruna_alpha.petfeed.PetManager;
import com.galnenia.iruna_alpha.screen.ScreenManager;
import com.galnenia.iruna_alpha.shop.SaleManager;
import com.belrafen.irunaq.R;

public final class IslandLoginSelectMenu extends MenuScreen {
    /**
     * Image part files for the main UI file, built in the static block. init passes index 0 to
     * loadSsaFileB and adds indexes 1 and 2 as bitmaps, so the order matters.
     */
    private static final String[] partFiles;

    /**
     * UI files for the two arrow animations, handled as a pair by every method. Index 0 is placed
     * at anime_pos0 and index 1 at anime_pos1.
     */
    private static final String[] arrowFiles;

    /**
     * Holds the same three paths as partFiles with the last two swapped, so partFilesAlt[2] names
     * the file that partFiles[1] names.
     */
    private static final String[] partFilesAlt;

    /**
     * Top-level screen states kept in state. update has cases only for STATE_LIST, STATE_CONFIRM,
     * STATE_SLOT_LIST and STATE_DIALOG, so nothing advances on its own in STATE_MAIN or
     * STATE_WAIT_RELOAD.
     */
    private static final int STATE_MAIN = 1;
    private static final int STATE_LIST = 2;
    private static final int STATE_CONFIRM = 3;
    private static final int STATE_SLOT_LIST = 4;
    private static final int STATE_DIALOG = 5;
    private static final int STATE_WAIT_RELOAD = 6;

    /**
     * Step within the current state, kept in subState. A number can mean a different step per
     * state: under STATE_DIALOG, SUB_STATE_NETWORK_WAIT_A is the back-to-island confirm and
     * SUB_STATE_NETWORK_ERROR is the wait after a move is confirmed. handleInput reads touches
     * only while subState is below 5, so SUB_STATE_SAVE_WAIT and every value after it block touch
     * input.
     */
    private static final int SUB_STATE_NONE = 0;
    private static final int SUB_STATE_ENTER_CONFIRM = 1;
    private static final int SUB_STATE_NETWORK_WAIT_A = 2;
    private static final int SUB_STATE_NETWORK_ERROR = 3;
    private static final int SUB_STATE_ERROR = 4;
    private static final int SUB_STATE_SAVE_WAIT = 5;
    private static final int SUB_STATE_SAVE_WAIT_B = 7;
    private static final int SUB_STATE_NETWORK_WAIT_B = 8;
    private static final int SUB_STATE_NETWORK_WAIT_C = 9;
    private static final int SUB_STATE_ITEM_LIST_WAIT = 10;
    private static final int SUB_STATE_PURCHASE_WAIT = 11;
    private static final int SUB_STATE_PURCHASE_COMPLETE = 12;

    private int state;
    private int subState;

    /**
     * Part rectangles read in init: 0 is menu_str, 1 and 2 are button_center0 and button_center1
     * from frame 2, and 3 to 5 are menu_button_str0 to menu_button_str2 from frame 3. draw uses
     * [0] and [1] as x and y, and [3] minus [1] as a font size.
     */
    private int[][] positions;
    /**
     * Anchors for the three title lines in draw: slot number, slot name and invite mode, all read
     * from frame 2.
     */
    private int[][] titlePositions;

    /**
     * Picker for the two login slots. Its selection is read back as one packed short through
     * getEncodedSelection().
     */
    private IslandSlotList slotList;
    /**
     * Panel shown in STATE_LIST. A nonzero getResult() sends the screen back to STATE_MAIN.
     */
    private IslandSelectPanel panel;

    /**
     * The single dialog for every confirm and message here. While it is open, handleInput gives it
     * all input, and update reads isDecided() with getSelectedIndex() 0 as yes or OK and 1 as no.
     */
    private DialogMenu menu;

    /**
     * Set when the list panel returns a result or an initialize finishes. Only init clears it, and
     * while it is set the move sequence calls GetislandList(ownerUuid).
     */
    private boolean needsRefresh;
    /**
     * Set by the move confirms in update. It decides whether applyEntry() runs and whether object
     * loading must wait for isEntryApplied().
     */
    private boolean paid;

    /**
     * Remaining budget for the current wait. It is reset to 5000 at each new wait and reduced by
     * FrameTimer.getDelta() only on frames where the state reads 1. With a delta of 16 per frame
     * it runs out after 313 such frames, since 5000 / 16 = 312.5.
     */
    private int timeoutMs;
    /**
     * Read once in init and passed to GetislandList when needsRefresh is set.
     */
    private int ownerUuid;

    /**
     * Loads the UI and arrow files, caches part positions, creates the helpers and restores the
     * slot list from IslandSlotManager. It ends in STATE_MAIN with SUB_STATE_NONE, so calling it
     * again restarts the screen.
     */
    public final void init() {
        state = STATE_MAIN;
        ScreenManager.resetFade();

        // The main file is loaded from partFiles[0] and the other two parts are attached to it
        // before any frame or position call is made on that file.
        NativeUImanager.loadSsaFileB(AppContext.context, "/ui/island/island_login_select.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppContext.context, "/ui/island/island_login_select.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(AppContext.context, "/ui/island/island_login_select.dat", partFiles[2]);
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);

        slotList = new IslandSlotList();
        panel = new IslandSelectPanel();

        // The outer lengths fix six and three entries. Each row is then replaced by the array
        // getPartsPosition returns.
        positions = new int[6][4];
        titlePositions = new int[3][4];

        // Positions are read per frame, so each gotoFrame must come before the reads that depend
        // on it. Frame 2 holds menu_str, the button centers and the title anchors, and frame 3
        // holds the three menu button labels.
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
        positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_str");
        positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "button_center0");
        positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "button_center1");
        titlePositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center0");
        titlePositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center1");
        titlePositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center2");
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 3);
        positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str0");
        positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str1");
        positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str2");

        // Picks the frame shown at start: 2 when getStoredIndex() is 1, otherwise 1. The same test
        // gates the three menu buttons in draw and handleInput.
        if (NativeConnection.getStoredIndex() == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 1);
        }

        // Both arrow files load partFilesAlt[0] and partFilesAlt[2] at scale 2.0f, which are the
        // parts01 and parts_icon01 paths.
        NativeUImanager.loadSsaFileB(AppContext.context, arrowFiles[0], partFilesAlt[0], 2.0f);
        NativeUImanager.AddBmpFile(AppContext.context, arrowFiles[0], partFilesAlt[2]);
        NativeUImanager.loadSsaFileB(AppContext.context, arrowFiles[1], partFilesAlt[0], 2.0f);
        NativeUImanager.AddBmpFile(AppContext.context, arrowFiles[1], partFilesAlt[2]);

        // The part position is scaled from screen pixels into a 480 by 320 space before
        // setPosition. Multiplying before dividing keeps integer precision: on a 960 wide screen
        // an x of 300 becomes 300 * 480 / 960 = 150.
        int[] pos0 = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "anime_pos0");
        NativeUImanager.setPosition(arrowFiles[0], pos0[0] * 480 / DrawHelper.getScreenWidth(), pos0[1] * 320 / DrawHelper.getScreenHeight());

        int[] pos1 = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "anime_pos1");
        NativeUImanager.setPosition(arrowFiles[1], pos1[0] * 480 / DrawHelper.getScreenWidth(), pos1[1] * 320 / DrawHelper.getScreenHeight());

        // Effect 7 is restarted here and after every arrow move in handleInput, with clear()
        // called first each time.
        EffectManager.getInstance().clear();
        EffectManager.getInstance().play(7, -1);

        slotList.init();
        panel.init();

        // loadResources is static and is called after the instance exists, followed by reset()
        // before the first frame.
        menu = new DialogMenu();
        DialogMenu.loadResources();
        menu.reset();

        // Restores the list from the stored selections. The first maps to list index value - 1 and
        // the second to value + 3, so a stored 1 gives indexes 0 and 4, the same pair the
        // SUB_STATE_ERROR branch of update selects when it writes 1.
        int currentSlot = IslandSlotManager.getInstance().getFirstSelection() - 1;
        slotList.select((short) currentSlot);

        int prevSlot = IslandSlotManager.getInstance().getSecondSelection() + 3;
        slotList.selectSecond((short) prevSlot);

        // Starts with a full wait budget, no refresh, no paid move, and the owner id cached for a
        // later GetislandList.
        timeoutMs = 5000;
        needsRefresh = false;
        paid = false;
        ownerUuid = NativeConnection.GetIslandOwnerUUID();

        state = STATE_MAIN;
        subState = SUB_STATE_NONE;
    }

    /**
     * Advances one frame: the arrow animations and shared managers first, then the step for the
     * current state. Each network step polls getislandState() every frame and treats 0 as
     * finished, 1 as still running under the timeout and 2 as failure with a message. After an
     * initialize request, 3 is also handled as a full bag.
     */
    public final void update() {
        // Both arrows advance by the same frame delta, truncated to int.
        NativeUImanager.addAnimTime(arrowFiles[0], (int) FrameTimer.getDelta());
        NativeUImanager.addAnimTime(arrowFiles[1], (int) FrameTimer.getDelta());

        // menu.update() runs before the state switch reads isDecided().
        menu.update();
        IslandSlotManager.getInstance().update();
        EffectManager.getInstance().update();

        switch (state) {
        case STATE_LIST:
            // Any nonzero panel result closes the panel and marks a refresh, leaving subState as
            // it was.
            if (panel.getResult() != 0) {
                needsRefresh = true;
                state = STATE_MAIN;
            }
            break;

        case STATE_CONFIRM:
            // Initialize confirm: yes sends the request and starts a fresh 5000 wait, and no
            // returns to STATE_MAIN.
            if (subState == SUB_STATE_ENTER_CONFIRM) {
                if (menu.isDecided() && menu.getSelectedIndex() == 0) {
                    subState = SUB_STATE_NETWORK_WAIT_A;
                    IslandSlotManager.getInstance().sendRequest();
                    timeoutMs = 5000;
                } else if (menu.isDecided() && menu.getSelectedIndex() == 1) {
                    state = STATE_MAIN;
                    subState = SUB_STATE_NONE;
                }
            } else if (subState == SUB_STATE_NETWORK_WAIT_A) {
                // Once the request reports 0, the login selection is checked. Both packed halves
                // must name used slots, or the SUB_STATE_ERROR step rewrites it. For 203, the low
                // part gives slot 3 - 1 = 2 and the high part gives slot 2 - 1 = 1.
                if (NativeConnection.getislandState() == 0) {
                    IslandSlotManager.getInstance().finishRequest();

                    short encoded = slotList.getEncodedSelection();
                    short confirmSecond = (short) ((encoded % 100) - 1);
                    short confirmFirst = (short) ((encoded / 100) - 1);

                    if (!IslandSlotManager.getInstance().isSlotUsed(confirmSecond)) {
                        subState = SUB_STATE_ERROR;
                    } else if (!IslandSlotManager.getInstance().isSlotUsed(confirmFirst)) {
                        subState = SUB_STATE_ERROR;
                    } else {
                        state = STATE_MAIN;
                        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
                        needsRefresh = true;
                        subState = SUB_STATE_NONE;
                    }
                } else if (NativeConnection.getislandState() == 1) {
                    // timeoutMs is an int compared with 0.0, so the check fires once the budget
                    // reaches zero or less. On expiry the same message as a failure is shown and
                    // the native state is reset.
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        // The first message line is left empty and the text goes on the second.
                        // Every dialog here uses this layout except the two-line initialize
                        // confirm.
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_init_miss)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_NETWORK_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_NETWORK_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_init_miss)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                } else if (NativeConnection.getislandState() == 3) {
                    subState = SUB_STATE_NETWORK_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_bag_no_space)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            } else if (subState == SUB_STATE_NETWORK_ERROR) {
                if (menu.isDecided() && menu.getSelectedIndex() == 0) {
                    state = STATE_MAIN;
                    subState = SUB_STATE_NONE;
                }
            } else if (subState == SUB_STATE_ERROR) {
                // Login slots are packed as first + second * 100, each one-based
                short encoded2 = slotList.getEncodedSelection();
                short existing2 = (short) ((encoded2 % 100) - 1);
                short existing1 = (short) ((encoded2 / 100) - 1);

                // Runs only when a half names an unused slot. Each unused half becomes 1 and its
                // list selection resets to index 0 or 4, while a used half is kept by adding back
                // the 1 taken off above. For 203 with slot 2 unused and slot 1 used, the low part
                // becomes 1 and the high part stays 2, so 1 + 2 * 100 = 201 is saved natively and
                // in IslandSlotManager.
                if (!IslandSlotManager.getInstance().isSlotUsed(existing2) || !IslandSlotManager.getInstance().isSlotUsed(existing1)) {
                    short newValue1;
                    short newValue2;

                    if (!IslandSlotManager.getInstance().isSlotUsed(existing2)) {
                        slotList.select(0);
                        newValue1 = 1;
                    } else {
                        newValue1 = (short) (existing2 + 1);
                    }

                    if (!IslandSlotManager.getInstance().isSlotUsed(existing1)) {
                        slotList.selectSecond((short) 4);
                        newValue2 = 1;
                    } else {
                        newValue2 = (short) (existing1 + 1);
                    }

                    short result = (short) (newValue1 + newValue2 * 100);
                    NativeConnection.islandFirstLoginSave(result);
                    IslandSlotManager.getInstance().setFirstLoginValue(result);
                    timeoutMs = 5000;
                    subState = SUB_STATE_SAVE_WAIT;
                }
            } else if (subState == SUB_STATE_SAVE_WAIT) {
                // Save wait: success shows frame 2, returns to STATE_MAIN and marks a refresh.
                // This wait has no case for state 3.
                if (NativeConnection.getislandState() == 0) {
                    state = STATE_MAIN;
                    IslandSlotManager.getInstance().finishRequest();
                    NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
                    needsRefresh = true;
                    subState = SUB_STATE_NONE;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_init_miss)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_NETWORK_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_NETWORK_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_init_miss)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            }
            break;

        case STATE_SLOT_LIST:
            // The list is updated on every frame of this state, whatever the step.
            slotList.update();
            // Entered from button_hit1 while the list is open. Anything is saved only when
            // getStoredIndex() is 1. A changed selection is saved as is when both halves name used
            // slots, and otherwise with each unused half replaced by 1. An unchanged value is
            // saved only when it needs that same repair.
            if (subState == SUB_STATE_SAVE_WAIT_B) {
                short currentEncoded = IslandSlotManager.getInstance().getFirstLoginValue();
                short selectedEncoded = slotList.getEncodedSelection();

                if (NativeConnection.getStoredIndex() == 1) {
                    if (currentEncoded != selectedEncoded) {
                        // val1 is the low part and val2 the high part, so val1 + val2 * 100
                        // rebuilds the same layout. For 405 with slot 4 unused and slot 3 used,
                        // the result is 1 + 4 * 100 = 401.
                        short val1 = (short) ((selectedEncoded % 100) - 1);
                        short val2 = (short) ((selectedEncoded / 100) - 1);

                        if (!IslandSlotManager.getInstance().isSlotUsed(val1) || !IslandSlotManager.getInstance().isSlotUsed(val2)) {
                            if (!IslandSlotManager.getInstance().isSlotUsed(val1)) {
                                val1 = 1;
                            } else {
                                val1 = (short) (val1 + 1);
                            }
                            if (!IslandSlotManager.getInstance().isSlotUsed(val2)) {
                                val2 = 1;
                            } else {
                                val2 = (short) (val2 + 1);
                            }
                            short val = (short) (val1 + val2 * 100);
                            NativeConnection.islandFirstLoginSave(val);
                            IslandSlotManager.getInstance().setFirstLoginValue(val);
                        } else {
                            NativeConnection.islandFirstLoginSave(selectedEncoded);
                            IslandSlotManager.getInstance().setFirstLoginValue(selectedEncoded);
                        }
                    } else {
                        short val1 = (short) ((currentEncoded % 100) - 1);
                        short val2 = (short) ((currentEncoded / 100) - 1);

                        if (!IslandSlotManager.getInstance().isSlotUsed(val1) || !IslandSlotManager.getInstance().isSlotUsed(val2)) {
                            if (!IslandSlotManager.getInstance().isSlotUsed(val1)) {
                                val1 = 1;
                            } else {
                                val1 = (short) (val1 + 1);
                            }
                            if (!IslandSlotManager.getInstance().isSlotUsed(val2)) {
                                val2 = 1;
                            } else {
                                val2 = (short) (val2 + 1);
                            }
                            short val = (short) (val1 + val2 * 100);
                            NativeConnection.islandFirstLoginSave(val);
                            IslandSlotManager.getInstance().setFirstLoginValue(val);
                        }
                    }
                }

                // The wait starts even when nothing was saved, so it then ends on the first frame
                // that reads state 0.
                timeoutMs = 5000;
                subState = SUB_STATE_NETWORK_WAIT_B;
            } else if (subState == SUB_STATE_NETWORK_WAIT_B) {
                // Success returns to STATE_MAIN. Failure or timeout shows the communication
                // message and sets SUB_STATE_ERROR while state stays STATE_SLOT_LIST.
                if (NativeConnection.getislandState() == 0) {
                    subState = SUB_STATE_NONE;
                    state = STATE_MAIN;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            }
            break;

        case STATE_DIALOG:
            // Move to the selected island, confirmed through button_hit1. Yes sets paid when
            // isCurrentIsland() is false, then starts the fade and the move wait. No returns to
            // STATE_MAIN and leaves subState unchanged.
            if (subState == SUB_STATE_ENTER_CONFIRM) {
                if (menu.isDecided() && menu.getSelectedIndex() == 0) {
                    if (!IslandSlotManager.getInstance().isCurrentIsland()) {
                        paid = true;
                    }
                    subState = SUB_STATE_NETWORK_ERROR;
                    timeoutMs = 5000;
                    // The fade begins together with the move request, and the loading step later
                    // waits on isFadeFinished() as well as on the state.
                    ScreenManager.setFadeMode(1);
                    ScreenManager.startFade(32, 0, 0, 0);
                } else if (menu.isDecided() && menu.getSelectedIndex() == 1) {
                    state = STATE_MAIN;
                }
            } else if (subState == SUB_STATE_NETWORK_WAIT_A) {
                if (menu.isDecided() && menu.getSelectedIndex() == 0) {
                    short unlockedSlot = IslandSlotManager.getInstance().getActiveSlot();
                    if (!IslandSlotManager.getInstance().isSlotUsed(unlockedSlot)) {
                        IslandSlotManager.getInstance().setEnterSlot((short) 0);
                    } else {
                        paid = true;
                        IslandSlotManager.getInstance().setEnterSlot(unlockedSlot);
                    }
                    subState = SUB_STATE_NETWORK_ERROR;
                    timeoutMs = 5000;
                    ScreenManager.setFadeMode(1);
                    ScreenManager.startFade(32, 0, 0, 0);
                } else if (menu.isDecided() && menu.getSelectedIndex() == 1) {
                    state = STATE_MAIN;
                }
            } else if (subState == SUB_STATE_NETWORK_ERROR) {
                if (NativeConnection.getislandState() == 0) {
                    NativeConnection.getItemListinIsland();
                    subState = SUB_STATE_PURCHASE_WAIT;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            } else if (subState == SUB_STATE_ERROR) {
                if (menu.isDecided() && menu.getSelectedIndex() == 0) {
                    state = STATE_MAIN;
                    subState = SUB_STATE_NONE;
                }
            } else if (subState == SUB_STATE_PURCHASE_WAIT) {
                if (NativeConnection.getislandState() == 0) {
                    NativeConnection.islandGetChargeIslandItemServer();
                    // The sale refresh and hiding the popup happen only when GameFlags.saleEnabled
                    // is 1.
                    if (GameFlags.saleEnabled == 1) {
                        SaleManager.getInstance().refresh();
                        ItemPopupManager.getInstance().setVisible(false);
                    }
                    subState = SUB_STATE_PURCHASE_COMPLETE;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            } else if (subState == SUB_STATE_PURCHASE_COMPLETE) {
                if (NativeConnection.getislandState() == 0) {
                    subState = SUB_STATE_SAVE_WAIT_B;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_move_miss)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            } else if (subState == SUB_STATE_SAVE_WAIT_B) {
                // Inventory and storage lists are emptied before the new island loads. The login
                // repair matches the STATE_SLOT_LIST one but builds the high part directly: an
                // unused high half becomes 100 and a used one (index + 1) * 100. For 405 with slot
                // 4 unused and slot 3 used, the result is again 400 + 1 = 401.
                Inventory.getInstance().getItems().clear();
                StorageManager.getInstance().getItems().clear();

                short currentSlotInfo = IslandSlotManager.getInstance().getFirstLoginValue();
                if (NativeConnection.getStoredIndex() == 1) {
                    short sVal;
                    short val1_2 = (short) ((currentSlotInfo % 100) - 1);
                    short val2_2 = (short) ((currentSlotInfo / 100) - 1);

                    if (!IslandSlotManager.getInstance().isSlotUsed(val1_2) || !IslandSlotManager.getInstance().isSlotUsed(val2_2)) {
                        if (!IslandSlotManager.getInstance().isSlotUsed(val1_2)) {
                            sVal = 1;
                        } else {
                            sVal = (short) (val1_2 + 1);
                        }

                        if (!IslandSlotManager.getInstance().isSlotUsed(val2_2)) {
                            val2_2 = 100;
                        } else {
                            val2_2 = (short) ((val2_2 + 1) * 100);
                        }

                        short combined = (short) (val2_2 + sVal);
                        NativeConnection.islandFirstLoginSave(combined);
                        IslandSlotManager.getInstance().setFirstLoginValue(combined);
                    }
                }

                timeoutMs = 5000;
                subState = SUB_STATE_NETWORK_WAIT_B;
            } else if (subState == SUB_STATE_NETWORK_WAIT_B) {
                // Loading needs both state 0 and a finished fade. While the fade runs with state 0
                // nothing else happens, because the timeout counts only on frames that read 1.
                if (NativeConnection.getislandState() == 0 && ScreenManager.isFadeFinished()) {
                    MapManager.getInstance().setState(0);
                    // applyEntry runs only for a paid move. A paid move loads and places objects
                    // only once isEntryApplied() is true, and an unpaid move always loads them.
                    if (paid) {
                        IslandSlotManager.getInstance().applyEntry();
                    }
                    NativeConnection.requestIslandInfo();
                    NativeConnection.requestIslandObjects();
                    NativeConnection.requestIslandStatus();
                    if (!paid || IslandSlotManager.getInstance().isEntryApplied()) {
                        MapManager.getInstance().loadObjects();
                        MapManager.getInstance().placeObjects();
                    }
                    // Owner data is cleared unless getStoredIndex() is 1, and pets are relocated
                    // only when GameFlags.petEnabled is 1.
                    if (NativeConnection.getStoredIndex() != 1) {
                        MapManager.getInstance().clearOwnerData();
                    }
                    if (GameFlags.petEnabled == 1) {
                        PetManager.getInstance().relocate();
                    }
                    // The list refresh is requested only when needsRefresh was set earlier on this
                    // screen.
                    if (needsRefresh) {
                        NativeConnection.GetislandList(ownerUuid);
                    }
                    subState = SUB_STATE_NETWORK_WAIT_C;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            } else if (subState == SUB_STATE_NETWORK_WAIT_C) {
                // Final step: switches the scene, starts the field, then sets STATE_WAIT_RELOAD
                // and SUB_STATE_ITEM_LIST_WAIT. update has no case for that state and handleInput
                // blocks touches at that step, so the screen stays idle and draw shows only the
                // slot layers and the fade.
                if (NativeConnection.getislandState() == 0) {
                    IslandScene.changeScene(0);
                    IslandField.start();
                    ScreenManager.resetFade();
                    state = STATE_WAIT_RELOAD;
                    subState = SUB_STATE_ITEM_LIST_WAIT;
                } else if (NativeConnection.getislandState() == 1) {
                    timeoutMs -= FrameTimer.getDelta();
                    if (timeoutMs <= 0.0) {
                        menu.reset();
                        DialogMenu dlg = menu;
                        dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                        NativeConnection.resetislandState();
                        subState = SUB_STATE_ERROR;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = SUB_STATE_ERROR;
                    menu.reset();
                    DialogMenu dlg = menu;
                    dlg.showMessage(new String[]{"", ISFramework.getString(R.string.island_miss_com)}, ISFramework.getString(R.string.ok));
                    NativeConnection.resetislandState();
                }
            }
            break;
        }
    }

    /**
     * Draws the three slot manager layers every frame. Outside STATE_WAIT_RELOAD it then draws the
     * UI file, the open panel or list, the title lines, the button labels, the arrows and finally
     * the dialog, so the dialog sits on top; the fade is drawn in every state.
     */
    public final void draw() {
        DrawHelper.clearScreen();
        IslandSlotManager.getInstance().drawBase();
        IslandSlotManager.getInstance().drawMain();
        IslandSlotManager.getInstance().drawOverlay();

        if (state != STATE_WAIT_RELOAD) {
            DrawHelper.beginUiDraw();
            NativeUImanager.drawSsaOne("/ui/island/island_login_select.dat");

            if (state == STATE_LIST) {
                panel.draw();
            } else if (state == STATE_SLOT_LIST) {
                slotList.draw();
            }

            // The font size is the height of button_center0, [3] minus [1].
            DrawHelper.setFontSize(positions[1][3] - positions[1][1]);

            short slotIndex = IslandSlotManager.getInstance().getSelectedSlot();
            String slotTitle = IslandSlotManager.getInstance().getSlotName(slotIndex);
            int slotNumber = slotIndex + 1;

            // When the slot has no name, only the slot number is shown, with dashes for the name
            // and the mode.
            if (slotTitle != null) {
                DrawHelper.drawText(String.format(ISFramework.getString(R.string.island_index), slotNumber), titlePositions[0][0], titlePositions[0][1]);
                DrawHelper.drawText(slotTitle, titlePositions[1][0], titlePositions[1][1]);

                // The mode compares the slot number with both packed halves of the list selection.
                // For 302 on slot 2 only the low part matches, which gives the my mode; for 202
                // both match, which gives both.
                short selectedIsland = slotList.getEncodedSelection();
                int selected2 = selectedIsland % 100;
                int selected1 = selectedIsland / 100;

                if (selected2 == slotNumber && selected1 == slotNumber) {
                    DrawHelper.drawText(ISFramework.getString(R.string.island_invite_mode_both), titlePositions[2][0], titlePositions[2][1]);
                } else if (selected2 == slotNumber) {
                    DrawHelper.drawText(ISFramework.getString(R.string.island_invite_mode_my), titlePositions[2][0], titlePositions[2][1]);
                } else if (selected1 == slotNumber) {
                    DrawHelper.drawText(ISFramework.getString(R.string.island_invite_mode_oth), titlePositions[2][0], titlePositions[2][1]);
                } else {
                    DrawHelper.drawText("----", titlePositions[2][0], titlePositions[2][1]);
                }
            } else {
                DrawHelper.drawText(String.format(ISFramework.getString(R.string.island_index), slotNumber), titlePositions[0][0], titlePositions[0][1]);
                DrawHelper.drawText("----", titlePositions[1][0], titlePositions[1][1]);
                DrawHelper.drawText("----", titlePositions[2][0], titlePositions[2][1]);
            }

            DrawHelper.setColor(-1);
            DrawHelper.drawText(ISFramework.getString(R.string.island_move_back), positions[1][0], positions[1][1]);

            // The font switches to the height of menu_str for the remaining labels.
            DrawHelper.setFontSize(positions[0][3] - positions[0][1]);
            DrawHelper.setColor(-1);
            DrawHelper.drawCenterAt(ISFramework.getString(R.string.island_close_button), positions[0][0], positions[0][1]);
            DrawHelper.drawText(ISFramework.getString(R.string.island_move_back), positions[1][0], positions[1][1]);

            // These labels appear only when getStoredIndex() is 1. The initialize label takes
            // color -6515564 in the same cases where handleInput ignores menu_button_hit1: the
            // first slot, the active slot, or no selected name.
            if (NativeConnection.getStoredIndex() == 1) {
                DrawHelper.drawCenterAt(ISFramework.getString(R.string.island_move_setting), positions[3][0], positions[3][1]);
                DrawHelper.drawCenterAt(ISFramework.getString(R.string.island_move_change_login), positions[5][0], positions[5][1]);

                if (slotNumber == 1 || IslandSlotManager.getInstance().getSelectedSlot() == IslandSlotManager.getInstance().getActiveSlot()) {
                    DrawHelper.setColor(-6515564);
                }

                if (IslandSlotManager.getInstance().getSelectedName() == null) {
                    DrawHelper.setColor(-6515564);
                }

                DrawHelper.drawCenterAt(ISFramework.getString(R.string.island_move_initialize), positions[4][0], positions[4][1]);
            }

            // In the slot list the second button reads as update. Elsewhere it is drawn in
            // -6515564 when no name is selected, the case in which button_hit1 does nothing.
            if (state == STATE_SLOT_LIST) {
                DrawHelper.setColor(-1);
                DrawHelper.drawText(ISFramework.getString(R.string.other_island_update), positions[2][0], positions[2][1]);
            } else {
                if (IslandSlotManager.getInstance().getSelectedName() == null) {
                    DrawHelper.setColor(-6515564);
                } else {
                    DrawHelper.setColor(-1);
                }
                DrawHelper.drawText(ISFramework.getString(R.string.island_move_determined), positions[2][0], positions[2][1]);
            }

            NativeUImanager.drawSsaOne(arrowFiles[0]);
            NativeUImanager.drawSsaOne(arrowFiles[1]);

            menu.draw();
        }
        ScreenManager.drawFade();
    }

    /**
     * Deletes the three UI files that init loaded with loadSsaFileB.
     */
    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/island/island_login_select.dat");
        NativeUImanager.deleteSsaFile(arrowFiles[0]);
        NativeUImanager.deleteSsaFile(arrowFiles[1]);
    }

    /**
     * Input goes to one target per call, in priority order: an open dialog, a busy panel, and
     * otherwise this screen's touches. Those touches are read only while subState is below 5 and
     * no request reads state 1.
     */
    public final void handleInput() {
        if (menu.isOpen()) {
            menu.handleInput();
        } else if (panel.isBusy()) {
            panel.handleInput();
        } else if (subState < 5 && NativeConnection.getislandState() != 1) {
            // The loop treats the count as entries in touchEvents, two per event. Only DOWN events
            // act, and each handler that matches passes its index to consumeTouch.
            int commandCount = NativeUImanager.getTouchCount("/ui/island/island_login_select.dat");

            // Touch events come as pairs of part name and event type
            for (int i = 0; i < commandCount; i += 2) {
                String partName = NativeUImanager.touchEvents[i];
                if (NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                    // menu_hit opens the back-to-island confirm as STATE_DIALOG with
                    // SUB_STATE_NETWORK_WAIT_A, the same one button_hit0 opens from STATE_MAIN. It
                    // is ignored when state is already STATE_DIALOG.
                    if (partName.equals("menu_hit")) {
                        if (state != STATE_DIALOG) {
                            ISFramework.consumeTouch(i);
                            state = STATE_DIALOG;
                            subState = SUB_STATE_NETWORK_WAIT_A;
                            DialogMenu dlg = menu;
                            dlg.showConfirm(new String[]{"", ISFramework.getString(R.string.island_move_back_island)}, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
                        }
                    } else if (partName.equals("anime_hit1")) {
                        // The arrow parts move the selection by one and restart effect 7, except
                        // in STATE_DIALOG and STATE_CONFIRM.
                        if (state != STATE_DIALOG && state != STATE_CONFIRM) {
                            ISFramework.consumeTouch(i);
                            IslandSlotManager.getInstance().moveSelection(1);
                            EffectManager.getInstance().clear();
                            EffectManager.getInstance().play(7, -1);
                        }
                    } else if (partName.equals("anime_hit0")) {
                        if (state != STATE_DIALOG && state != STATE_CONFIRM) {
                            ISFramework.consumeTouch(i);
                            IslandSlotManager.getInstance().moveSelection(-1);
                            EffectManager.getInstance().clear();
                            EffectManager.getInstance().play(7, -1);
                        }
                    } else if (partName.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        // From any other state, button_hit0 only returns to STATE_MAIN and leaves
                        // subState as it was.
                        if (state != STATE_MAIN) {
                            state = STATE_MAIN;
                        } else {
                            state = STATE_DIALOG;
                            subState = SUB_STATE_NETWORK_WAIT_A;
                            DialogMenu dlg = menu;
                            dlg.showConfirm(new String[]{"", ISFramework.getString(R.string.island_move_back_island)}, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
                        }
                    } else if (partName.equals("button_hit1")) {
                        // Inside the slot list, button_hit1 saves the login selection through the
                        // SAVE_WAIT_B step of update. Elsewhere it asks to move to the selected
                        // island, and only when a name is selected.
                        if (state == STATE_SLOT_LIST) {
                            ISFramework.consumeTouch(i);
                            subState = SUB_STATE_SAVE_WAIT_B;
                        } else {
                            String itemName = IslandSlotManager.getInstance().getSelectedName();
                            if (itemName != null) {
                                ISFramework.consumeTouch(i);
                                state = STATE_DIALOG;
                                DialogMenu dlg = menu;
                                dlg.showConfirm(new String[]{"", String.format(ISFramework.getString(R.string.island_move_this_island), itemName)}, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
                                subState = SUB_STATE_ENTER_CONFIRM;
                            }
                        }
                    } else if (partName.equals("menu_button_hit0") && NativeConnection.getStoredIndex() == 1) {
                        ISFramework.consumeTouch(i);
                        panel.init();
                        state = STATE_LIST;
                    } else if (partName.equals("menu_button_hit1") && NativeConnection.getStoredIndex() == 1) {
                        // The guard returns from the whole method, so any later touch events and
                        // the list input for this call are skipped. Slot 0, the active slot and an
                        // unnamed slot cannot be initialized. The confirm shows the index plus
                        // one, so index 3 appears as 4.
                        int currentSlot = IslandSlotManager.getInstance().getSelectedSlot();

                        if (currentSlot == 0 || IslandSlotManager.getInstance().getSelectedSlot() == IslandSlotManager.getInstance().getActiveSlot()
                                || IslandSlotManager.getInstance().getSelectedName() == null) {
                            return;
                        }

                        ISFramework.consumeTouch(i);
                        state = STATE_CONFIRM;
                        subState = SUB_STATE_ENTER_CONFIRM;
                        int slotNum = currentSlot + 1;
                        DialogMenu dlg = menu;
                        dlg.showConfirm(new String[]{
                                String.format(ISFramework.getString(R.string.island_move_init_this_island), (short) slotNum),
                                ISFramework.getString(R.string.island_move_pick_obj_all)
                        }, ISFramework.getString(R.string.yes), ISFramework.getString(R.string.no));
                    } else if (partName.equals("menu_button_hit2") && NativeConnection.getStoredIndex() == 1) {
                        // Opening the list reloads its selection from IslandSlotManager with the
                        // same mapping init uses, so picks that were never saved are replaced.
                        ISFramework.consumeTouch(i);
                        state = STATE_SLOT_LIST;
                        short currentSlot = (short) (IslandSlotManager.getInstance().getFirstSelection() - 1);
                        slotList.select(currentSlot);
                        short prevSlot = (short) (IslandSlotManager.getInstance().getSecondSelection() + 3);
                        slotList.selectSecond(prevSlot);
                    }
                }
            }

            // List and panel input runs after the touch loop, using any state the loop has just
            // set.
            if (state == STATE_LIST) {
                panel.handleInput();
            } else if (state == STATE_SLOT_LIST) {
                slotList.handleInput();
            }
        }
    }

    @Override
    public final void release() {
    }

    static {
        // Builds the part file paths under one directory. partFiles and partFilesAlt name the same
        // three files, with the second and third swapped.
        String dir = "/ui";
        partFiles = new String[]{
                dir + "/parts01.dat",
                dir + "/parts_icon01.dat",
                dir + "/parts02.dat"
        };
        arrowFiles = new String[]{
                "/ui/island/arrow_big_left.dat",
                "/ui/island/arrow_big_right.dat"
        };
        partFilesAlt = new String[]{
                dir + "/parts01.dat",
                dir + "/parts02.dat",
                dir + "/parts_icon01.dat"
        };
    }
}
