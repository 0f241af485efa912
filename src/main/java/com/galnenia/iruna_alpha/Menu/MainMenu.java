/*
 * Loads the main menu layout at the frame that holds as many buttons as BUTTONS has rows. It draws
 * the title and each row's label. A DOWN touch on button_hit b switches MenuManager to that row's
 * menu, and MenuManager unloads this screen the next time it runs.
 */
package com.galnenia.iruna_alpha.Menu;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

/** Menu 4, the menu the start opens: a list with one button for each screen that no other screen opens. */
final class MainMenu extends MenuScreen {
    private static final String LAYOUT = "/ui/main_menu.dat";
    /** For each button, the string id of its label and the menu it opens. */
    private static final int[][] BUTTONS = {
            {R.string.buff_special_condition, MenuManager.EFFECT_LIST},
            {R.string.island_pet_do, MenuManager.PET_MENU},
            {R.string.group_title, MenuManager.GROUP_MENU},
            {R.string.stall_edit_shelf, MenuManager.STALL_OWNER},
            {R.string.stall_buy, MenuManager.STALL_VISITOR},
            {R.string.island_menu_button, MenuManager.ISLAND_LOGIN},
    };

    @Override
    public void init() {
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
        // Frame N of the layout holds N buttons.
        NativeUImanager.gotoFrame(LAYOUT, BUTTONS.length);
    }

    @Override
    public void handleInput() {
        int count = NativeUImanager.getTouchCount(LAYOUT);
        for (int i = 0; i < count; i += 2) {
            if (!NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                continue;
            }
            // Button b's hit part is button_hit plus b, so the row order in BUTTONS fixes which
            // part opens which menu; button_hit2, for example, opens GROUP_MENU.
            for (int b = 0; b < BUTTONS.length; b++) {
                if (NativeUImanager.touchEvents[i].equals("button_hit" + b)) {
                    ISFramework.consumeTouch(i);
                    MenuManager.changeMenu(BUTTONS[b][1]);
                    // Returning after the first matched button changes the menu at most once a
                    // frame and leaves the later touches of this frame unconsumed.
                    return;
                }
            }
        }
    }

    @Override
    public void draw() {
        NativeUImanager.drawSsaOne(LAYOUT);
        DrawHelper.setColor(-1);
        DrawHelper.applyFontSize(LAYOUT, "title");
        DrawHelper.drawCenter(ISFramework.getString(R.string.iruna), LAYOUT, "title");
        // Each label goes into button_text b, matching the numbering of the hit parts, with that
        // part's font size.
        for (int b = 0; b < BUTTONS.length; b++) {
            DrawHelper.applyFontSize(LAYOUT, "button_text" + b);
            DrawHelper.drawCenter(ISFramework.getString(BUTTONS[b][0]), LAYOUT, "button_text" + b);
        }
    }

    @Override
    public void unload() {
        NativeUImanager.deleteSsaFile(LAYOUT);
    }
}
