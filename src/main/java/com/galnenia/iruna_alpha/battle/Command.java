package com.galnenia.iruna_alpha.battle;

/** One command of a battle packet: its type, the target and the value. */
public final class Command {
    public byte type;
    public int targetId;
    public int value;

    public Command(CommandList owner) {
    }
}
