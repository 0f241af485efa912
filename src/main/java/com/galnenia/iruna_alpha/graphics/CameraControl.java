package com.galnenia.iruna_alpha.graphics;

public class CameraControl {
}
