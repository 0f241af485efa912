package com.galnenia.iruna_alpha.island_stall;

import com.galnenia.iruna_alpha.ActionQueue;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.CommandMenu;
import com.galnenia.iruna_alpha.display.MessageManager;

/**
 * Drives the stall command menu through the states S_NONE, S_MENU and S_MOVE; callers must run
 * open() first, because state and menu stay null until then.
 */
public final class StallController {
    private static final StallController instance = new StallController();

    private StallState state;
    private CommandMenu menu;
    /** The player's own stall. */
    private final StallData stallData = new StallData();

    public static StallController getInstance() {
        return instance;
    }

    public StallData getStallData() {
        return stallData;
    }

    /**
     * When the stall flag is 0, only a message is shown and no menu is created.
     */
    public void open() {
        if (GameFlags.stallAvailable == 0) {
            state = StallState.S_NONE;
            MessageManager msgManager = MessageManager.getInstance();
            // raw string resource id
            msgManager.addMessage(8, 0, ISFramework.getString(2131036120));
        } else {
            menu = new CommandMenu(3);
            menu.open();
            state = StallState.S_MENU;
        }
    }

    public void beginMove() {
        // Also returns for a state whose ordinal is 0, not only for S_NONE.
        if (getStateOrdinal() <= 0) {
            return;
        }
        CommandMenu menu = this.menu;
        menu.update();
        // A cancelled menu ends the stall flow; the next call returns early.
        if (menu.isCancelled()) {
            state = StallState.S_NONE;
            return;
        }
        // The S_MOVE check makes one decided menu enqueue only a single move command.
        if (!menu.isDecided() ||
            state == StallState.S_MOVE)
        {
            return;
        }
        ActionQueue actionQueue = ActionQueue.getInstance();
        com.galnenia.iruna_alpha.command.MoveCommand moveCommand = new com.galnenia.iruna_alpha.command.MoveCommand(menu);
        actionQueue.enqueue(moveCommand, ISFramework.getString(2131036121));
        state = StallState.S_MOVE;
    }

    public void cancel() {
        if (getStateOrdinal() <= 0) {
            return;
        }
        menu.cancel();
    }

    public void reset() {
        if (getStateOrdinal() <= 0) {
            return;
        }
        menu.reset();
    }

    public void update() {
        // Refreshes whenever the flag is set, whatever the state, so it relies on open() having
        // built the menu while the flag was set.
        if (GameFlags.stallAvailable == 0) {
            return;
        }
        CommandMenu menu = this.menu;
        menu.refresh();
    }

    public int getStateOrdinal() {
        return state == StallState.S_NONE ? -1 : state.ordinal();
    }
}
