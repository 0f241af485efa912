package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

/**
 * A list that scrolls by dragging on a layout part: it knows the rows' height from the layout,
 * how far it is scrolled, and which row a tap (a touch let go where it began) selected.
 */
public class ListScroller {
    /** How far, in pixels, a touch may move and still count as a tap. */
    private static final int TAP_SLOP = 12;

    private String layout;
    private String hitPart;
    private String barPart;
    private int[] viewport = new int[4];
    private int[] first = new int[4];
    private int itemHeight = 1;
    private int rows = 1;
    private int count;
    private int offset;
    private int downY = -1;
    private int lastY;
    private boolean moved;
    private boolean selected;
    private int selectedIndex;
    private int tapCount;

    /** Reads the list's parts from the layout at its current frame. */
    public void setup(String layoutDat, String hitPart, String viewportPart, String singleSizePart, String barPart,
            String holderPart, String barHitPart) {
        this.layout = layoutDat;
        this.hitPart = hitPart;
        this.barPart = barPart;
        viewport = NativeUImanager.getPartsPosition(layoutDat, viewportPart);
        first = NativeUImanager.getPartsPosition(layoutDat, singleSizePart);
        itemHeight = Math.max(1, first[3] - first[1]);
        offset = 0;
        downY = -1;
    }

    /** How many rows show; the mode says when a tap selects (TouchEvent.TOUCH_UP: on release). */
    public void setVisibleRows(int visibleRows, int touchMode) {
        rows = visibleRows;
    }

    /** Takes this frame's touches on the list: drags scroll it, a tap selects a row. */
    public void handleInput(int itemCount) {
        setCount(itemCount);
        selected = false;
        if (layout == null) {
            // Not set up yet: the screen waits for its list.
            return;
        }
        int touches = NativeUImanager.getTouchCount(layout);
        for (int i = 0; i < touches; i += 2) {
            if (!NativeUImanager.touchEvents[i].equals(hitPart)) {
                continue;
            }
            String action = NativeUImanager.touchEvents[i + 1];
            int y = NativeUImanager.touchPositions[i + 1];
            ISFramework.consumeTouch(i);
            if (action.equals("DOWN")) {
                downY = y;
                lastY = y;
                moved = false;
            } else if (action.equals("MOVE") && downY >= 0) {
                moved |= Math.abs(y - downY) > TAP_SLOP;
                setScrollOffset(offset + lastY - y);
                lastY = y;
            } else if (action.equals("UP") && downY >= 0) {
                int index = (y - viewport[1] + offset) / itemHeight;
                if (!moved && index >= 0 && index < count) {
                    tapCount = index == selectedIndex && tapCount > 0 ? tapCount + 1 : 1;
                    selected = true;
                    selectedIndex = index;
                }
                downY = -1;
            }
        }
    }

    /** Where the list's first row stands, {x, y} from the top left of the list's area. */
    public int[] getOrigin() {
        return new int[]{first[0] - viewport[0], first[1] - viewport[1]};
    }

    /** How many times running the selected row was tapped: 2 for a double tap. */
    public int getTapCount() {
        return tapCount;
    }

    /** Forgets the selection. */
    public void reset() {
        selected = false;
        tapCount = 0;
        downY = -1;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The list's area as a clip rectangle: {x, y from the bottom, width, height}. */
    public int[] getViewport() {
        return new int[]{viewport[0], DrawHelper.getScreenHeight() - viewport[3], viewport[2] - viewport[0],
                viewport[3] - viewport[1]};
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getScrollOffset() {
        return offset;
    }

    /** Scrolls to px, kept between the top and the last full page. */
    public void setScrollOffset(int px) {
        offset = Math.max(0, Math.min(px, maxOffset()));
        if (layout != null && count > rows) {
            int[] area = NativeUImanager.getPartsPosition(layout, hitPart);
            int travel = (area[3] - area[1]) * 320 / DrawHelper.getScreenHeight();
            NativeUImanager.changePosition(layout, barPart, 0, travel * offset / (count * itemHeight));
        }
    }

    /** The first row that shows. */
    public int getFirstIndex() {
        return offset / itemHeight;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int itemCount) {
        count = itemCount;
        if (offset > maxOffset()) {
            setScrollOffset(offset);
        }
    }

    /** True when scrolled to the last page. */
    public boolean isAtEnd() {
        return offset >= maxOffset();
    }

    private int maxOffset() {
        return Math.max(0, (count - rows) * itemHeight);
    }
}
