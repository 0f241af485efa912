package com.galnenia.iruna_alpha.display;

public class EffectPlayer {
}
