package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.scene.SceneState;

/** The scene an island entry ends in; the game's scenes are SceneState's, scene 0 the island field. */
public final class IslandScene {
    private IslandScene() {
    }

    public static void changeScene(int next) {
        SceneState.change(next);
    }
}
