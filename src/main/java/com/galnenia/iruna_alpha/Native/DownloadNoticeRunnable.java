package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;

/** Tells the player, on the UI thread, how much is about to be downloaded. */
public class DownloadNoticeRunnable implements Runnable {
    private final int totalSize;

    public DownloadNoticeRunnable(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        new android.app.AlertDialog.Builder(ISFramework.getActivity())
                .setMessage((totalSize + 1023) / 1024 + " KB")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
