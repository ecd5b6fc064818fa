package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's text parser of one page: the page text in reading order, with
 * each character's rectangle in PDF coordinates (PDFBox's text stripper with positions). Spaces
 * and line breaks put in between words and lines have no rectangle.
 */
public final class NativeTextParser {
    private final StringBuilder text = new StringBuilder();
    private final List<RectF> charRects = new ArrayList<>();

    NativeTextParser(@NonNull NativePage page) {
        synchronized (page.document) {
            final float pageTop = page.pdPage().getCropBox().getUpperRightY();
            try {
                PDFTextStripper stripper = new PDFTextStripper() {
                    @Override
                    protected void writeString(String string, List<TextPosition> positions) {
                        for (TextPosition position : positions) {
                            float bottom = pageTop - position.getYDirAdj();
                            RectF rect = new RectF(position.getXDirAdj(), bottom + position.getHeightDir(),
                                    position.getXDirAdj() + position.getWidthDirAdj(), bottom);
                            for (int i = 0; i < position.getUnicode().length(); i++) {
                                add(position.getUnicode().charAt(i), rect);
                            }
                        }
                    }

                    @Override
                    protected void writeWordSeparator() {
                        add(' ', null);
                    }

                    @Override
                    protected void writeLineSeparator() {
                        add('\n', null);
                    }
                };
                stripper.setSortByPosition(true);
                stripper.setStartPage(page.document.indexInSource(page.pageIndex) + 1);
                stripper.setEndPage(page.document.indexInSource(page.pageIndex) + 1);
                stripper.writeText(page.document.sourceOf(page.pageIndex), new StringWriter());
            } catch (IOException e) {
                throw new IllegalStateException("Text of page " + page.pageIndex + " could not be read", e);
            }
            // The stripper ends the page with a line break; it is not page text.
            while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
                text.setLength(text.length() - 1);
                charRects.remove(charRects.size() - 1);
            }
        }
    }

    private void add(char c, RectF rect) {
        text.append(c);
        charRects.add(rect);
    }

    @NonNull
    public String text() {
        return text.toString();
    }

    public int count() {
        return text.length();
    }

    /** The text of length characters from start on (cut at the end of the page). */
    @NonNull
    public String textForRange(int start, int length) {
        start = Math.max(0, Math.min(start, text.length()));
        return text.substring(start, Math.min(text.length(), start + Math.max(0, length)));
    }

    /** The characters whose centre lies in the rectangle (PDF coordinates, either vertical order), with the breaks between them. */
    @NonNull
    public String textBoundedByRect(@NonNull RectF rect) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < charRects.size(); i++) {
            if (contains(rect, i) || (charRects.get(i) == null && result.length() > 0 && contains(rect, i + 1))) {
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }

    private boolean contains(RectF rect, int index) {
        RectF r = index < charRects.size() ? charRects.get(index) : null;
        if (r == null) return false;
        float x = (r.left + r.right) / 2, y = (r.top + r.bottom) / 2;
        return x >= rect.left && x <= rect.right && y >= Math.min(rect.top, rect.bottom) && y <= Math.max(rect.top, rect.bottom);
    }

    /** The range's rectangles, one for each run of characters on a line; null if the range holds no text. */
    public NativeTextRange rangeRects(int start, int length) {
        ArrayList<RectF> rects = new ArrayList<>();
        RectF current = null;
        for (int i = Math.max(0, start); i < Math.min(charRects.size(), start + length); i++) {
            current = addToRun(rects, current, charRects.get(i));
        }
        return rects.isEmpty() ? null : new NativeTextRange(start, length, rects);
    }

    /**
     * The rectangles, one for each run of characters on a line, of the characters whose centre lies
     * in the rectangle (PDF coordinates, its edges in either order). The engine's two further
     * options are taken as given.
     */
    @NonNull
    public List<RectF> textRectsForRect(@NonNull RectF rect, int option1, int option2) {
        RectF bounds = new RectF(Math.min(rect.left, rect.right), rect.top, Math.max(rect.left, rect.right), rect.bottom);
        ArrayList<RectF> rects = new ArrayList<>();
        RectF current = null;
        for (int i = 0; i < charRects.size(); i++) {
            current = addToRun(rects, current, contains(bounds, i) ? charRects.get(i) : null);
        }
        return rects;
    }

    /** Adds a character's rectangle to the run on its line, or starts a new run; null ends the run. */
    @Nullable
    private static RectF addToRun(@NonNull List<RectF> rects, @Nullable RectF current, @Nullable RectF r) {
        if (r == null) {
            return null;
        } else if (current != null && Math.abs(current.bottom - r.bottom) < 0.5f * Math.abs(r.top - r.bottom)) {
            current.left = Math.min(current.left, r.left);
            current.right = Math.max(current.right, r.right);
            current.top = Math.max(current.top, r.top);
            current.bottom = Math.min(current.bottom, r.bottom);
            return current;
        }
        current = new RectF(r);
        rects.add(current);
        return current;
    }

    /** Index of the character whose rectangle holds the point (PDF coordinates), or -1. */
    public int charIndexAt(float x, float y) {
        for (int i = 0; i < charRects.size(); i++) {
            RectF r = charRects.get(i);
            if (r != null && x >= r.left && x <= r.right && y >= r.bottom && y <= r.top) {
                return i;
            }
        }
        return -1;
    }
}
