package com.galnenia.iruna_alpha;

public class GameFlags {
}
