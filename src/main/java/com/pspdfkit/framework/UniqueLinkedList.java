package com.pspdfkit.framework;

import java.io.Serializable;
import java.util.LinkedList;

/** List in which adding an element removes its earlier occurrence first. */
public final class UniqueLinkedList<E> extends LinkedList<E> implements Serializable, Cloneable {
    @Override
    public final boolean add(E object) {
        // Removes only the first earlier equal element, then appends, so a re-added element moves
        // to the end.
        super.remove(object);
        return super.add(object);
    }
}
