/*
 * Lays out one vertical row whose padding, minimum height and title colour come from an
 * InspectorStyle made from the context; subclasses add their value view after the title.
 */
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.framework.InspectorStyle;

/**
 * One row of the property inspector: a property's title above the view that picks its value.
 */
public abstract class PropertyInspectorView extends LinearLayout {

    @NonNull protected final InspectorStyle style;

    protected PropertyInspectorView(@NonNull Context context, @Nullable String title) {
        super(context);
        style = InspectorStyle.create(context);
        setOrientation(VERTICAL);
        setPadding(style.padding, style.verticalPadding, style.padding, style.verticalPadding);
        setMinimumHeight(style.itemHeight);
        // A null title adds no title view, so a subclass's first child sits at the top of the row.
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(style.textColor);
            addView(titleView);
        }
    }
}
