package com.pspdfkit.framework;

import android.support.annotation.Nullable;

/** The kinds of stamps the stamp drawable knows, by their subject; workflow stamps are set in italics. */
public enum StampType {
    APPROVED("Approved", false),
    NOT_APPROVED("NotApproved", false),
    COMPLETED("Completed", false),
    FINAL("Final", false),
    VOID("Void", false),
    REJECTED("Rejected", false),
    INITIAL_HERE("InitialHere", true),
    SIGN_HERE("SignHere", true),
    WITNESS("Witness", true),
    /**
     * Also found by fromName, like the others.
     */
    CUSTOM("Custom", false);

    public final String name;
    public final boolean italic;

    StampType(String name, boolean italic) {
        this.name = name;
        this.italic = italic;
    }

    /** The kind with this subject, in any case; null for other subjects. */
    @Nullable
    public static StampType fromName(@Nullable String name) {
        for (StampType type : values()) {
            // equalsIgnoreCase is false for null, so null falls through to a null result.
            // "approved" finds APPROVED.
            if (type.name.equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
