/*
 * Holds a URI string as an Action whose type is always ActionType.URI. The string is stored as
 * given, null included, and cannot change afterwards.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** Action that holds a URI. */
public class URIAction extends Action {

    private final String uri;

    public URIAction(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @NonNull
    @Override
    public String toString() {
        // A null URI prints as uri='null'.
        return "URIAction{" +
                "uri='" + uri + '\'' +
                '}';
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
