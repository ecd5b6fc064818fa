package com.pspdfkit.datastructures;

import java.util.Date;

/** A date property of an annotation, taken as a copy of the date it was set from. */
public class ImmutableDate extends Date {

    public ImmutableDate(Date date) {
        // Copies the milliseconds, so later changes to the argument don't reach this date.
        super(date.getTime());
    }
}
