package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

/**
 * The owner's island settings: who may visit (0 everyone, 1 friends, 2 no one). Its OK sends the
 * setting; the panel is busy until the server answers, then getResult is 1 when it was saved and 2
 * when it failed, 0 before.
 */
public class IslandSelectPanel {
    private static final String LAYOUT = "/ui/island/island_select_panel.dat";
    private static final String[] LABELS = {"0", "1", "2"};
    private int setting;
    private int result;
    private boolean saving;

    public void init() {
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
        setting = NativeConnection.islandGetSetting();
        result = 0;
        saving = false;
    }

    public int getResult() {
        if (saving) {
            int state = NativeConnection.getislandState();
            if (state != 1) {
                saving = false;
                result = state == 0 ? 1 : 2;
            }
        }
        return result;
    }

    /** True while the saved setting waits for the server's answer. */
    public boolean isBusy() {
        return saving;
    }

    public void handleInput() {
        int count = NativeUImanager.getTouchCount(LAYOUT);
        for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEvents[i];
            if (saving || !NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            if (part.equals("setting_hit")) {
                setting = (setting + 1) % LABELS.length;
            } else if (part.equals("ok_hit")) {
                NativeConnection.islandSaveSetting(new short[]{(short) setting}, "", "");
                saving = true;
            }
        }
    }

    public void draw() {
        NativeUImanager.drawSsaOne(LAYOUT);
        DrawHelper.setColor(-1);
        DrawHelper.applyFontSize(LAYOUT, "setting_str");
        DrawHelper.drawCenter(LABELS[setting], LAYOUT, "setting_str");
    }
}
