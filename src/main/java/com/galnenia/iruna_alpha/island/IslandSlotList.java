/*
 * Lets the player pick one row from each of two four-row columns of login islands and reports both
 * as one short. A touch sets the row parsed from the part name, update clamps both choices into
 * their columns, and draw highlights the two chosen rows.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.manager.IslandSlotManager;

/**
 * The login island picker: rows 0-3 choose the first login island, rows 4-7 the second.
 * getEncodedSelection packs them as first + second * 100, each 1-based.
 */
public class IslandSlotList {
    private static final String LAYOUT = "/ui/island/island_slot_list.dat";
    private int first;
    private int second = 4;

    public void init() {
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
    }

    public void select(int row) {
        first = row;
    }

    public void selectSecond(short row) {
        second = row;
    }

    public short getEncodedSelection() {
        // second - 3 turns rows 4-7 into 1-7 style 1-based slots 1-4; for example, first 2 and
        // second 5 give 3 + 2 * 100 = 203.
        return (short) ((first + 1) + (second - 3) * 100);
    }

    /** Keeps both choices on rows of their own column. */
    public void update() {
        // select and selectSecond accept any row, so this pulls a first of 9 back to 3 and a
        // second of 0 up to 4.
        first = Math.max(0, Math.min(first, 3));
        second = Math.max(4, Math.min(second, 7));
    }

    public void handleInput() {
        int count = NativeUImanager.getTouchCount(LAYOUT);
        for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEvents[i];
            if (!NativeUImanager.touchEvents[i + 1].equals("DOWN") || !part.startsWith("slot_hit")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            // substring(8) drops the eight-character prefix "slot_hit", leaving the row number.
            int row = Integer.parseInt(part.substring(8));
            if (row < 4) {
                first = row;
            } else {
                second = row;
            }
        }
    }

    public void draw() {
        NativeUImanager.drawSsaOne(LAYOUT);
        for (int row = 0; row < 8; row++) {
            // Rows 4-7 reuse slot names 0-3, so both columns list the same four islands, each
            // labelled with its 1-based slot.
            String name = IslandSlotManager.getInstance().getSlotName((short) (row % 4));
            boolean chosen = row == first || row == second;
            DrawHelper.setColor(chosen ? 0xFFFFF082 : -1);
            DrawHelper.applyFontSize(LAYOUT, "slot_str" + row);
            DrawHelper.drawCenter((row % 4 + 1) + " " + (name != null ? name : "----"), LAYOUT, "slot_str" + row);
        }
        DrawHelper.setColor(-1);
    }
}
