package com.galnenia.iruna_alpha;

import com.galnenia.iruna_alpha.display.MessageManager;

import java.util.ArrayList;

/** Actions the player ordered, carried out in turn; each is announced by its label. */
public final class ActionQueue {
    private static final ActionQueue instance = new ActionQueue();

    private final ArrayList<Object> actions = new ArrayList<Object>();

    public static ActionQueue getInstance() {
        return instance;
    }

    public void enqueue(Object action, String label) {
        actions.add(action);
        MessageManager.getInstance().addMessage(8, 0, label);
    }

    public ArrayList<Object> getActions() {
        return actions;
    }
}
