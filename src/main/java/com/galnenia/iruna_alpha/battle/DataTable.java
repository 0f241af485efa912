package com.galnenia.iruna_alpha.battle;

public class DataTable {
    private static final DataTable instance = new DataTable();

    public static DataTable getInstance() {
        return instance;
    }
}
