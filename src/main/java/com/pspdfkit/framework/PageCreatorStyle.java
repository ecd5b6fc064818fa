package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

/** A page creator style is an aggregation of attributes for customizing the page creator. */
public final class PageCreatorStyle {

    /** Drawable resource used by the page creator. */
    @DrawableRes public int drawableRes;

    /** Style resource used by the page creator. */
    @StyleRes public int styleRes;
}
