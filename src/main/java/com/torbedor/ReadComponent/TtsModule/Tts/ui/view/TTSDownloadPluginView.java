/*
 * Shows a horizontal notice with a message text and a close icon on a rounded dark background with
 * padding. Both children are public fields, so callers set the message and handle the close icon
 * themselves.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.Util;

public class TTSDownloadPluginView extends LinearLayout {
    public TextView messageText;
    public ImageView closeIcon;

    public TTSDownloadPluginView(Context context) {
        this(context, null);
    }

    public TTSDownloadPluginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSDownloadPluginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {

        // Background comes from Util.getShapeRoundBg with an 8dp value and the black colour; the
        // padding keeps the content away from its edges.
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(8), getResources().getColor(R.color.black)));
        setPadding(Util.dipToPixel(22), Util.dipToPixel(17), Util.dipToPixel(22), Util.dipToPixel(17));

        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // Runs after messageText exists, so the text gets its colour before being added.
        refreshNightDay();
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(messageText, textParams);

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.icon_knowledge_float_close);
        LayoutParams closeIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the icon vertically against the message text.
        closeIconParams.gravity = Gravity.CENTER_VERTICAL;
        closeIconParams.leftMargin = Util.dipToPixel(15);
        addView(closeIcon, closeIconParams);
    }

    /**
     * Picks the text colour from the night flag at call time and does nothing before messageText
     * is created.
     */
    public void refreshNightDay() {
        if (messageText == null)
            return;
        messageText.setTextColor(getResources().getColor(ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? R.color.color_FF999999 : R.color.item_book_tv_tag_operation_color));
    }


}
