package com.galnenia.iruna_alpha.manager;

import android.graphics.Paint;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The owner's island slots as the server lists them: each slot's name (null while unused), the
 * slot the player is on, the one being looked at, and the login value (the player's own login
 * island + others' login island * 100, both 1-based).
 */
public class IslandSlotManager {
    public static final int SLOTS = 4;
    private static final IslandSlotManager instance = new IslandSlotManager();

    private final String[] names = new String[SLOTS];
    private short selectedSlot;
    private short activeSlot;
    private short firstLoginValue = 101;
    private short enterSlot;
    private boolean entryApplied;

    public static IslandSlotManager getInstance() {
        return instance;
    }

    /** Reads the slot list the server holds: {int n, n names ("" unused), short active, short login value}. */
    public void update() {
        byte[] data = NativeConnection.getislandListfromNative();
        if (data == null) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int count = in.readInt();
            for (int k = 0; k < SLOTS; k++) {
                String name = k < count ? NativeConnection.readString(in) : "";
                names[k] = name.isEmpty() ? null : name;
            }
            activeSlot = in.readShort();
            firstLoginValue = in.readShort();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /** Steps to the next or previous slot, which an entry then goes to. */
    public void moveSelection(int delta) {
        selectedSlot = (short) ((selectedSlot + delta + SLOTS) % SLOTS);
        enterSlot = selectedSlot;
    }

    public short getSelectedSlot() {
        return selectedSlot;
    }

    public String getSlotName(short slot) {
        return names[slot];
    }

    public String getSelectedName() {
        return names[selectedSlot];
    }

    public boolean isSlotUsed(short slot) {
        return slot >= 0 && slot < SLOTS && names[slot] != null;
    }

    public short getActiveSlot() {
        return activeSlot;
    }

    /** True when the selected slot is the island the player is on. */
    public boolean isCurrentIsland() {
        return selectedSlot == activeSlot;
    }

    public short getFirstLoginValue() {
        return firstLoginValue;
    }

    public void setFirstLoginValue(short value) {
        firstLoginValue = value;
    }

    /** The player's own login island, 1-based. */
    public int getFirstSelection() {
        return firstLoginValue % 100;
    }

    /** The island others log in to, 1-based. */
    public int getSecondSelection() {
        return firstLoginValue / 100;
    }

    /** The slot the next entry goes to. */
    public void setEnterSlot(short slot) {
        enterSlot = slot;
        entryApplied = false;
    }

    /** Moves to the slot chosen for entry. */
    public void applyEntry() {
        NativeConnection.islandMove(enterSlot);
        activeSlot = enterSlot;
        entryApplied = true;
    }

    public boolean isEntryApplied() {
        return entryApplied;
    }

    /** Asks the server to clear the selected island. */
    public void sendRequest() {
        NativeConnection.islandDestruct(selectedSlot);
    }

    /** The clearing is done: the list is read again. */
    public void finishRequest() {
        update();
    }

    /** The island's ground, its selected slot's marker and its frame: plain shapes in place of the field. */
    public void drawBase() {
        DrawHelper.getCanvas().drawColor(names[selectedSlot] != null ? 0xFF2F4F3A : 0xFF3A3A3A);
    }

    public void drawMain() {
        Paint paint = new Paint();
        paint.setColor(selectedSlot == activeSlot ? 0xFFE0C060 : 0xFF6080A0);
        int w = DrawHelper.getScreenWidth();
        int h = DrawHelper.getScreenHeight();
        DrawHelper.getCanvas().drawCircle(w / 2f, h * 0.6f, h / 6f, paint);
    }

    public void drawOverlay() {
        Paint paint = new Paint();
        paint.setColor(0x40000000);
        int w = DrawHelper.getScreenWidth();
        DrawHelper.getCanvas().drawRect(0, 0, w, w / 20f, paint);
    }
}
