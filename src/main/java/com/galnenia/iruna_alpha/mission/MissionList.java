package com.galnenia.iruna_alpha.mission;

public class MissionList {
}
