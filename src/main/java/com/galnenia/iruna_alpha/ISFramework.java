package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.util.Log;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

/** The running Activity as the game code reaches it, and its string and touch services. */
public final class ISFramework {
    private static Activity activity;

    private ISFramework() {
    }

    static void setActivity(Activity running) {
        activity = running;
    }

    public static Activity getInstance() {
        return activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /** The text of a string resource of this app. */
    public static String getString(int resId) {
        return activity.getString(resId);
    }

    /** Marks the touch of the pair at pairIndex of the last hit query as used, so no other layout gets it. */
    public static void consumeTouch(int pairIndex) {
        NativeUImanager.releaseTouch(pairIndex);
    }

    /** Claims the touch at x, y for a raw-pointer handler, so no layout gets it. */
    public static void registerTouch(int x, int y) {
        NativeUImanager.releaseTouchAt(x, y);
    }

    public static void showError(final String message) {
        Log.e("ISFramework", message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
