package com.galnenia.iruna_alpha.graphics;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/** A filled rectangle drawn at once, shaded from its top corners' colour to its bottom corners'. */
public class Panel {
    private int x;
    private int y;
    private int width;
    private int height;
    private final int[] colors = {-1, -1, -1, -1};
    /** The frame's top and bottom colours; 0 draws no frame. */
    private final int[] frameColors = {0, 0};

    public Panel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The four corners' ARGB colours: top left, top right, bottom left, bottom right. */
    public void setColors(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        colors[0] = topLeft;
        colors[1] = topRight;
        colors[2] = bottomLeft;
        colors[3] = bottomRight;
    }

    public void setColorTopLeft(int a, int r, int g, int b) {
        colors[0] = Color.argb(a, r, g, b);
    }

    public void setColorTopRight(int a, int r, int g, int b) {
        colors[1] = Color.argb(a, r, g, b);
    }

    public void setColorBottomLeft(int a, int r, int g, int b) {
        colors[2] = Color.argb(a, r, g, b);
    }

    public void setColorBottomRight(int a, int r, int g, int b) {
        colors[3] = Color.argb(a, r, g, b);
    }

    /** A cursor style: the inside shaded from inner to inner fade, and a frame shaded likewise. */
    public void setInnerColor(int a, int r, int g, int b) {
        colors[0] = Color.argb(a, r, g, b);
        colors[1] = colors[0];
    }

    public void setInnerFadeColor(int a, int r, int g, int b) {
        colors[2] = Color.argb(a, r, g, b);
        colors[3] = colors[2];
    }

    public void setFrameColor(int a, int r, int g, int b) {
        frameColors[0] = Color.argb(a, r, g, b);
    }

    public void setFrameFadeColor(int a, int r, int g, int b) {
        frameColors[1] = Color.argb(a, r, g, b);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw() {
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(x, y, x, y + height, colors[0], colors[2], Shader.TileMode.CLAMP));
        DrawHelper.getCanvas().drawRect(x, y, x + width, y + height, paint);
        if (frameColors[0] != 0) {
            paint.setShader(new LinearGradient(x, y, x, y + height, frameColors[0], frameColors[1], Shader.TileMode.CLAMP));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            DrawHelper.getCanvas().drawRect(x, y, x + width, y + height, paint);
        }
    }
}
