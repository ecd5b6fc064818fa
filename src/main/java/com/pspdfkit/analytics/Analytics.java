package com.pspdfkit.analytics;

/**
 * Names of the analytics events that the program sends to its clients.
 */
public final class Analytics {

    /**
     * Not instantiable; the class only groups constants.
     */
    private Analytics() {
    }

    public static final class Event {
        public static final String CHANGE_PROPERTY_IN_INSPECTOR = "change_property_in_inspector";

        private Event() {
        }
    }
}
