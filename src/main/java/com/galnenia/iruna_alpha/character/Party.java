package com.galnenia.iruna_alpha.character;

public class Party {
}
