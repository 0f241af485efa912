/*
 * Holds one mission's fixed details, set once by the constructor, plus two growing lists of reward
 * items and requirements that the add methods fill.
 */
package com.galnenia.iruna_alpha.mission;

import java.util.ArrayList;

/** One mission: its title, the NPC who gives it, its text, rewards and the items it asks for. */
public class Renderer {
    public final int id;
    public final String title;
    public final String npc;
    public final String description;
    public final short[] rewards;
    /**
     * Each entry is {String name, Integer item id, Short count}, boxed by autoboxing in
     * addRewardItem.
     */
    public final ArrayList<Object[]> rewardItems = new ArrayList<Object[]>();
    /**
     * Each entry is {String name, Short required, Short current}.
     */
    public final ArrayList<Object[]> requirements = new ArrayList<Object[]>();

    public Renderer(int id, String title, String npc, String description, short[] rewards) {
        this.id = id;
        this.title = title;
        this.npc = npc;
        this.description = description;
        this.rewards = rewards;
    }

    public void addRewardItem(String name, int itemId, short count) {
        rewardItems.add(new Object[]{name, itemId, count});
    }

    public void addRequirement(String name, short required, short current) {
        requirements.add(new Object[]{name, required, current});
    }
}
