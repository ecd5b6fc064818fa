/*
 * Gives each stamp a subject title and the StampType whose name matches it. CUSTOM takes both from
 * StampType.CUSTOM.
 */
package com.pspdfkit.framework;

/** The stamps the stamp picker offers: the subject each gives its annotation; the custom one wraps its stamp type. */
public enum StampDefaults {
    APPROVED("Approved"),
    NOT_APPROVED("NotApproved"),
    DRAFT("Draft"),
    FINAL("Final"),
    COMPLETED("Completed"),
    CONFIDENTAL("Confidential"),
    FOR_PUBLIC_RELEASE("ForPublicRelease"),
    NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease"),
    FOR_COMMENT("ForComment"),
    VOID("Void"),
    PRELIMINARY_RESULTS("PreliminaryResults"),
    INFORMATION_ONLY("InformationOnly"),
    ACCEPTED("Accepted"),
    REJECTED("Rejected"),
    INITIAL_HERE("InitialHere"),
    SIGN_HERE("SignHere"),
    WITNESS("Witness"),
    REVISED("Revised"),
    CUSTOM(StampType.CUSTOM);

    public final String title;
    public final StampType stampType;

    StampDefaults(String title) {
        this.title = title;
        // Case-insensitive lookup that gives null for titles StampType lacks, such as Draft or
        // Final, so stampType can be null.
        this.stampType = StampType.fromName(title);
    }

    StampDefaults(StampType stampType) {
        this.title = stampType.name;
        this.stampType = stampType;
    }
}
