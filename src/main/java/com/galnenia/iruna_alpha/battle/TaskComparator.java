package com.galnenia.iruna_alpha.battle;

import java.util.Comparator;

/** Orders status tasks by their code, so a pool lists each kind of status in one order. */
public final class TaskComparator implements Comparator<Task> {
    public TaskComparator(ActionNotifier owner) {
    }

    @Override
    public int compare(Task a, Task b) {
        return Integer.compare(a.getCode(), b.getCode());
    }
}
