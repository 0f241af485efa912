package com.galnenia.iruna_alpha.avatar;

public class PartyMemberView {
}
