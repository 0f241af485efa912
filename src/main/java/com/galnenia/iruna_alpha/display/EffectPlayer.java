package com.galnenia.iruna_alpha.display;

import com.galnenia.iruna_alpha.geometry.EffectType;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import java.util.ArrayList;

/**
 * Floating numbers and words over units: damage, recovery, MISS, experience. Each shows after its
 * delay and stays up for a second. Style 1 is the player's own, 2 another's, 15 a bystander's.
 */
public final class EffectPlayer {
    private static final int SHOW_MS = 1000;

    /** A popup: where, what, its colour and style, and its time (negative while waiting for its delay). */
    public static final class Popup {
        public final EffectType position;
        public final String text;
        public final int color;
        public final byte style;
        int time;

        Popup(EffectType position, String text, int color, byte style, int delayMs) {
            this.position = position;
            this.text = text;
            this.color = color;
            this.style = style;
            this.time = -delayMs;
        }
    }

    private static final ArrayList<Popup> popups = new ArrayList<Popup>();

    private EffectPlayer() {
    }

    public static void showNumber(EffectType position, int color, int value, int delayMs, byte style) {
        popups.add(new Popup(position, Integer.toString(value), color, style, delayMs));
    }

    /** As showNumber; split marks one hit of several that add up to one amount. */
    public static void showNumber(EffectType position, int color, int value, int delayMs, byte style, boolean split) {
        showNumber(position, color, value, delayMs, style);
    }

    public static void showText(EffectType position, int color, String text, byte style) {
        popups.add(new Popup(position, text, color, style, 0));
    }

    public static void showExp(EffectType position, int color, int exp) {
        popups.add(new Popup(position, "EXP " + exp, color, (byte) 1, 0));
    }

    /** The popups waiting or up, oldest first. */
    public static ArrayList<Popup> getPopups() {
        return popups;
    }

    /** Ages the popups by ms and drops those whose time is over. */
    public static void update(int ms) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            if ((popups.get(i).time += ms) > SHOW_MS) {
                popups.remove(i);
            }
        }
    }

    /** Draws the popups that are up, one above the other in the middle of the screen. */
    public static void draw() {
        int y = DrawHelper.getScreenHeight() / 3;
        DrawHelper.setFontSize(28);
        for (Popup popup : popups) {
            if (popup.time >= 0) {
                DrawHelper.setColor(popup.color);
                DrawHelper.drawCenterAt(popup.text, DrawHelper.getScreenWidth() / 2, y);
                y -= 32;
            }
        }
    }
}
