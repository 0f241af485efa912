package com.galnenia.iruna_alpha.battle;

/** Extra data of one command of the packet being shown, carried from handlePacket to showAction. */
public final class ActionSlot {
    public boolean enabled;
    public int itemId = -1;
    public int mode;
    public int value;
    public int commandTag;

    public ActionSlot(ActionNotifier owner) {
    }

    /** Clears the slot for the next packet. */
    public void update() {
        enabled = false;
        itemId = -1;
        mode = 0;
        value = 0;
        commandTag = 0;
    }
}
