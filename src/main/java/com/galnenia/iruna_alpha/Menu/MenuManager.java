package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.island.IslandLoginSelectMenu;
import com.galnenia.iruna_alpha.island_stall.IslandStallMenu;
import com.galnenia.iruna_alpha.island_stall.StallController;
import com.galnenia.iruna_alpha.manager.IslandSlotManager;
import com.galnenia.iruna_alpha.petfeed.PetMenu;

/**
 * Holds the open menu screen and runs it each frame. A menu opens when currentMenu names another
 * id than the open one, whether set here or by a screen.
 */
public final class MenuManager {
    /** The start menu: one button for each screen that no other screen opens. */
    public static final int MAIN_MENU = 4;
    /** The full list of the effects on the player. */
    public static final int EFFECT_LIST = 16;
    /** The group menu: search, join and make chat groups, and talk in one. */
    public static final int GROUP_MENU = 11;
    /** The island login selection: step between island slots and enter one. */
    public static final int ISLAND_LOGIN = 12;
    /** The player's own island stall. */
    public static final int STALL_OWNER = 13;
    /** The stall of the island's owner, as a visitor. */
    public static final int STALL_VISITOR = 14;
    /** The pet menu, which opens the pet food and pet union screens. */
    public static final int PET_MENU = 15;

    /** The effects on the player: a HUD over every screen, and the full list of menu EFFECT_LIST. */
    private static final ItemListMenu effects = new ItemListMenu();

    public static int currentMenu;
    private static int openMenu = -1;
    private static MenuScreen screen;

    private MenuManager() {
    }

    /** Opens the menu anew, as when the Activity starts: a screen left from before is closed. */
    public static void start(int menuId) {
        if (screen != null) {
            screen.unload();
            screen.release();
            screen.onExit();
        }
        screen = null;
        openMenu = -1;
        currentMenu = menuId;
    }

    public static void changeMenu(int menuId) {
        currentMenu = menuId;
    }

    /** Closes the open menu. */
    public static void closeMenu() {
        currentMenu = 0;
    }

    /** The open screen, or null. */
    public static MenuScreen getScreen() {
        return screen;
    }

    /** One frame of the open menu, after opening the one that currentMenu names. */
    public static void run() {
        if (openMenu == -1) {
            // The first frame after start: the screen has its size now.
            effects.loadResources();
        }
        if (currentMenu != openMenu) {
            if (screen != null) {
                screen.unload();
                screen.release();
                screen.onExit();
            }
            openMenu = currentMenu;
            screen = create(currentMenu);
            if (screen != null) {
                screen.init();
            }
        }
        effects.refreshItems();
        if (screen != null) {
            screen.update();
            screen.handleInput();
            screen.draw();
        }
        if (currentMenu != EFFECT_LIST) {
            applyEffectsFont();
            effects.draw(false);
        }
    }

    /** The effect list's text has its own size, whatever the screen under it set. */
    private static void applyEffectsFont() {
        DrawHelper.applyFontSize("/ui/menusub.dat", "effect_str0");
    }

    private static MenuScreen create(int menuId) {
        switch (menuId) {
            case MAIN_MENU:
                return new MainMenu();
            case GROUP_MENU:
                return new GroupMenuScene();
            case ISLAND_LOGIN:
                // 1 on the player's own island, which gives the owner's buttons; 2 on another's.
                NativeConnection.setIslandFlag(NativeConnection.GetIslandOwnerUUID() == ItemSender.getInstance().getId() ? 1 : 2);
                // The screen opens on the slots as the server lists them.
                IslandSlotManager.getInstance().update();
                return new IslandLoginSelectMenu();
            case STALL_OWNER:
                StallController.getInstance().openOwn();
                return new IslandStallMenu(0);
            case STALL_VISITOR:
                StallController.getInstance().visit(NativeConnection.GetIslandOwnerUUID());
                return new IslandStallMenu(1);
            case PET_MENU:
                return new PetMenu();
            case EFFECT_LIST:
                return new MenuScreen() {
                    @Override
                    public void handleInput() {
                        effects.handleTouch();
                    }

                    @Override
                    public void draw() {
                        applyEffectsFont();
                        effects.draw(true);
                    }
                };
            default:
                return null;
        }
    }
}
