package com.torbedor.utils.event;

import com.torbedor.iReader.tools.LogUtil;

import org.json.JSONObject;

/**
 * Stand-in for the analytics service: an event is recorded in the log only, nothing is sent.
 */
public class SensorDataManager {

    private static final String TAG = "SensorData";

    public static void trackEvent(String event, JSONObject properties) {
        LogUtil.D(TAG, event + " " + (properties == null ? "{}" : properties.toString()));
    }
}
