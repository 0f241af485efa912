package com.galnenia.iruna_alpha;

import com.belrafen.irunaq.R;

/** The string table of the app package; the code reads its ids statically through it. */
public final class ResourceHolder {
    public static R.string strings;

    private ResourceHolder() {
    }
}
