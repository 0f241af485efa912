package com.galnenia.iruna_alpha.display;

import java.util.ArrayList;

/** Notices that show one after another at the top of the field, such as a rare item found. */
public class NoticeQueue {
    private static final NoticeQueue instance = new NoticeQueue();

    private final ArrayList<String> notices = new ArrayList<String>();

    public static NoticeQueue getInstance() {
        return instance;
    }

    public void push(String notice) {
        notices.add(notice);
    }

    public ArrayList<String> getNotices() {
        return notices;
    }
}
