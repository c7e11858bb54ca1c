package com.torbedor.iReader.ui.view.widget;

import com.torbedor.iReader.app.AppState;

/**
 * Shows a short toast on the app's context; called on the main thread (ActivityMessageHandler).
 */
public class ToastHelper {

    public static void Toast(CharSequence text) {
        if (text == null) {
            return;
        }
        android.widget.Toast.makeText(AppState.getAppContext(), text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void Toast(int resId) {
        Toast(AppState.getAppContext().getText(resId));
    }
}
