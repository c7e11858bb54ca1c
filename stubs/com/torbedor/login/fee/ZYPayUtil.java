package com.torbedor.login.fee;

import android.app.Activity;

import java.util.Map;

/**
 * STAND-IN for the pay SDK (a billing service that can't be had here). No payment can be made: a
 * purchase is answered at once as not paid, through the listener's error callback, and nothing is
 * bought or unlocked.
 */
public class ZYPayUtil {

    public static final String RESULT_UNPAID = "unpaid";

    public static void payBuy(Activity activity, String groupId, String bookId, String bookName,
                              Map<String, String> payParams, ZYPayListener listener) {
        if (listener != null) {
            listener.onError(null, RESULT_UNPAID, "未支付");
        }
    }
}
