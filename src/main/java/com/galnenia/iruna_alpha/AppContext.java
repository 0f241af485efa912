package com.galnenia.iruna_alpha;

import android.content.Context;

/** The app's Context, which the native layout engine reads its files through, and its storage folder. */
public final class AppContext {
    public static Context context;
    public static String storagePath;

    private AppContext() {
    }
}
