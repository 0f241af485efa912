package com.galnenia.iruna_alpha.character;

import com.galnenia.iruna_alpha.graphics.DrawHelper;

/** Draws an item's status values, one a line. */
public class StatusDrawer {
    public void draw(int[] status, int x, int y) {
        int line = (int) (DrawHelper.measureText("0") * 2);
        for (int k = 0; k < status.length; k++) {
            DrawHelper.drawText(Integer.toString(status[k]), x, y + k * line);
        }
    }
}
