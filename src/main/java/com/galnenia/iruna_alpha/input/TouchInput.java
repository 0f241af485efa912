package com.galnenia.iruna_alpha.input;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.util.TouchPoint;

/** The raw pointers of the touch panel, as the frame sees them: each pointer's position and what it did. */
public final class TouchInput {
    private static final int POINTERS = 15;
    private static final TouchPoint[] points = new TouchPoint[POINTERS];
    private static final TouchAction[] actions = new TouchAction[POINTERS];
    private static final TouchAction[] pending = new TouchAction[POINTERS];

    static {
        for (int i = 0; i < POINTERS; i++) {
            points[i] = new TouchPoint();
            actions[i] = TouchAction.NONE;
            pending[i] = TouchAction.NONE;
        }
    }

    private TouchInput() {
    }

    public static TouchPoint getPoint(int pointer) {
        return points[pointer];
    }

    public static TouchAction getAction(int pointer) {
        return actions[pointer];
    }

    /** Takes a touch event of the view; the frame after it sees it. */
    public static synchronized void onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        if (id >= POINTERS) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pending[id] = TouchAction.DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pending[id] != TouchAction.DOWN) {
                    pending[id] = TouchAction.MOVE;
                }
                break;
            default:
                pending[id] = TouchAction.UP;
                break;
        }
        points[id].x = event.getX(index);
        points[id].y = event.getY(index);
    }

    /** Starts a frame: the pointers' events since the last frame become this frame's. */
    public static synchronized void nextFrame() {
        for (int i = 0; i < POINTERS; i++) {
            actions[i] = pending[i];
            pending[i] = TouchAction.NONE;
        }
    }
}
