package io.fiverocks.android.internal;

public class lz {
}
