package com.galnenia.iruna_alpha.Menu;

public class MenuOptions {
}
