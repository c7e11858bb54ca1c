/*
 * Shows a short toast centered on screen, drawn by a VIPToastView holding the text; empty or null
 * text shows nothing, and if building the custom toast throws, a plain toast with the same text is
 * shown instead.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.torbedor.ReadComponent.ReadModule.ui.view.VIPToastView;
import com.torbedor.iReader.app.AppState;

public class VIPToast {

    public static void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // The empty text is never seen, because setView replaces the default view.
            Toast toast = Toast.makeText(AppState.getAppContext(), "", Toast.LENGTH_SHORT);
            VIPToastView toastView = new VIPToastView(AppState.getAppContext());
            toastView.setShowText(text);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(AppState.getAppContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
