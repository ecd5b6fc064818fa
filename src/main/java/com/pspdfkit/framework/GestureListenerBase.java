package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps acceptsGesture onto the wants* methods. By default every wants* method declines, so a
 * subclass overrides the pairs it handles.
 */
public abstract class GestureListenerBase implements TouchDispatcher {

    /**
     * Simple GestureListenerBase that allows multiple listeners to accept a gesture.
     */
    public static final class ListGestureAdapter extends GestureListenerBase {

        @NonNull private final List<TouchDispatcher> gestures;
        @NonNull private final List<TouchDispatcher> tapCandidates;
        @NonNull private final List<TouchDispatcher> doubleTapCandidates;
        @NonNull private final List<TouchDispatcher> longPressCandidates;
        @NonNull private final List<TouchDispatcher> scrollCandidates;

        public ListGestureAdapter(@NonNull final List<TouchDispatcher> gestures) {
            // The list is held, not copied, so later changes to it affect dispatch.
            this.gestures = gestures;
            tapCandidates = new ArrayList<TouchDispatcher>(gestures.size());
            doubleTapCandidates = new ArrayList<TouchDispatcher>(gestures.size());
            longPressCandidates = new ArrayList<TouchDispatcher>(gestures.size());
            scrollCandidates = new ArrayList<TouchDispatcher>(gestures.size());
        }

        @Override
        public void onTouchDown(final MotionEvent event) {
            for (TouchDispatcher touchDispatcher : gestures) {
                touchDispatcher.onTouchDown(event);
            }
        }

        @Override
        public void onShowPress(final MotionEvent e) {
            for (TouchDispatcher listener : gestures) {
                listener.onShowPress(e);
            }
        }

        @Override
        public void onRelease(final MotionEvent event) {
            for (TouchDispatcher listener : gestures) {
                listener.onRelease(event);
            }
        }

        @Override
        public boolean wantsTap(final MotionEvent event) {
            // Reset on every query, so candidates from an earlier touch are not reused.
            tapCandidates.clear();
            for (TouchDispatcher gesture : gestures) {
                if (gesture.acceptsGesture(GestureType.Tap, event)) {
                    tapCandidates.add(gesture);
                }
            }

            return !tapCandidates.isEmpty();
        }

        @Override
        public boolean onSingleTap(final MotionEvent event) {
            boolean intercepted = false;
            for (TouchDispatcher listener : tapCandidates) {
                if (listener.onSingleTap(event)) {
                    intercepted = true;
                    break;
                }
            }

            // Cleared after dispatch, so the same candidates are not offered the next tap.
            tapCandidates.clear();
            return intercepted;
        }

        @Override
        public boolean wantsDoubleTap(final MotionEvent event) {
            doubleTapCandidates.clear();
            for (TouchDispatcher gesture : gestures) {
                if (gesture.acceptsGesture(GestureType.DoubleTap, event)) {
                    doubleTapCandidates.add(gesture);
                }
            }

            return !doubleTapCandidates.isEmpty();
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) {
            boolean intercepted = false;
            for (TouchDispatcher listener : doubleTapCandidates) {
                if (listener.onDoubleTap(event)) {
                    intercepted = true;
                    break;
                }
            }

            doubleTapCandidates.clear();
            return intercepted;
        }

        @Override
        public boolean wantsLongPress() {
            longPressCandidates.clear();
            for (TouchDispatcher gesture : gestures) {
                // A long press query carries no event.
                if (gesture.acceptsGesture(GestureType.LongPress, null)) {
                    longPressCandidates.add(gesture);
                }
            }

            return !longPressCandidates.isEmpty();
        }

        @Override
        public boolean onLongPress(final MotionEvent event) {
            boolean intercepted = false;
            for (TouchDispatcher listener : longPressCandidates) {
                if (listener.onLongPress(event)) {
                    intercepted = true;
                    break;
                }
            }

            longPressCandidates.clear();
            return intercepted;
        }

        @Override
        public boolean wantsScroll(final MotionEvent event) {
            scrollCandidates.clear();
            for (TouchDispatcher gesture : gestures) {
                if (gesture.acceptsGesture(GestureType.Scroll, event)) {
                    scrollCandidates.add(gesture);
                }
            }

            return !scrollCandidates.isEmpty();
        }

        @Override
        public boolean onScrollStep(final MotionEvent startEvent, final MotionEvent event, final float deltaX, final float deltaY) {
            // Narrows the candidates the same way GestureDispatcher2 does. Decliners are removed
            // and the first acceptor becomes the only one.
            final Iterator<TouchDispatcher> iterator = scrollCandidates.iterator();
            while (iterator.hasNext()) {
                final TouchDispatcher listener = iterator.next();
                if (listener.onScrollStep(startEvent, event, deltaX, deltaY)) {
                    // The method returns right after changing the list, so the iterator is not
                    // advanced afterwards.
                    scrollCandidates.clear();
                    scrollCandidates.add(listener);
                    return true;
                } else {
                    iterator.remove();
                }
            }

            return false;
        }
    }

    @Override
    public final boolean acceptsGesture(final GestureType gesture, final MotionEvent event) {
        switch (gesture) {
            case Tap:
                return wantsTap(event);
            case DoubleTap:
                return wantsDoubleTap(event);
            case LongPress:
                // The only query that takes no event, so acceptance cannot depend on position.
                return wantsLongPress();
            case Scroll:
                return wantsScroll(event);
            default:
                // Reached only for a GestureType value without a case here. It is logged and
                // declined.
                PDFLog.logError(1, "PSPDFKit.Gestures", "Encountered unhandled gesture.");
        }

        return false;
    }

    @Override
    public void onTouchDown(final MotionEvent event) {
        // Default gesture listener does nothing.
    }

    /**
     * Return if the current listener accepts a single tap for the given event.<br>
     * <br>
     * By default, no tap is accepted.
     *
     * @param event
     * @return If listener is ready to accept a single tap for the given touch position.
     */
    public boolean wantsTap(final MotionEvent event) {
        return false;
    }

    /**
     * Listener that a tap may have been pressed.
     *
     * @param e
     */
    @Override
    public void onShowPress(final MotionEvent e) {
        // Default gesture listener does nothing.
    }

    /**
     * Listener that the tap didn't get interpreted as an action.
     *
     * @param event
     */
    @Override
    public void onRelease(final MotionEvent event) {
        // Default gesture listener does nothing.
    }

    /**
     * Called when a single tap event has occurred (e.g. no second tap has been performed).
     *
     * @param event The event received.
     * @return Whether the listener intercepted the event and may thus consume it.
     */
    @Override
    public boolean onSingleTap(MotionEvent event) {
        return false;
    }

    /**
     * Return if the current listener accepts a double tap for the given event.<br>
     * <br>
     * By default, no double tap is accepted.
     *
     * @param event
     * @return If listener is ready to accept a double tap for the given touch position.
     */
    public boolean wantsDoubleTap(final MotionEvent event) {
        return false;
    }

    /**
     * Called when a double tap event has occurred (e.g. a second tap).
     *
     * @param event
     * @return Whether the listener intercepted the event and may thus consume it.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    /**
     * Return if the current listener accepts a long tap.<br>
     * <br>
     * By default, no long tap is accepted.
     *
     * @return If listener is ready to accept a long tap.
     */
    public boolean wantsLongPress() {
        return false;
    }

    /**
     * Called when a long press occurs.
     *
     * @param event
     * @return Whether the listener intercepted and may consume further events.
     */
    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    /**
     * Called when a scrolling motion is detected - won't ever be called unless wantsScroll() has returned `true` for the given event.
     *
     * @param startEvent The MotionEvent which can be considered the start position of this scroll
     * @param event      The MotionEvent which can be considered the last position of this scroll.
     * @param deltaX     Horizontal distance scrolled in this event.
     * @param deltaY     Vertical distance scrolled in this event.
     * @return Whether the listener intercepted and may consume further events.
     */
    @Override
    public boolean onScrollStep(MotionEvent startEvent, MotionEvent event, float deltaX, float deltaY) {
        return false;
    }

    /**
     * Return if the current listener accepts a scroll.<br>
     * <br>
     * By default, no scroll is accepted.
     *
     * @param event The position of the user's finger.
     * @return If listener is ready to accept a dragging action for the given touch position.
     */
    public boolean wantsScroll(final MotionEvent event) {
        return false;
    }

}
