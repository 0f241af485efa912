package com.galnenia.iruna_alpha.display;

import java.util.ArrayList;

/**
 * The message log: chat and system lines. A line given a delay joins the log once the frame loop
 * has run that many milliseconds; lines added between begin and end join it together at end.
 */
public class MessageManager {
    private static final MessageManager instance = new MessageManager();
    private static int batchDepth;

    private final ArrayList<LogEntry> messages = new ArrayList<LogEntry>();
    private final ArrayList<LogEntry> waiting = new ArrayList<LogEntry>();
    private final ArrayList<int[]> waitingTime = new ArrayList<int[]>();
    private final ArrayList<LogEntry> batch = new ArrayList<LogEntry>();
    private int channel;

    public static MessageManager getInstance() {
        return instance;
    }

    public static void begin() {
        batchDepth++;
    }

    public static void end() {
        if (batchDepth > 0 && --batchDepth == 0) {
            instance.messages.addAll(instance.batch);
            instance.batch.clear();
        }
    }

    public void addMessage(int kind, int senderId, String text) {
        addChat(kind, senderId, text, null, 0);
    }

    public void addMessage(int kind, int senderId, String text, int delayMs) {
        addChat(kind, senderId, text, null, delayMs);
    }

    /** A line with the sender's name, shown after delayMs. */
    public void addChat(int kind, int senderId, String text, String senderName, int delayMs) {
        LogEntry entry = new LogEntry(kind, senderId, text, senderName);
        if (delayMs > 0) {
            waiting.add(entry);
            waitingTime.add(new int[]{delayMs});
        } else if (batchDepth > 0) {
            batch.add(entry);
        } else {
            messages.add(entry);
        }
    }

    /** The channel the log window shows. */
    public void selectChannel(int channel) {
        this.channel = channel;
    }

    /** The log, oldest line first. */
    public ArrayList<LogEntry> getMessageList() {
        return messages;
    }

    /** Moves the delayed lines whose time has come into the log. */
    public void update(int ms) {
        for (int i = 0; i < waiting.size(); ) {
            if ((waitingTime.get(i)[0] -= ms) <= 0) {
                messages.add(waiting.remove(i));
                waitingTime.remove(i);
            } else {
                i++;
            }
        }
    }
}
