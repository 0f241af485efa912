package com.galnenia.iruna_alpha.Native;

public class DownloadNoticeRunnable {
}
