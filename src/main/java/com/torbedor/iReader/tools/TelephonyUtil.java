package com.torbedor.iReader.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

    /**
     * The SIM's phone number, or null when there is none or the app may not read it.
     */
    public static String getPhoneNumber(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
