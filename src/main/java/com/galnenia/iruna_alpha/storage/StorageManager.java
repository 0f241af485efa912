/*
 * Keeps one shared storage: add appends to the current item list, while clear and the two setters
 * swap in whole new lists, so a list taken earlier from a getter keeps its contents after clear.
 */
package com.galnenia.iruna_alpha.storage;

import java.util.Vector;

/** The island storage: its items, and the event items kept apart from them. */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    private Vector<StorageItem> items = new Vector<StorageItem>();
    private Vector<StorageItem> eventItems = new Vector<StorageItem>();

    public static StorageManager getInstance() {
        return instance;
    }

    public void clear() {
        items = new Vector<StorageItem>();
        eventItems = new Vector<StorageItem>();
    }

    public void add(StorageItem item) {
        items.add(item);
    }

    public Vector<StorageItem> getItems() {
        return items;
    }

    /**
     * The given vector is kept as is, so later add calls go into the caller's vector.
     */
    public void setItems(Vector<StorageItem> items) {
        this.items = items;
    }

    public Vector<StorageItem> getEventItems() {
        return eventItems;
    }

    public void setEventItems(Vector<StorageItem> eventItems) {
        this.eventItems = eventItems;
    }
}
