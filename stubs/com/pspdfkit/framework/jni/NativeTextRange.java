package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/** Stand-in for the native engine's text range on a page: its start, length and the rectangles that cover it. */
public final class NativeTextRange {
    private final int start;
    private final int length;
    @NonNull private final ArrayList<RectF> rects;

    NativeTextRange(int start, int length, @NonNull ArrayList<RectF> rects) {
        this.start = start;
        this.length = length;
        this.rects = rects;
    }

    @NonNull
    public ArrayList<RectF> getRects() {
        return rects;
    }
}
