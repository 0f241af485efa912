/*
 * Stand-in for the analytics SDK's tracking entry (a third-party class that can't be had here):
 * NativeConnection reports the friend count to it when tracking is on. It records nothing.
 */
package io.fiverocks.android.internal;

public final class lz {
    private static final lz instance = new lz();

    public static lz a() {
        return instance;
    }

    public void a(int count) {
    }
}
