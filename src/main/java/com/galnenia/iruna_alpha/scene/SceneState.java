package com.galnenia.iruna_alpha.scene;

import com.galnenia.iruna_alpha.Menu.MenuManager;

/** The scene the game shows; scene 0 is the field, which the start menu stands for here. */
public final class SceneState {
    private SceneState() {
    }

    public static void change(int scene) {
        if (scene == 0) {
            MenuManager.changeMenu(MenuManager.MAIN_MENU);
        }
    }
}
