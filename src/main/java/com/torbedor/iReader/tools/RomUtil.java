/*
 * Detects EMUI 10 or later by reading a system property through reflection on
 * android.os.SystemProperties. Any reflection failure or empty value counts as no property, which
 * gives false.
 */
package com.torbedor.iReader.tools;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtil {

    /**
     * True on a Huawei EMUI system of version 10 or later (ro.build.version.emui, e.g.
     * "EmotionUI_10.0.0").
     */
    public static boolean isAboveEmui10() {
        String version = getSystemProperty("ro.build.version.emui");
        if (version == null) {
            return false;
        }
        // The first run of digits is taken as the major version: "EmotionUI_10.0.0" gives 10 and
        // "EmotionUI_9.1" gives 9.
        Matcher matcher = Pattern.compile("(\\d+)").matcher(version);
        if (!matcher.find()) {
            return false;
        }
        try {
            // A digit run too long for an int throws here and counts as below 10.
            return Integer.parseInt(matcher.group(1)) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return StringUtil.isEmpty(value) ? null : value;
        } catch (Throwable e) {
            return null;
        }
    }
}
