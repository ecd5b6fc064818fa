/*
 * Routes touch events from a GestureDispatcher detector to TouchDispatcher objects grouped by
 * gesture type. setGestures stores an ordered group per GestureType and rebuilds the set of all
 * active dispatchers, and the inner listener then handles the detector's callbacks. On each down
 * it notifies every active dispatcher and refills, for each registered type, a pending list of the
 * dispatchers that accept the gesture at that point. Later tap, double-tap, long-press and scroll
 * callbacks offer the event only to that pending list, in priority order, so onDown has to run
 * first for each touch.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches a set of gestures to touch dispatchers.
 * <p/>
 * Acceptable gestures are set with setGestures. When an incoming gesture begins, all registered dispatchers are asked
 * whether they accept the gesture.
 */
public final class GestureDispatcher2 {

    /**
     * Turns raw MotionEvents into callbacks on the inner GestureListener; long press and double
     * tap are switched on in the constructor.
     */
    private GestureDispatcher detector;
    /**
     * For each gesture type, the dispatchers that accepted the current touch in onDown, kept in
     * group order.
     */
    Map<GestureType, List<TouchDispatcher>> pendingGestures;
    /**
     * Ordered dispatcher group per gesture type as last set by setGestures; onDown only queries
     * the types present here.
     */
    Map<GestureType, GestureGroup> gestureGroups;
    /**
     * Union of the dispatchers in all groups; being a set, a dispatcher registered for several
     * types is notified once per down, show-press or up, in no defined order.
     */
    final Set<TouchDispatcher> activeGestures = new HashSet<TouchDispatcher>();

    @VisibleForTesting
    private GestureDispatcher2(@NonNull final Context context, @Nullable byte dummy) {
        detector = new GestureDispatcher(context, new GestureListener(), (byte) 0);
        detector.longPressEnabled = true;
        detector.doubleTapEnabled = true;
        // Every enum value gets an empty pending list up front, so the tap, double-tap, long-press
        // and scroll callbacks can fetch a list even for types never passed to setGestures.
        gestureGroups = new HashMap<GestureType, GestureGroup>();
        pendingGestures = new HashMap<GestureType, List<TouchDispatcher>>();
        for (GestureType gestureType : GestureType.values()) {
            pendingGestures.put(gestureType, new ArrayList<TouchDispatcher>());
        }
    }

    public GestureDispatcher2(@NonNull final Context context) {
        this(context, (byte) 0);
    }

    /**
     * Set select gesture type to contain everything in `dispatchers`.
     * This replaces all previous dispatchers registered for `gestureType`.
     *
     * @param gestureType The gesture type.
     * @param dispatchers Sequence defines priority: listeners with the lower index take precedence.
     */
    public void setGestures(final GestureType gestureType, final TouchDispatcher... dispatchers) {
        // The varargs order becomes the priority order within this type.
        final GestureGroup.ArrayGestureGroup gestureGroup = new GestureGroup.ArrayGestureGroup(dispatchers);
        this.gestureGroups.put(gestureType, gestureGroup);
        // Rebuilt from all groups, so a dispatcher dropped from this type stops receiving
        // broadcasts unless another group still holds it.
        this.activeGestures.clear();
        for (GestureGroup group : this.gestureGroups.values()) {
            this.activeGestures.addAll(group.getGestures());
        }
    }

    /**
     * The detector's callback result is returned, so the caller learns whether the gesture was
     * consumed.
     */
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    final class GestureListener extends GestureDispatcher.GestureListener {

        private GestureListener() {
        }

        @Override
        public void onShowPress(final MotionEvent e) {
            for (TouchDispatcher touchDispatcher : activeGestures) {
                touchDispatcher.onShowPress(e);
            }
        }

        @Override
        public void onUp(final MotionEvent e) {
            // The end of a touch reaches every active dispatcher as onRelease.
            for (TouchDispatcher touchDispatcher : activeGestures) {
                touchDispatcher.onRelease(e);
            }
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            for (TouchDispatcher touchDispatcher : activeGestures) {
                touchDispatcher.onTouchDown(e);
            }

            boolean foundDispatcher = false;
            // Each pending list is cleared before re-querying, so acceptance never carries over
            // from an earlier touch. Example: Tap group [A, B] and Scroll group [B]; if both
            // accept the tap and B declines the scroll, Tap becomes [A, B], Scroll becomes [] and
            // onDown returns true.
            for (final GestureType gestureType : gestureGroups.keySet()) {
                final List<TouchDispatcher> pendingGesture = pendingGestures.get(gestureType);
                pendingGesture.clear();
                for (final TouchDispatcher touchDispatcher : gestureGroups.get(gestureType).getGestures()) {
                    if (touchDispatcher.acceptsGesture(gestureType, e)) {
                        pendingGesture.add(touchDispatcher);
                        foundDispatcher = true;
                    }
                }
            }

            return foundDispatcher;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            boolean accepted = false;
            // The first dispatcher returning true wins and later ones aren't asked; the list is
            // cleared afterwards, so a further confirmation without a new down reaches nobody.
            for (final TouchDispatcher touchDispatcher : pendingGestures.get(GestureType.Tap)) {
                accepted = touchDispatcher.onSingleTap(e);
                if (accepted) {
                    break;
                }
            }

            pendingGestures.get(GestureType.Tap).clear();
            return accepted;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            boolean accepted = false;
            // Same first-wins and clear-afterwards rule as for single taps, applied to the
            // double-tap candidates.
            for (final TouchDispatcher touchDispatcher : pendingGestures.get(GestureType.DoubleTap)) {
                accepted = touchDispatcher.onDoubleTap(e);
                if (accepted) {
                    break;
                }
            }

            pendingGestures.get(GestureType.DoubleTap).clear();
            return accepted;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            // Once one dispatcher handles the long press, every other pending long-press
            // dispatcher gets onRelease so only the winner keeps acting on this touch; if none
            // handles it, nobody is released.
            int size = pendingGestures.get(GestureType.LongPress).size();
            for (int i = 0; i < size; i++) {
                if (pendingGestures.get(GestureType.LongPress).get(i).onLongPress(e)) {

                    // Action was handled, now release the other gesture listeners.
                    for (int j = 0; j < size; j++) {
                        if (j != i) {
                            pendingGestures.get(GestureType.LongPress).get(j).onRelease(e);
                        }
                    }

                    break;
                }
            }
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Candidates narrow as the scroll goes on. A dispatcher returning false for a step is
            // removed, and the first one returning true becomes the only candidate. Example:
            // pending [A, B, C], A returns false and B true, so the list becomes [B], C is dropped
            // unasked and later steps go only to B.
            List<TouchDispatcher> scrolls = pendingGestures.get(GestureType.Scroll);
            final Iterator<TouchDispatcher> iterator = scrolls.iterator();
            while (iterator.hasNext()) {
                final TouchDispatcher touchDispatcher = iterator.next();
                if (touchDispatcher.onScrollStep(e1, e2, distanceX, distanceY)) {
                    if (scrolls.size() > 1) {
                        scrolls.clear();
                        scrolls.add(touchDispatcher);
                    }

                    return true;
                }

                iterator.remove();
            }

            return false;
        }

    }

}
