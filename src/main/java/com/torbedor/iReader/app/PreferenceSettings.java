/*
 * Keeps one process-wide array of preference names, read from the comma-separated "preferences"
 * field of a JSON object, and replaces it only when the set of entries changes.
 */
package com.torbedor.iReader.app;

import java.util.Arrays;

import org.json.JSONObject;

public class PreferenceSettings {

    public static String[] preferences;

    public static void parseJson(JSONObject jsonObject) {
        try {
            String[] newPreferencesStr = jsonObject.optString("preferences","").split(",");
            String[] localPreferences = PreferenceSettings.preferences;
            if (localPreferences == null || (newPreferencesStr != null && localPreferences.length != newPreferencesStr.length)){
                PreferenceSettings.preferences = newPreferencesStr;
                return;
            }
            // Sorting both arrays makes the check ignore order, so "b,a" against a stored [a, b]
            // counts as equal; the stored array is also left sorted in place.
            Arrays.sort(newPreferencesStr);
            Arrays.sort(PreferenceSettings.preferences);
            if (!Arrays.equals(newPreferencesStr, PreferenceSettings.preferences)){
                PreferenceSettings.preferences = newPreferencesStr;
            }
        } catch (Throwable ignored) {

        }
    }
}
