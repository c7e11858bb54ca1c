/*
 * Builds, in code, a padded vertical layout with one or two theme-coloured text views for a plain
 * alert's body; the padding comes from dimension resources.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * The body of a plain alert: the message, and a smaller second line under it when one is given.
 */
public class DialogContent {

    public static LinearLayout getDefaultContent(String message, String subMessage) {
        // The current activity is preferred so the views get its theme; the application context is
        // used when no activity is current.
        Context context = AppState.getCurrActivity() != null ? AppState.getCurrActivity() : AppState.getAppContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AppState.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_left),
                AppState.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_top),
                AppState.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_right),
                AppState.getResources().getDimensionPixelSize(R.dimen.alert_center_padding_bottom));
        // Both lines take the same font colour from the current theme; only their sizes differ,
        // 16sp and 13sp.
        int color = ThemeManager.getInstance().getColor(R.color.theme_color_font);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(text);
        // A null or empty second line adds no view, so the layout then holds only the message.
        if (!TextUtils.isEmpty(subMessage)) {
            TextView sub = new TextView(context);
            sub.setText(subMessage);
            sub.setTextColor(color);
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            layout.addView(sub);
        }
        return layout;
    }
}
