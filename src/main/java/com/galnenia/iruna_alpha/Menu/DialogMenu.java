package com.galnenia.iruna_alpha.Menu;

import com.belrafen.irunaq.R;
import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.screen.ScreenManager;

/**
 * A modal dialog: a message with one button, a choice of two, or a number to pick between a
 * minimum and a maximum. The first DOWN on a button selects it (touchState 1), a second DOWN on
 * it decides (touchState 4); getSelectedIndex then names it, 0 for the first.
 */
public class DialogMenu {
    private static final String LAYOUT = "/ui/dialog.dat";
    private static final int FRAME_MESSAGE = 0;
    private static final int FRAME_CHOICE = 1;
    private static final int FRAME_NUMBER = 2;

    protected int selectedIndex;
    protected int touchState;

    private boolean open;
    private int frame;
    private String[] lines = new String[0];
    private String[] buttons = new String[0];
    private int value;
    private int min;
    private int max;

    /** Loads the layout that every dialog shares. */
    public static void loadResources() {
        NativeUImanager.loadSsaFileB(AppContext.context, LAYOUT, "/ui/parts01.dat", 2.0F);
    }

    protected void initBase() {
        open = false;
        selectedIndex = 0;
        touchState = 0;
    }

    /** Closes the dialog and forgets its choice. */
    public void reset() {
        initBase();
    }

    public void showMessage(String[] lines, String okLabel) {
        show(FRAME_MESSAGE, lines, new String[]{okLabel});
    }

    public void showConfirm(String[] lines, String yesLabel, String noLabel) {
        show(FRAME_CHOICE, lines, new String[]{yesLabel, noLabel});
    }

    /** A number from min to max, starting at min; button 0 takes it, button 1 cancels. */
    public void openNumberInput(String title, String line1, String line2, int min, int max) {
        this.min = min;
        this.max = max;
        value = min;
        show(FRAME_NUMBER, new String[]{title, line1, line2}, new String[]{ISFramework.getString(R.string.ok),
                ISFramework.getString(R.string.back)});
    }

    private void show(int frame, String[] lines, String[] buttons) {
        // A dialog ends any fade of the screen, so that it shows.
        ScreenManager.resetFade();
        initBase();
        this.frame = frame;
        this.lines = lines;
        this.buttons = buttons;
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isDecided() {
        return touchState == 4;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getValue() {
        return value;
    }

    public void update() {
    }

    public void handleInput() {
        updateBase();
    }

    /** Takes this frame's touches on the open dialog. */
    protected void updateBase() {
        if (!open || isDecided()) {
            return;
        }
        NativeUImanager.gotoFrame(LAYOUT, frame);
        int count = NativeUImanager.getTouchCount(LAYOUT);
        for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEvents[i];
            if (!NativeUImanager.touchEvents[i + 1].equals("DOWN")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            if (part.equals("down_hit") && value > min) {
                value--;
            } else if (part.equals("up_hit") && value < max) {
                value++;
            }
            for (int b = 0; b < buttons.length; b++) {
                if (part.equals("button_hit" + b)) {
                    touchState = selectedIndex == b && touchState == 1 ? 4 : 1;
                    selectedIndex = b;
                }
            }
        }
        if (isDecided()) {
            open = false;
        }
    }

    public void draw() {
        drawBase();
    }

    protected void drawBase() {
        if (!open) {
            return;
        }
        NativeUImanager.gotoFrame(LAYOUT, frame);
        NativeUImanager.drawSsaOne(LAYOUT);
        DrawHelper.setColor(-1);
        for (int i = 0; i < lines.length; i++) {
            DrawHelper.applyFontSize(LAYOUT, "line" + i);
            DrawHelper.drawCenter(lines[i], LAYOUT, "line" + i);
        }
        if (frame == FRAME_NUMBER) {
            DrawHelper.applyFontSize(LAYOUT, "value");
            DrawHelper.drawCenter(String.valueOf(value), LAYOUT, "value");
        }
        for (int b = 0; b < buttons.length; b++) {
            // The selected button's label is yellow until a second tap decides it.
            DrawHelper.setColor(touchState == 1 && selectedIndex == b ? 0xFFFFE040 : -1);
            DrawHelper.applyFontSize(LAYOUT, "button_text" + b);
            DrawHelper.drawCenter(buttons[b], LAYOUT, "button_text" + b);
        }
    }

    public void unload() {
        disposeBase();
    }

    protected void disposeBase() {
        initBase();
        NativeUImanager.deleteSsaFile(LAYOUT);
    }
}
