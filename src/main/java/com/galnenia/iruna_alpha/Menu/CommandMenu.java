/*
 * Shows a command layout whose frame number equals the entry count. Each frame, update turns DOWN
 * touches into a chosen index or a cancel. Callers poll isDecided and isCancelled, read
 * getSelected, and call reset to clear both the choice and the cancel.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/** A menu of a few commands over the field: tap one to choose it, or cancel. */
public final class CommandMenu {
    private static final String LAYOUT = "/ui/command_menu.dat";

    private final int entries;
    private int selected = -1;
    private boolean cancelled;

    public CommandMenu(int entries) {
        this.entries = entries;
    }

    public void open() {
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
        // Frame N holds N commands.
        NativeUImanager.gotoFrame(LAYOUT, entries);
        reset();
    }

    /** Takes this frame's touches. */
    public void update() {
        int count = NativeUImanager.getTouchCount(LAYOUT);
        // touchEvents holds pairs, with the part name at i and the action at i + 1, so the loop
        // steps by two; consumeTouch takes the pair's index i.
        for (int i = 0; i < count; i += 2) {
            if (!NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                continue;
            }
            String part = NativeUImanager.touchEvents[i];
            // A cancel hit does not stop the loop, so a command touched in the same frame can
            // still be selected.
            if (part.equals("cancel_hit")) {
                ISFramework.consumeTouch(i);
                cancel();
            }
            // A later command hit in the same frame overwrites selected; with 3 entries, a DOWN on
            // command_hit2 sets selected to 2.
            for (int e = 0; e < entries; e++) {
                if (part.equals("command_hit" + e)) {
                    ISFramework.consumeTouch(i);
                    selected = e;
                }
            }
        }
    }

    /** Draws the menu. */
    public void refresh() {
        NativeUImanager.drawSsaOne(LAYOUT);
    }

    public boolean isDecided() {
        return selected >= 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getSelected() {
        return selected;
    }

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        selected = -1;
        cancelled = false;
    }
}
