/*
 * Shows a text as a short toast centred on the screen. Null or empty text is dropped, and the
 * toast is built with AppState's application context. A call from another thread is posted to a
 * Handler on the main looper instead of running in place.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.torbedor.iReader.app.AppState;

public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shows the text as a short toast in the middle of the screen, from any thread.
     */
    public static void centerShow(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Context context = AppState.getAppContext();
                // With no application context yet, the toast is skipped rather than built on null.
                if (context == null) {
                    return;
                }
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
