package com.galnenia.iruna_alpha;

import android.util.Log;

/** Logs the exceptions that the game code catches and goes on past. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception e) {
        log(e, "");
    }

    public static void log(Exception e, String message) {
        Log.e("ErrorLogger", message, e);
    }
}
