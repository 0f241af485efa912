/*
 * Holds one static file list; setFileList keeps the caller's array itself, not a copy, and
 * getFileList hands that same array back.
 */
package com.galnenia.iruna_alpha.account;

/** The files the last download preparation listed. */
public final class DownloadTracker {
    private static String[] fileList = new String[0];

    private DownloadTracker() {
    }

    public static void setFileList(String[] files) {
        fileList = files;
    }

    public static String[] getFileList() {
        return fileList;
    }
}
