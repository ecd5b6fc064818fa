package com.pspdfkit.framework;

/**
 * List of all gestures which may be handled by GestureListener.
 */
public enum GestureType {

    /**
     * Touch didn't move and wasn't long.
     */
    Tap,
    /**
     * Two taps very soon after each other.
     */
    DoubleTap,
    /**
     * Touch didn't move and was long.
     */
    LongPress,
    /**
     * Touch moved.
     */
    Scroll,

}
