/*
 * A link annotation that reports LINK and reads its action from its properties; its
 * package-private constructor leaves creation to code inside this package.
 */
package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

/** A link; its action (key 3000) says where it leads. */
public class LinkAnnotation extends Annotation {

    LinkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    @Nullable
    public Action getAction() {
        return properties.getProperty(3000, Action.class);
    }
}
