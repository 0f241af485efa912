package com.galnenia.iruna_alpha.wait;

import android.graphics.Paint;

import com.galnenia.iruna_alpha.graphics.DrawHelper;

/** A spinning mark that tells the player the game waits for the server; show puts it up for a while. */
public final class WaitIndicator {
    private static final int SHOW_MS = 3000;
    private static int shownFor = SHOW_MS;

    private WaitIndicator() {
    }

    public static void show(int kind) {
        shownFor = 0;
    }

    /** Draws the mark while it is up, turning with time. */
    public static void draw(int ms) {
        if (shownFor >= SHOW_MS) {
            return;
        }
        shownFor += ms;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        float x = DrawHelper.getScreenWidth() - 40;
        float y = DrawHelper.getScreenHeight() - 40;
        DrawHelper.getCanvas().drawArc(x - 20, y - 20, x + 20, y + 20, shownFor % 360, 270, false, paint);
    }
}
