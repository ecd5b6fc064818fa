/*
 * Feeds touch events to a platform GestureDetector whose anonymous listener forwards each gesture
 * to one GestureListener. The two public flags are read while events arrive: longPressEnabled is
 * pushed into the detector before every event, and doubleTapEnabled only decides which detector
 * callback reports a single tap. With double taps on, a tap waits for the detector to rule out a
 * second tap; with them off it is reported when the finger lifts. After the detector, an up or
 * cancel event also reaches onUp.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises taps, double taps, long presses, scrolls and flings in a stream of touch events (on
 * the platform's GestureDetector) and reports them, plus the end of each touch, to one listener.
 * Long presses and double taps are only reported while enabled; without double taps a single tap
 * is confirmed at once.
 */
public final class GestureDispatcher {

    @NonNull final GestureDetector detector;
    @NonNull private final GestureListener listener;
    /**
     * Both flags may change between events; the next call to onTouchEvent or the next detector
     * callback uses the new value.
     */
    public boolean longPressEnabled;
    public boolean doubleTapEnabled;

    public GestureDispatcher(@NonNull Context context, @NonNull GestureListener listener) {
        this(context, listener, (byte) 0);
    }

    /** The byte is unused; it keeps the form GestureDispatcher2 calls. */
    GestureDispatcher(@NonNull Context context, @NonNull final GestureListener listener, byte unused) {
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // For a down event, the detector returns this result, so onTouchEvent reports it
                // as handled.
                return listener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                listener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without double taps a tap is confirmed on lift, with no wait for the double-tap
                // timeout.
                return !doubleTapEnabled && listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With double taps on, the single tap is only reported once the detector has ruled
                // out a second tap.
                return doubleTapEnabled && listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapEnabled && listener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // When a second tap follows quickly, the detector calls the double-tap path
                // instead of onSingleTapUp; with double taps off, its up event is reported here as
                // a single tap so none is lost.
                return !doubleTapEnabled && e.getActionMasked() == MotionEvent.ACTION_UP
                        && listener.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Set before each event so that a change to the field takes effect from the next event.
        detector.setIsLongpressEnabled(longPressEnabled);
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onUp runs after the detector has handled the event, so any tap or fling for this lift is
        // reported first; cancel counts as an end too.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(event);
        }
        // onUp's outcome has no effect on the returned value.
        return handled;
    }

    /** Receives the recognised gestures; each default ignores its gesture. */
    public abstract static class GestureListener {

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onUp(MotionEvent e) {
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
