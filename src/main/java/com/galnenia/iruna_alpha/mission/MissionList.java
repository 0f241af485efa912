/*
 * Appends each added mission to a public list, keeping call order and any duplicates.
 */
package com.galnenia.iruna_alpha.mission;

import java.util.ArrayList;

/** The player's missions. */
public class MissionList {
    public final ArrayList<Renderer> missions = new ArrayList<Renderer>();

    public void addMission(Renderer mission) {
        missions.add(mission);
    }
}
