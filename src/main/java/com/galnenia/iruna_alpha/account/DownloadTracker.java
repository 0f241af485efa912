package com.galnenia.iruna_alpha.account;

public class DownloadTracker {
}
