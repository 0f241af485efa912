package com.galnenia.iruna_alpha.island_stall;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ActionQueue;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.CommandMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.battle.StallItem;
import com.galnenia.iruna_alpha.input.TextInput;
import com.galnenia.iruna_alpha.player.PlayerData;
import com.galnenia.iruna_alpha.player.PlayerManager;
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
    /** The stall being visited, or null. */
    private StallData visited;
    private int visitedOwner;
    private boolean editing;
    private boolean traded;
    private boolean naming;

    public static StallController getInstance() {
        return instance;
    }

    /** The stall being visited, or the player's own. */
    public StallData getStallData() {
        return visited != null ? visited : stallData;
    }

    /** The player's own stall, whether or not another is being visited. */
    public StallData getOwnStall() {
        return stallData;
    }

    /** Loads the player's own stall from the server: its items, pages, signs; and the bag and money it works with. */
    public void openOwn() {
        visited = null;
        NativeConnection.loadItemList();
        NativeConnection.loadUserStatus();
        NativeConnection.applyStallShelfItems();
        NativeConnection.applyStallShelfInfo();
        NativeConnection.requestStallDialog(ItemSender.getInstance().getId());
        NativeConnection.loadStallDialog();
    }

    /** Starts a visit to another player's stall, loaded from the server, with the visitor's bag and money. */
    public void visit(int ownerId) {
        NativeConnection.loadItemList();
        NativeConnection.loadUserStatus();
        NativeConnection.requestOtherShelfList(ownerId);
        visited = NativeConnection.getOtherShelfItems();
        NativeConnection.requestStallDialog(ownerId);
        NativeConnection.loadStallDialog();
        visitedOwner = ownerId;
        traded = false;
    }

    /** True while a stall request is unanswered, or the player is typing the stall's name. */
    public boolean isBusy() {
        if (naming && TextInput.isFinished()) {
            naming = false;
            ((PlayerData) PlayerManager.getInstance().getCurrentPlayer()).setName(TextInput.getText());
        }
        return naming || NativeConnection.getStallState(0) == 1;
    }

    /** Starts editing the items of the player's stall. */
    public boolean beginEdit() {
        if (editing || isBusy()) {
            return false;
        }
        editing = true;
        return true;
    }

    /** Ends editing: the items put up and withdrawn this time are settled. */
    public void endEdit() {
        editing = false;
        stallData.pendingAdds.clear();
        stallData.removed.clear();
        stallData.bulkRemove = false;
    }

    /** Lets the player type the stall's name. */
    public void openNameInput() {
        naming = true;
        TextInput.open(((PlayerData) PlayerManager.getInstance().getCurrentPlayer()).getName(), 0, 1, 16);
    }

    /** The visitor may look through the stall's items. */
    public boolean requestBrowse() {
        return visited != null && !isBusy();
    }

    /** Buys count of the entry id of the visited stall, then reads the stall, the bag and the money again. */
    public void buy(short entryId, short count) {
        StallItem item = visited.getStallItemByShopCode(entryId);
        NativeConnection.requestStallItemBuy(item.getItemId(), item.getListId(), entryId, count);
        if (NativeConnection.getStallItemBuy() == 0) {
            traded = true;
        }
        visited = NativeConnection.getOtherShelfItems();
        NativeConnection.loadStallDialog();
        NativeConnection.loadItemList();
        NativeConnection.loadUserStatus();
    }

    /** True once the visitor bought something this visit. */
    public boolean hasTraded() {
        return traded;
    }

    /** The server refused to place the stall: tells the player why. */
    public void applyAllocation(int result, int channel) {
        MessageManager.getInstance().addMessage(8, 0, ISFramework.getString(R.string.island_miss_com) + " (" + result + ")");
        NativeConnection.setStallState(channel, 0);
    }

    /** The allocation is settled: the stall's pages are read again. */
    public static void finishAllocation() {
        NativeConnection.applyStallShelfInfo();
    }

    /** A withdraw that did not fit in the bag is given up: the stall is read again as the server has it. */
    public static void cancelWithdraw() {
        NativeConnection.applyStallShelfItems();
    }

    /** Leaves the stall; a visit ends. Closing twice does nothing more. */
    public void close() {
        visited = null;
        editing = false;
        naming = false;
    }

    /**
     * When the stall flag is 0, only a message is shown and no menu is created.
     */
    public void open() {
        if (GameFlags.stallAvailable == 0) {
            state = StallState.S_NONE;
            MessageManager msgManager = MessageManager.getInstance();
            // raw string resource id
            msgManager.addMessage(8, 0, ISFramework.getString(R.string.stall_cant_use_stall));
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
        actionQueue.enqueue(moveCommand, ISFramework.getString(R.string.stall_move_island));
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
