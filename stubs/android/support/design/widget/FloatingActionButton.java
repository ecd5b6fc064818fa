/*
 * Stand-in for the Android design support library's FloatingActionButton
 * (android.support.design.widget), which can't be had here: a platform ImageButton, inflated from
 * layouts, whose background tint and image are set as on any image button.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    /**
     * Only the layout constructor. The library class also has one taking a Context alone.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
