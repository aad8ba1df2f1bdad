/*
 * Stand-in for the classroom RTC engine's connect configuration (native SDK, not served anywhere).
 * It holds the JSON settings the backend hands out per device; the stand-in engine connects nowhere
 * and only keeps them.
 */
package com.jalnelia.rtc;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectConfig {
    private JSONObject config = new JSONObject();

    public void parse(String json) {
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }
}
