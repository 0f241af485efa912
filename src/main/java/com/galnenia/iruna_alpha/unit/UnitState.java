package com.galnenia.iruna_alpha.unit;

public class UnitState {
}
