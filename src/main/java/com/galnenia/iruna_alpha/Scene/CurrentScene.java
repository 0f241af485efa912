package com.galnenia.iruna_alpha.Scene;

public class CurrentScene {
}
