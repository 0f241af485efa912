package com.galnenia.iruna_alpha.storage;

public class StorageItem {
}
