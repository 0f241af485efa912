package com.galnenia.iruna_alpha.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the 2D layer of a frame: text, panels and layout parts go onto one overlay Bitmap the size
 * of the screen, which is uploaded to GL once a frame. Colours are packed ARGB.
 */
public final class DrawHelper {
    private static GL10 gl;
    private static Bitmap overlay;
    private static Canvas canvas;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static int texture = -1;
    private static FloatBuffer quad;
    /** A text of digits, spaces and slashes: a number, padded or drawn over another's padding. */
    private static final Pattern FIGURES = Pattern.compile("[0-9 /]+");

    private DrawHelper() {
    }

    /** Sets the screen size; called when the GL surface changes. */
    public static void setScreenSize(int width, int height) {
        overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(overlay);
        float[] xyuv = {0, 0, 0, 1, width, 0, 1, 1, 0, height, 0, 0, width, height, 1, 0};
        quad = ByteBuffer.allocateDirect(xyuv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(xyuv).position(0);
    }

    /** Starts a frame drawn with gl: the overlay is cleared, the text white and 12 layout units high. */
    public static void beginFrame(GL10 frameGl) {
        gl = frameGl;
        clearClip();
        clearScreen();
        paint.setColor(Color.WHITE);
        paint.setTextSize(overlay.getHeight() * 12 / 320f);
    }

    /** Ends the frame: the overlay is uploaded to GL and drawn over the screen. */
    public static void endFrame() {
        if (texture < 0) {
            int[] names = new int[1];
            gl.glGenTextures(1, names, 0);
            texture = names[0];
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(overlay.getByteCount());
        overlay.copyPixelsToBuffer(pixels);
        pixels.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, overlay.getWidth(), overlay.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, overlay.getWidth(), 0, overlay.getHeight(), -1, 1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        quad.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 16, quad);
        quad.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, quad);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public static GL10 getGl() {
        return gl;
    }

    /** What the screen shows of the 2D layer. */
    public static Bitmap getOverlay() {
        return overlay;
    }

    public static int getScreenWidth() {
        return overlay.getWidth();
    }

    public static int getScreenHeight() {
        return overlay.getHeight();
    }

    /** Starts drawing the menus over the field: no clip, white text. */
    public static void beginUiDraw() {
        clearClip();
        paint.setColor(Color.WHITE);
    }

    public static void clearScreen() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    public static void setColor(int argb) {
        paint.setColor(argb);
    }

    public static void setFontSize(int px) {
        paint.setTextSize(px);
    }

    /** Sets the font size to the part's height and returns it. */
    public static int applyFontSize(String layoutDat, String partName) {
        int[] rect = NativeUImanager.getPartsPosition(layoutDat, partName);
        setFontSize(rect[3] - rect[1]);
        return rect[3] - rect[1];
    }

    public static float measureText(String text) {
        return paint.measureText(figures(text));
    }

    /**
     * A number padded with spaces, or a count drawn over the padding of another ("%2d" then
     * "  /%2d"), lines up as in a fixed-width font: its spaces are drawn a digit wide.
     */
    private static String figures(String text) {
        return FIGURES.matcher(text).matches() ? text.replace(' ', '\u2007') : text;
    }

    /** Clips drawing to a GL scissor rectangle {x, y from the bottom, width, height}. */
    public static void setClip(int[] rect) {
        canvas.restoreToCount(1);
        canvas.save();
        int top = overlay.getHeight() - rect[1] - rect[3];
        canvas.clipRect(rect[0], top, rect[0] + rect[2], top + rect[3]);
    }

    public static void clearClip() {
        canvas.restoreToCount(1);
    }

    /** The overlay's canvas, clipped as setClip says: the layout engine draws its parts on it. */
    public static Canvas getCanvas() {
        return canvas;
    }

    /** Text with its top left at x, y. */
    public static void drawText(String text, int x, int y) {
        canvas.drawText(figures(text), x, y - paint.ascent(), paint);
    }

    /** Text centred on x, with its top at y. */
    public static void drawCenterAt(String text, int x, int y) {
        drawText(text, x - (int) (measureText(text) / 2), y);
    }

    /** Text ending at x, with its top at y. */
    public static void drawRightAt(String text, int x, int y) {
        drawText(text, x - (int) measureText(text), y);
    }

    /** Text centred in the part's rectangle. */
    public static void drawCenter(String text, String layoutDat, String partName) {
        int[] rect = NativeUImanager.getPartsPosition(layoutDat, partName);
        drawCenterAt(text, (rect[0] + rect[2]) / 2, middleTop(rect));
    }

    /** Text at the part's left, centred in its height. */
    public static void drawLeft(String text, String layoutDat, String partName) {
        int[] rect = NativeUImanager.getPartsPosition(layoutDat, partName);
        drawText(text, rect[0], middleTop(rect));
    }

    /** Text ending at the part's right, centred in its height. */
    public static void drawRight(String text, String layoutDat, String partName) {
        int[] rect = NativeUImanager.getPartsPosition(layoutDat, partName);
        drawRightAt(text, rect[2], middleTop(rect));
    }

    private static int middleTop(int[] rect) {
        return (int) ((rect[1] + rect[3]) / 2 - (paint.descent() - paint.ascent()) / 2);
    }
}
