package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * Receives gestures from GestureDispatcher2. On each down, acceptsGesture is asked per type. Only
 * accepting dispatchers get that type's callbacks, in priority order, and a true return stops
 * lower-priority dispatchers from being called.
 */
public interface TouchDispatcher {

    /**
     * Received by all dispatchers when onDown is invoked.
     *
     * @param event
     */
    public void onTouchDown(final MotionEvent event);

    /**
     * Received by all dispatchers when an action should be stopped (e.g. a touch up or a long press handled by another dispatcher).
     *
     * @param event
     */
    public void onRelease(MotionEvent event);

    /**
     * Received by all active dispatchers when a press is shown.
     *
     * @param e
     */
    public void onShowPress(final MotionEvent e);

    /**
     * Return whether the touch dispatcher accepts a particular gesture type in that event.<br>
     * <br>
     * When event's position doesn't match the gesture type, return `false`.
     *
     * @param gesture
     * @param event
     * @return If the gesture is accepted.
     */
    public boolean acceptsGesture(final GestureType gesture, final MotionEvent event);

    /**
     * Called when a single tap event is confirmed.
     *
     * @param event The event received.
     * @return Whether the listener intercepted the event and may thus consume it.
     */
    public boolean onSingleTap(MotionEvent event);

    /**
     * Called when a double tap event has occurred (e.g. a second tap).
     *
     * @param event
     * @return Whether the listener intercepted the event and may thus consume it.
     */
    public boolean onDoubleTap(MotionEvent event);

    /**
     * Called when a long press occurs.
     *
     * @param event
     * @return Whether the listener intercepted and may consume further events.
     */
    public boolean onLongPress(MotionEvent event);

    /**
     * Called when a scroll (eventually a drag) is in progress.<br>
     * Once the scroll begins (-> when a listener returns `true`), this method won't be invoked for non-accepting listeners until the scroll ends.
     *
     * @param event
     * @return Whether the listener intercepted and may consume further events.
     */
    public boolean onScrollStep(final MotionEvent startEvent, final MotionEvent event, final float deltaX, final float deltaY);

}
