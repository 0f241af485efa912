package com.galnenia.iruna_alpha.battle;

public class ActionSlot {
}
