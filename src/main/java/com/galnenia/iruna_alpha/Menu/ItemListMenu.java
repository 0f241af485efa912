/*
 * Lays out and draws a scrollable list of the active effects returned by ActionNotifier,
 * optionally topped by a two-line title block for the item that FriendActions reports, using
 * layout parts from /ui/menusub.dat. loadResources must run first, since it measures row geometry
 * from frame 5 of that file, and refreshItems must run before any drawing or touch handling
 * because they all read items. draw, drawList and drawGrayed each walk items from scrollOffset,
 * stack rows downward over at most ten lines, and leave the number of positions they visited in
 * the static drawnCount. handleTouch reads drawnCount to decide whether the list overflows and how
 * far a vertical drag may move scrollOffset.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.GameFlags;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.battle.ItemInfo;
import com.galnenia.iruna_alpha.battle.Task;
import com.galnenia.iruna_alpha.character.CharacterManager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.graphics.Panel;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchInput;
import com.galnenia.iruna_alpha.social.FriendActions;
import com.galnenia.iruna_alpha.util.TouchPoint;
import com.belrafen.irunaq.R;

import java.util.Vector;

public final class ItemListMenu extends MenuScreen {
    /**
     * Index 0 is loaded into the layout file as its parts data, and index 1 is then added to it as
     * a bitmap file.
     */
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Last frame passed to gotoFrame by refreshItems, kept so that the frame is changed only when
     * the entry count changes.
     */
    private int frame;
    /**
     * Top-left corner of the first row, copied from the ew_bg0 part.
     */
    private int[] origin;
    private int rowHeight = 0;
    private int columnWidth = 0;
    /**
     * Vertical distance from the top of one row to the top of the next, taken as the top of ew_bg1
     * minus the top of ew_bg0.
     */
    private int rowSpacing = 0;
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    /**
     * A single panel is reused for every row background, and each row repositions and resizes it
     * before drawing.
     */
    private Panel highlight = null;
    /**
     * Index into items of the first entry drawn; only handleTouch changes it, and loadResources
     * resets it.
     */
    private int scrollOffset = 0;
    /**
     * Only index 1 is used: it holds the y position at which the current drag last scrolled.
     */
    private int[] dragPos;
    /**
     * Pointer index that owns the current drag, or -1 when no drag is active.
     */
    private int dragIndex;
    private Vector items;
    /**
     * Static, so every instance shares it: the number of list positions the last draw pass
     * visited, which handleTouch reads to detect overflow and to clamp scrolling.
     */
    private static int drawnCount = 0;
    /**
     * Without force, draw skips entries other than code 150 whose seconds are at or above this
     * value; drawGrayed draws only entries below it.
     */
    private static int threshold = 0;
    private static boolean enabled = false;

    /**
     * Stores the value only when GameFlags.effectLimitEnabled is 1; otherwise the earlier
     * threshold stays in force.
     */
    public static void setThreshold(int value) {
        if (GameFlags.effectLimitEnabled == 1) {
            threshold = value;
        }

    }

    /**
     * Loads the layout file and reads part rectangles from frame 5 to get the row geometry, then
     * returns to frame 0 so that drawing starts from the base frame.
     */
    public final void loadResources() {
        NativeUImanager.loadSsaFileB(AppContext.context, "/ui/menusub.dat", partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppContext.context, "/ui/menusub.dat", partsFiles[1]);
        NativeUImanager.gotoFrame("/ui/menusub.dat", 5);
        // The returned array is read as left, top, right, bottom: ew_bg0 at (20, 100, 220, 130)
        // gives origin (20, 100), rowHeight 30 and columnWidth 200, and an ew_bg1 top of 134 then
        // gives rowSpacing 34.
        int[] background = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0");
        this.origin = new int[2];
        this.origin[0] = background[0];
        this.origin[1] = background[1];
        this.rowHeight = background[3] - background[1];
        this.columnWidth = background[2] - background[0];
        this.rowSpacing = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg1")[1] - this.origin[1];
        // Text inset inside a row, measured from the row origin; textOffsetX also serves as
        // horizontal padding on both sides whenever a width is computed from text.
        int[] text = NativeUImanager.getPartsPosition("/ui/menusub.dat", "effect_str0");
        this.textOffsetX = text[0] - this.origin[0];
        this.textOffsetY = text[1] - this.origin[1];
        NativeUImanager.gotoFrame("/ui/menusub.dat", 0);
        // Position and size are set per row; giving all four corners the same color makes the fill
        // even.
        this.highlight = new Panel(0, 0, 0, 0);
        this.highlight.setColorTopLeft(230, 40, 27, 27);
        this.highlight.setColorTopRight(230, 40, 27, 27);
        this.highlight.setColorBottomLeft(230, 40, 27, 27);
        this.highlight.setColorBottomRight(230, 40, 27, 27);
        this.scrollOffset = 0;
        // No drag is in progress after loading.
        this.dragPos = new int[]{0, 0};
        this.dragIndex = -1;
    }

    /**
     * With force set, draws the full list with the title block and the overflow row; without
     * force, draws a compact version limited by threshold and by three positions. The outer test
     * reduces to force, or to showEffectList being set while CharacterManager has not loaded.
     */
    public final void draw(boolean force) {
        if ((force || GameFlags.showEffectList != 0) && (force || !CharacterManager.getInstance().isLoaded())) {
            int line = 0;
            // Copies items so that the placeholder insert and the reordering below leave the
            // shared list untouched.
            Vector list = new Vector(this.items);
            Task header = new Task();
            // This placeholder at index 0 stands for the title block, which is drawn only when
            // force is set. The full list shows it above its first entry only.
            header.init();
            if(!force || this.scrollOffset == 0) {
                list.add(0, header);
            }

            // entries of type 150 are moved to the front
            for(int index = 0; index < list.size(); ++index) {
                switch(((Task)list.get(index)).getCode()) {
                    case 150: {
                        Task moved = (Task)list.get(index);
                        list.remove(index);
                        list.add(0, moved);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Reset on each pass; every visited position is counted, including entries skipped by
            // the threshold test.
            drawnCount = 0;

            // Stops at the end of the list or once ten lines are used, and a two-line entry uses
            // two of them.
            for(int index = this.scrollOffset; index < list.size() && 10 > line; ++index) {
                ++drawnCount;
                // In compact mode the pass ends after three positions, and the placeholder and any
                // filtered entries count toward those three.
                if(!force && drawnCount > 3) {
                    return;
                }

                Task entry = (Task)list.get(index);
                int x = this.origin[0];
                int y = this.origin[1] + this.rowSpacing * line;
                int[] namePos = new int[]{this.textOffsetX + x, this.textOffsetY + y};
                int[] valuePos = new int[2];
                // Without force, a header entry draws nothing and takes no line.
                if(entry.isHeader()) {
                    if(force) {
                        // The title block is not an entry of items, so it is not counted.
                        --drawnCount;
                        int headerLines;
                        // The title block appears only when showItemEntry is 1, the item loads,
                        // and its id is above 110000; it then fills two lines, and otherwise none.
                        if(GameFlags.showItemEntry == 1) {
                            int itemId = FriendActions.getInstance().getItemId();
                            FriendActions.getInstance().update();
                            ItemInfo info = NativeConnection.loadItem(itemId);
                            if(info != null) {
                                String title;
                                String name;
                                if(info != null && itemId > 110000) {
                                    title = ISFramework.getString(R.string.ticket_bonus);
                                    name = info.name;
                                } else {
                                    title = "";
                                    name = "";
                                }

                                if(title.length() > 0) {
                                    // The block is as wide as the wider of title and name plus
                                    // padding on both sides, and as tall as two rows.
                                    int width = (int)(DrawHelper.measureText(title) + this.textOffsetX * 2);
                                    int nameWidth = (int)(DrawHelper.measureText(name) + this.textOffsetX * 2);
                                    if(width <= nameWidth) {
                                        width = nameWidth;
                                    }

                                    int height = this.rowHeight + this.rowSpacing;
                                    this.highlight.setPosition(this.origin[0], this.origin[1] + this.rowSpacing * line);
                                    this.highlight.setSize(width, height);
                                    this.highlight.draw();
                                    DrawHelper.setColor(-1);
                                    DrawHelper.drawText(title, this.origin[0] + this.textOffsetX, this.origin[1] + this.textOffsetY + this.rowSpacing * line);
                                    DrawHelper.drawText(name, this.origin[0] + this.textOffsetX, this.origin[1] + this.textOffsetY + (line + 1) * this.rowSpacing);
                                    headerLines = 2;
                                } else {
                                    headerLines = 0;
                                }
                            } else {
                                headerLines = 0;
                            }
                        } else {
                            headerLines = 0;
                        }

                        line += headerLines;
                    }
                } else {
                    // Code 150 entries bypass the threshold filter.
                    if(entry.getCode() != 150) {
                        int time = entry.getSeconds();
                        if(!force && time >= threshold) {
                            continue;
                        }
                    }

                    String valueText = entry.getTimeText();
                    int width;
                    int height;
                    // Range entries take two lines, with the name on the first and the value on
                    // the second, and are as wide as the wider text; other entries take one line
                    // at the fixed column width.
                    if(entry.isRangeE()) {
                        line += 2;
                        width = (int)(DrawHelper.measureText(valueText) + this.textOffsetX * 2);
                        int nameWidth = (int)(DrawHelper.measureText(entry.getDisplayName()) + this.textOffsetX * 2);
                        if(width <= nameWidth) {
                            width = nameWidth;
                        }

                        height = this.rowHeight + this.rowSpacing;
                        valuePos[1] = this.rowSpacing + y + this.textOffsetY;
                    } else {
                        ++line;
                        width = this.columnWidth;
                        height = this.rowHeight;
                        valuePos[1] = this.textOffsetY + y;
                    }

                    // The value is drawn right-aligned against the row's right edge minus the text
                    // padding.
                    valuePos[0] = x + width - this.textOffsetX;
                    this.highlight.setPosition(x, y);
                    this.highlight.setSize(width, height);
                    this.highlight.draw();
                    // Name color: player-owned entries are colored by rank 1, rank 2 or any other
                    // rank; for the rest, code 150 comes first, then base ids below 200, then the
                    // default.
                    if(entry.isPlayerOwned()) {
                        switch(entry.getRank()) {
                            case 1:
                                DrawHelper.setColor(-65536);
                                break;
                            case 2:
                                DrawHelper.setColor(-16776961);
                                break;
                            default:
                                DrawHelper.setColor(-1);
                                break;
                        }
                    } else if(entry.getCode() == 150) {
                        DrawHelper.setColor(-14136);
                    } else if(entry.getBaseId() < 200) {
                        DrawHelper.setColor(-65536);
                    } else {
                        DrawHelper.setColor(-1);
                    }

                    DrawHelper.drawText(entry.getDisplayName(), namePos[0], namePos[1]);
                    // The value gets the code-150 color for code 150 entries and for code 54
                    // entries with base id 27902 under 9 seconds; otherwise finished, player-owned
                    // rank-1 entries get a highlight color and all others the default.
                    if(entry.getCode() != 150 && (entry.getCode() != 54 || entry.getBaseId() != 27902 || entry.getSeconds() >= 9)) {
                        if(entry.isPlayerOwned() && entry.getRank() == 1 && entry.isFinished()) {
                            DrawHelper.setColor(-65536);
                        } else {
                            DrawHelper.setColor(-1);
                        }
                    } else {
                        DrawHelper.setColor(-14136);
                    }

                    DrawHelper.drawRightAt(valueText, valuePos[0], valuePos[1]);
                    // Resets to the default color so that later text is not tinted.
                    DrawHelper.setColor(-1);
                    // bar along the bottom of type 150 entries
                    if(entry.getCode() == 150) {
                        // The integer division runs first: 600 seconds gives 50, then 0.5, so the
                        // bar spans half the row width; 1200 seconds fills it.
                        float ratio = entry.getSeconds() / 12 / 100.0F;
                        // Bar thickness is height / 25 in integer math, so a row less than 25
                        // pixels high gets a zero-height bar.
                        Panel bar = new Panel(x, y + height - 2, (int)(ratio * width), height / 25);
                        bar.setColors(-65536, -65536, -65536, -65536);
                        bar.draw();
                    }
                }
            }

            // row telling how many entries are not shown
            if(force && this.items.size() > drawnCount) {
                // Placed on the line after the last drawn row; for example, 12 items with 7 drawn
                // shows 5 as the remaining count between the two strings.
                int x = this.origin[0];
                int y = this.origin[1] + this.rowSpacing * line;
                int width = this.columnWidth;
                int height = this.rowHeight;
                this.highlight.setPosition(x, y);
                this.highlight.setSize(width, height);
                this.highlight.draw();
                int[] textPos = new int[]{x + this.textOffsetX, y + this.textOffsetY};
                int remaining = this.items.size() - drawnCount;
                String prefix = ISFramework.getString(R.string.buff_view_another);
                DrawHelper.drawText(prefix + remaining + ISFramework.getString(R.string.sendmes_quantity), textPos[0], textPos[1]);
            }

        }
    }

    /**
     * Takes the current effect list and switches the layout to frame count + 1, capped at 10: 3
     * entries select frame 4, and 12 entries select frame 10.
     */
    public final void refreshItems() {
        int frameCount = 10;
        this.items = ActionNotifier.getInstance().getActiveEffects();
        if(this.items.size() + 1 <= 10) {
            frameCount = this.items.size() + 1;
        }

        // Skips gotoFrame when the frame is unchanged.
        if(this.frame != frameCount) {
            this.frame = frameCount;
            NativeUImanager.gotoFrame("/ui/menusub.dat", this.frame);
        }

    }

    /**
     * Draws the full list with no placeholder, no reordering and no threshold filter; the title
     * block, when shown, stays fixed at the top and pushes the entries down two lines whatever the
     * scrollOffset.
     */
    public final void drawList() {
        DrawHelper.setColor(-1);
        int line = 0;
        if(GameFlags.showItemEntry == 1) {
            int itemId = FriendActions.getInstance().getItemId();
            FriendActions.getInstance().update();
            ItemInfo info = NativeConnection.loadItem(itemId);
            if(info != null) {
                String title;
                String name;
                if(info != null && itemId > 110000) {
                    // Only this branch produces the title block, so line is 2 exactly when the
                    // block will be drawn.
                    line = 2;
                    title = ISFramework.getString(R.string.ticket_bonus);
                    name = info.name;
                } else {
                    title = "";
                    name = "";
                }

                if(title.length() > 0) {
                    int titleWidth = (int)(DrawHelper.measureText(title) + this.textOffsetX * 2);
                    int nameWidth = (int)(DrawHelper.measureText(name) + this.textOffsetX * 2);
                    int width = titleWidth <= nameWidth?nameWidth:titleWidth;
                    int height = this.rowHeight + this.rowSpacing;
                    this.highlight.setPosition(this.origin[0], this.origin[1]);
                    this.highlight.setSize(width, height);
                    this.highlight.draw();
                    DrawHelper.drawText(title, this.origin[0] + this.textOffsetX, this.origin[1] + this.textOffsetY);
                    DrawHelper.drawText(name, this.origin[0] + this.textOffsetX, this.origin[1] + this.textOffsetY + this.rowSpacing);
                }
            }
        }

        drawnCount = 0;

        // Every visited entry is counted and the pass stops at ten lines, so drawnCount ends as
        // the number of entries shown.
        for(int index = this.scrollOffset; index < this.items.size() && 10 > line; ++index) {
            ++drawnCount;
            Task entry = (Task)this.items.get(index);
            int x = this.origin[0];
            int y = this.origin[1] + this.rowSpacing * line;
            int[] namePos = new int[]{this.textOffsetX + x, this.textOffsetY + y};
            int[] valuePos = new int[2];
            String valueText = entry.getTimeText();
            int height;
            int width;
            if(entry.isRangeE()) {
                line += 2;
                width = (int)(DrawHelper.measureText(valueText) + this.textOffsetX * 2);
                int nameWidth = (int)(DrawHelper.measureText(entry.getDisplayName()) + this.textOffsetX * 2);
                if(width <= nameWidth) {
                    width = nameWidth;
                }

                height = this.rowHeight + this.rowSpacing;
                valuePos[1] = this.rowSpacing + y + this.textOffsetY;
            } else {
                width = this.columnWidth;
                height = this.rowHeight;
                valuePos[1] = this.textOffsetY + y;
                ++line;
            }

            valuePos[0] = x + width - this.textOffsetX;
            this.highlight.setPosition(x, y);
            this.highlight.setSize(width, height);
            this.highlight.draw();
            if(entry.isPlayerOwned()) {
                switch(entry.getRank()) {
                    case 1:
                        DrawHelper.setColor(-65536);
                        break;
                    case 2:
                        DrawHelper.setColor(-16776961);
                        break;
                    default:
                        DrawHelper.setColor(-1);
                        break;
                }
            } else if(entry.getBaseId() < 200) {
                DrawHelper.setColor(-65536);
            } else {
                DrawHelper.setColor(-1);
            }

            DrawHelper.drawText(entry.getDisplayName(), namePos[0], namePos[1]);
            if(entry.isPlayerOwned() && entry.getRank() == 1 && entry.isFinished()) {
                DrawHelper.setColor(-65536);
            } else {
                DrawHelper.setColor(-1);
            }

            DrawHelper.drawRightAt(valueText, valuePos[0], valuePos[1]);
            DrawHelper.setColor(-1);
        }

        // row telling how many entries are not shown
        if(this.items.size() > drawnCount) {
            // Compared against the whole items list, so entries before scrollOffset and entries
            // past the tenth line both count as remaining.
            int x = this.origin[0];
            int y = this.origin[1] + line * this.rowSpacing;
            int width = this.columnWidth;
            int height = this.rowHeight;
            this.highlight.setPosition(x, y);
            this.highlight.setSize(width, height);
            this.highlight.draw();
            int[] textPos = new int[]{x + this.textOffsetX, y + this.textOffsetY};
            int remaining = this.items.size() - drawnCount;
            String prefix = ISFramework.getString(R.string.buff_view_another);
            DrawHelper.drawText(prefix + remaining + ISFramework.getString(R.string.sendmes_quantity), textPos[0], textPos[1]);
        }

    }

    /**
     * Does nothing while every entry fitted in the last pass. Scans up to 15 pointers: a DOWN
     * inside the list area starts a drag when none is active, and a MOVE by the dragging pointer
     * scrolls one entry per rowHeight of travel. The first pointer that reports MOVE ends the
     * scan.
     */
    public final void handleTouch() {
        if(this.items.size() > drawnCount) {
            for(int pointer = 0; pointer < 15; ++pointer) {
                TouchPoint point = TouchInput.getPoint(pointer);
                if(TouchInput.getAction(pointer) == TouchAction.DOWN) {
                    if(this.dragIndex == -1) {
                        int touchX = (int)point.x;
                        int touchY = (int)point.y;
                        int left = this.origin[0];
                        int right = this.columnWidth + left;
                        int top = this.origin[1];
                        // The touch area reaches six row steps of rowHeight + rowSpacing below the
                        // list origin.
                        int bottom = (this.rowHeight + this.rowSpacing) * 6 + top;
                        // a drag starts only inside the list area
                        if(left < touchX && touchX < right && top < touchY && touchY < bottom) {
                            ISFramework.registerTouch((int)point.x, (int)point.y);
                            this.dragPos[1] = (int)point.y;
                            this.dragIndex = pointer;
                            return;
                        }
                    }
                } else if(TouchInput.getAction(pointer) == TouchAction.MOVE) {
                    if(pointer == this.dragIndex) {
                        int touchY = (int)point.y;
                        // A positive delta means the finger moved up. With rowHeight 30 and a last
                        // y of 400, a move to 365 gives 35, scrolls one entry and makes 365 the
                        // new baseline, so each further 30 pixels scrolls one more.
                        int delta = this.dragPos[1] - touchY;
                        if(delta > this.rowHeight) {
                            ++this.scrollOffset;
                            this.dragPos[1] = touchY;
                            // Clamped so that scrolling stops at the end of the list: 12 items
                            // with 7 drawn allow offsets 0 to 5.
                            if(this.scrollOffset > this.items.size() - drawnCount) {
                                this.scrollOffset = this.items.size() - drawnCount;
                            }

                            return;
                        }

                        if(delta < this.rowHeight * -1) {
                            --this.scrollOffset;
                            this.dragPos[1] = touchY;
                            if(this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }

                            return;
                        }
                    }

                    return;
                }
            }

            // Reached only when no pointer started a drag or reported MOVE; the drag ends and the
            // baseline is reset from NativeUImanager.touchPositions.
            this.dragIndex = -1;
            this.dragPos[1] = NativeUImanager.touchPositions[1];
        }
    }

    /**
     * Frees the layout file that loadResources loaded, so loadResources must run again before
     * drawing.
     */
    @Override
    public final void release() {
        NativeUImanager.deleteSsaFile("/ui/menusub.dat");
    }

    /**
     * Draws only single-line entries whose seconds are under threshold, while showEffectList is
     * set and CharacterManager has not loaded. It stops at the first qualifying entry reached
     * after three single-line entries have been counted.
     */
    public final void drawGrayed() {
        if(GameFlags.showEffectList != 0) {
            drawnCount = 0;
            int index = this.scrollOffset;
            int line = 0;

            for(; index < this.items.size() && 10 > line; ++index) {
                Task entry = (Task)this.items.get(index);
                // Range entries are passed over: they are not counted and take no lines.
                if(!entry.isRangeE()) {
                    ++drawnCount;
                    int x = this.origin[0];
                    int y = this.origin[1] + this.rowSpacing * line;
                    int[] namePos = new int[]{this.textOffsetX + x, this.textOffsetY + y};
                    int[] valuePos = new int[2];
                    String valueText = entry.getTimeText();
                    int width;
                    int height;
                    if(entry.isRangeE()) {
                        line += 2;
                        width = (int)(DrawHelper.measureText(valueText) + this.textOffsetX * 2);
                        int nameWidth = (int)(DrawHelper.measureText(entry.getDisplayName()) + this.textOffsetX * 2);
                        if(width <= nameWidth) {
                            width = nameWidth;
                        }

                        height = this.rowHeight + this.rowSpacing;
                        valuePos[1] = this.rowSpacing + y + this.textOffsetY;
                    } else {
                        // The line advances before the threshold test, so an entry that is not
                        // drawn still leaves its row empty.
                        ++line;
                        width = this.columnWidth;
                        height = this.rowHeight;
                        valuePos[1] = this.textOffsetY + y;
                    }

                    valuePos[0] = x + width - this.textOffsetX;
                    this.highlight.setPosition(x, y);
                    this.highlight.setSize(width, height);
                    // Position and size are set for every counted entry, but the panel and text
                    // are drawn only when this test passes.
                    if(entry.getSeconds() < threshold && !CharacterManager.getInstance().isLoaded()) {
                        if(drawnCount > 3) {
                            return;
                        }

                        this.highlight.draw();
                        if(entry.isPlayerOwned()) {
                            switch(entry.getRank()) {
                                case 1:
                                    DrawHelper.setColor(-65536);
                                    break;
                                case 2:
                                    DrawHelper.setColor(-16776961);
                                    break;
                                default:
                                    DrawHelper.setColor(-1);
                                    break;
                            }
                        } else if(entry.getBaseId() < 200) {
                            DrawHelper.setColor(-65536);
                        } else {
                            DrawHelper.setColor(-1);
                        }

                        DrawHelper.drawText(entry.getDisplayName(), namePos[0], namePos[1]);
                        if(entry.isPlayerOwned() && entry.getRank() == 1 && entry.isFinished()) {
                            DrawHelper.setColor(-65536);
                        } else {
                            DrawHelper.setColor(-1);
                        }

                        DrawHelper.drawRightAt(valueText, valuePos[0], valuePos[1]);
                        DrawHelper.setColor(-1);
                    }
                }
            }

        }
    }
}
