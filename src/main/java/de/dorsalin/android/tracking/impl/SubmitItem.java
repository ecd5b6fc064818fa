/*
 * Holds one item's JSON properties together with its submit time. Both conversion methods edit
 * that same object in place and return it, switching it between a relative "tdiff" field and an
 * absolute "submit-time" field.
 */
package de.dorsalin.android.tracking.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitItem {
    private final JSONObject properties;
    private final long submitTime;

    public SubmitItem(JSONObject properties, long submitTime) {
        this.properties = properties;
        this.submitTime = submitTime;
    }

    public static SubmitItem getInstanceFromSaved(JSONObject obj) throws JSONException {
        return new SubmitItem(obj, obj.getLong("submit-time"));
    }

    public JSONObject createJSONTimeDiff(long currentTime) throws JSONException {
        properties.remove("submit-time");
        // Example: a submitTime of 1000 and a currentTime of 4500 give a tdiff of 3500.
        properties.put("tdiff", currentTime - submitTime);

        return properties;
    }

    public JSONObject createJSONTimeAbsolute() throws JSONException {
        properties.remove("tdiff");
        properties.put("submit-time", submitTime);

        return properties;
    }
}
