/*
 * Holds the ordered list of TouchDispatchers registered for one gesture type; the array-backed
 * version keeps the order it was built with.
 */
package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

public interface GestureGroup {

    final class ArrayGestureGroup implements GestureGroup {

        private final List<TouchDispatcher> gestures;

        public ArrayGestureGroup(final TouchDispatcher... dispatchers) {
            gestures = Arrays.asList(dispatchers);
        }

        @Override
        public List<TouchDispatcher> getGestures() {
            return gestures;
        }
    }

    List<TouchDispatcher> getGestures();

}
