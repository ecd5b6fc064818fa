package com.pspdfkit.datastructures;

/** A range of positions: where it starts and how long it is. */
public final class Range {
    private final int startPosition;
    private final int length;

    public Range(int startPosition, int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }

    /**
     * Exclusive end: Range(3, 4) covers 3 to 6 and returns 7. Values are kept as given, without
     * checks.
     */
    public int getEndPosition() {
        return startPosition + length;
    }

    @Override
    public String toString() {
        return "Range{" + startPosition + ", " + length + "}";
    }
}
