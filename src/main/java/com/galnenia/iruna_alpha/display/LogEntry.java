package com.galnenia.iruna_alpha.display;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.ISFramework;

/** One line of the message log: its kind (the chat channel or system kind), its sender and text. */
public class LogEntry {
    /** The colour of each kind of line. */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFFFFF, 0xFF80FF80, 0xFF80C0FF, 0xFFFFC080,
            0xFFFF80FF, 0xFFFFFF80, 0xFFFFE040, 0xFFFF8080, 0xFFC0C0C0, 0xFFA0E0FF, 0xFF80FFC0};

    /** The label of each chat channel, by channel number: 18 is the chat group's. */
    public static final String[] channels = new String[19];

    static {
        channels[18] = ISFramework.getString(R.string.group_title);
    }

    public final int kind;
    private final int senderId;
    private final String text;
    public final String senderName;

    public LogEntry(int kind, int senderId, String text, String senderName) {
        this.kind = kind;
        this.senderId = senderId;
        this.text = text;
        this.senderName = senderName;
    }

    public int getColor() {
        return kind >= 0 && kind < COLORS.length ? COLORS[kind] : 0xFFFFFFFF;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }
}
