package com.galnenia.iruna_alpha.Menu;

/** The chat window: which channel it sends and shows. */
public final class ChatMenu {
    private static int channel = 1;

    private ChatMenu() {
    }

    public static void setChannel(int newChannel) {
        channel = newChannel;
    }

    public static int getChannel() {
        return channel;
    }
}
