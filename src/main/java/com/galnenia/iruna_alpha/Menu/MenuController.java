package com.galnenia.iruna_alpha.Menu;

/** Tells the open menus that the bag or the skills changed, so they read them again. */
public class MenuController {
    private static final MenuController instance = new MenuController();

    private int itemsVersion;
    private int skillsVersion;

    public static MenuController getInstance() {
        return instance;
    }

    public void refreshItems() {
        itemsVersion++;
    }

    public void refreshSkills() {
        skillsVersion++;
    }

    public int getItemsVersion() {
        return itemsVersion;
    }

    public int getSkillsVersion() {
        return skillsVersion;
    }
}
