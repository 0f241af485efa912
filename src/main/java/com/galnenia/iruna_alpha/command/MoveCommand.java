package com.galnenia.iruna_alpha.command;

import com.galnenia.iruna_alpha.Menu.CommandMenu;

/** A move the player chose on a command menu: where to is the chosen entry. */
public final class MoveCommand {
    public final int destination;

    public MoveCommand(CommandMenu menu) {
        destination = menu.getSelected();
    }
}
