/*
 * Abstract ViewGroup base that adds no behaviour: its four constructors pass their arguments
 * straight to the matching ViewGroup constructors, and subclasses still have to implement
 * onLayout.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base of the viewer's own view groups that are themed through a style attribute.
 */
public abstract class PSPDFBaseViewGroup extends ViewGroup {

    public PSPDFBaseViewGroup(Context context) {
        super(context);
    }

    public PSPDFBaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSPDFBaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PSPDFBaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
