/*
 * Holds a tag, level and duration with a growing list of commands, each appended by addCommand in
 * call order.
 */
package com.galnenia.iruna_alpha.battle;

import java.util.Vector;

public final class CommandList {
    short tag;
    byte level;
    int duration;
    Vector commands;

    public CommandList(short tag, byte level, int duration) {
        this.tag = tag;
        this.level = level;
        this.duration = duration;
        this.commands = new Vector();
    }

    public final void addCommand(byte type, int targetId, int value) {
        // The command gets this list when it is built, and its fields are set before it is added
        // to the Vector.
        Command command = new Command(this);
        command.type = type;
        command.targetId = targetId;
        command.value = value;
        this.commands.add(command);
    }
}
