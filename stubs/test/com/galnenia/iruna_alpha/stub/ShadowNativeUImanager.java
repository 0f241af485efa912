/*
 * Stand-in for the native SSA layout engine behind NativeUImanager (a Robolectric shadow). Each
 * .dat path is read as a plain layout file of the same path in the assets: lines "frame N" start a
 * frame, lines "name left top right bottom [AARRGGBB [word]]" give a part in the 480x320 layout
 * space (parts before the first frame line are in every frame). A part with a colour is drawn as one
 * solid rectangle, with its word if it has one; parts whose names hold "hit" are the touch areas,
 * tested where the frame was last drawn.
 */
package com.galnenia.iruna_alpha.stub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(NativeUImanager.class)
public class ShadowNativeUImanager {
    private static final String[] ACTIONS = {"DOWN", "UP", "MOVE"};

    static final class Part {
        String name;
        int[] rect;
        int color;
        String word;
        float scaleX = 1, scaleY = 1;
        int moveX, moveY;
    }

    static final class Layout {
        final List<List<Part>> frames = new ArrayList<>();
        int frame;
        int x, y;
        /** Where each frame was last drawn, {x, y}: touches are tested there. */
        final Map<Integer, int[]> drawnAt = new HashMap<>();

        int[] drawn() {
            return drawnAt.getOrDefault(frame, new int[]{x, y});
        }
    }

    private static final Map<String, Layout> layouts = new HashMap<>();
    /** The layouts drawn in the last frame, in order: the last is on top. */
    private static final List<String> drawOrder = new ArrayList<>();
    private static final List<String> drawing = new ArrayList<>();
    private static final List<int[]> pending = new ArrayList<>();
    private static final List<int[]> current = new ArrayList<>();
    private static List<int[]> lastHits = new ArrayList<>();

    @Resetter
    public static void reset() {
        layouts.clear();
        drawOrder.clear();
        drawing.clear();
        pending.clear();
        current.clear();
        lastHits = new ArrayList<>();
    }

    @Implementation
    protected static void loadSsaFileB(Context context, String layoutDat, String partsDat, float scale) {
        Layout layout = new Layout();
        List<Part> common = new ArrayList<>();
        List<Part> into = common;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open(layoutDat.substring(1)), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 7);
                if (f[0].isEmpty() || f[0].startsWith("#")) {
                    continue;
                }
                if (f[0].equals("frame")) {
                    int n = Integer.parseInt(f[1]);
                    while (layout.frames.size() <= n) {
                        layout.frames.add(new ArrayList<>(common));
                    }
                    into = layout.frames.get(n);
                    continue;
                }
                Part part = new Part();
                part.name = f[0];
                part.rect = new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                        Integer.parseInt(f[3]), Integer.parseInt(f[4])};
                part.color = f.length > 5 ? (int) Long.parseLong(f[5], 16) : 0;
                part.word = f.length > 6 ? f[6] : null;
                into.add(part);
            }
        } catch (IOException e) {
            throw new IllegalStateException("no layout " + layoutDat, e);
        }
        if (layout.frames.isEmpty()) {
            layout.frames.add(common);
        }
        layouts.put(layoutDat, layout);
    }

    @Implementation
    protected static void AddBmpFile(Context context, String layoutDat, String bitmapDat) {
    }

    @Implementation
    protected static void deleteSsaFile(String layoutDat) {
        layouts.remove(layoutDat);
    }

    @Implementation
    protected static void gotoFrame(String layoutDat, int frame) {
        layout(layoutDat).frame = frame;
    }

    @Implementation
    protected static void addAnimTime(String layoutDat, int ms) {
    }

    @Implementation
    protected static void setPosition(String layoutDat, int x, int y) {
        Layout layout = layout(layoutDat);
        layout.x = x;
        layout.y = y;
    }

    @Implementation
    protected static void changeScale(String layoutDat, String partName, float scaleX, float scaleY) {
        for (Part part : parts(layoutDat, partName)) {
            part.scaleX = scaleX;
            part.scaleY = scaleY;
        }
    }

    @Implementation
    protected static void changePosition(String layoutDat, String partName, int x, int y) {
        for (Part part : parts(layoutDat, partName)) {
            part.moveX = x;
            part.moveY = y;
        }
    }

    @Implementation
    protected static int[] getPartsPosition(String layoutDat, String partName) {
        Layout layout = layout(layoutDat);
        for (Part part : layout.frames.get(layout.frame)) {
            if (part.name.equals(partName)) {
                return screenRect(layout, part);
            }
        }
        return new int[4];
    }

    @Implementation
    protected static void drawSsaOne(String layoutDat) {
        Layout layout = layout(layoutDat);
        drawing.remove(layoutDat);
        drawing.add(layoutDat);
        layout.drawnAt.put(layout.frame, new int[]{layout.x, layout.y});
        Canvas canvas = DrawHelper.getCanvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Part part : layout.frames.get(layout.frame)) {
            if (part.color == 0) {
                continue;
            }
            int[] r = screenRect(layout, part);
            paint.setColor(part.color);
            canvas.drawRect(r[0], r[1], r[2], r[3], paint);
            if (part.word != null) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize((r[3] - r[1]) / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(part.word, (r[0] + r[2]) / 2f,
                        (r[1] + r[3]) / 2f - (paint.ascent() + paint.descent()) / 2, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    @Implementation
    protected static int getTouchCount(String layoutDat) {
        Layout layout = layout(layoutDat);
        List<String> names = new ArrayList<>();
        List<Integer> coords = new ArrayList<>();
        lastHits = new ArrayList<>();
        for (int[] touch : current) {
            if (touch[3] != 0) {
                continue;
            }
            for (Part part : layout.frames.get(layout.frame)) {
                int[] r = screenRect(layout.drawn(), part);
                if (part.name.contains("hit") && touch[1] >= r[0] && touch[1] < r[2]
                        && touch[2] >= r[1] && touch[2] < r[3]) {
                    names.add(part.name);
                    names.add(ACTIONS[touch[0]]);
                    coords.add(touch[1]);
                    coords.add(touch[2]);
                    lastHits.add(touch);
                }
            }
        }
        NativeUImanager.touchEvents = names.toArray(new String[0]);
        NativeUImanager.touchPositions = new int[coords.size()];
        for (int i = 0; i < coords.size(); i++) {
            NativeUImanager.touchPositions[i] = coords.get(i);
        }
        return names.size();
    }

    @Implementation
    protected static synchronized void addTouch(int action, int x, int y) {
        pending.add(new int[]{action, x, y, 0});
    }

    @Implementation
    protected static synchronized void nextFrame() {
        drawOrder.clear();
        drawOrder.addAll(drawing);
        drawing.clear();
        current.clear();
        current.addAll(pending);
        pending.clear();
    }

    @Implementation
    protected static void releaseTouch(int pairIndex) {
        lastHits.get(pairIndex / 2)[3] = 1;
    }

    @Implementation
    protected static void releaseTouchAt(int x, int y) {
        for (int[] touch : current) {
            if (touch[1] == x && touch[2] == y) {
                touch[3] = 1;
            }
        }
    }

    /**
     * The centre, in screen pixels, of the named part in a loaded layout's current frame, or null;
     * of the topmost such layout when several have it.
     */
    public static int[] findPart(String partName) {
        List<String> order = new ArrayList<>(layouts.keySet());
        order.removeAll(drawOrder);
        for (int k = 0; k < drawOrder.size(); k++) {
            if (layouts.containsKey(drawOrder.get(k))) {
                order.add(0, drawOrder.get(k));
            }
        }
        for (String dat : order) {
            for (Part part : parts(dat, partName)) {
                int[] r = screenRect(layouts.get(dat).drawn(), part);
                return new int[]{(r[0] + r[2]) / 2, (r[1] + r[3]) / 2};
            }
        }
        return null;
    }

    private static Layout layout(String layoutDat) {
        Layout layout = layouts.get(layoutDat);
        if (layout == null) {
            throw new IllegalStateException("layout not loaded: " + layoutDat);
        }
        return layout;
    }

    private static List<Part> parts(String layoutDat, String partName) {
        Layout layout = layout(layoutDat);
        List<Part> found = new ArrayList<>();
        for (Part part : layout.frames.get(layout.frame)) {
            if (part.name.equals(partName)) {
                found.add(part);
            }
        }
        return found;
    }

    private static int[] screenRect(Layout layout, Part part) {
        return screenRect(new int[]{layout.x, layout.y}, part);
    }

    private static int[] screenRect(int[] at, Part part) {
        float sx = DrawHelper.getScreenWidth() / 480f;
        float sy = DrawHelper.getScreenHeight() / 320f;
        float left = at[0] + part.rect[0] + part.moveX;
        float top = at[1] + part.rect[1] + part.moveY;
        float width = (part.rect[2] - part.rect[0]) * part.scaleX;
        float height = (part.rect[3] - part.rect[1]) * part.scaleY;
        return new int[]{Math.round(left * sx), Math.round(top * sy),
                Math.round((left + width) * sx), Math.round((top + height) * sy)};
    }
}
