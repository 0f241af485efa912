package com.galnenia.iruna_alpha.display;

public class NoticeQueue {
    private static final NoticeQueue instance = new NoticeQueue();

    public static NoticeQueue getInstance() {
        return instance;
    }
}
