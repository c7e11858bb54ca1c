/*
 * A vertical block of a 6dp divider strip above a full-width, 50dp delete button whose background
 * and text colour change with the pressed and enabled states. setDeleteCount sets the button's
 * label and enabled state from a count. Zero shows the plain delete label and disables the button,
 * a positive count is formatted into the label and enables it, and a negative count leaves both as
 * they were.
 */
package com.torbedor.iReader.batch.ui.view;

import com.torbedor.iReader.common.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.tools.Util;

public class DeleteView extends LinearLayout{
    private Context context;

    private View divider;
    private TextView deleteButton;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // A parent that adds this view with its own layout params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        // These are not LinearLayout params, so addView converts them through
        // generateLayoutParams, keeping the width and height.
        RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 6));
        divider.setLayoutParams(lpDivider);
        divider.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.local_book_bottom_layer));

        deleteButton = new TextView(context);
        RelativeLayout.LayoutParams lpBtnDelete = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50));

        deleteButton.setLayoutParams(lpBtnDelete);
        deleteButton.setGravity(Gravity.CENTER);
        // Shown only until setDeleteCount is first called.
        deleteButton.setText("删除（6）");
        // The single-argument setTextSize uses sp units.
        deleteButton.setTextSize(16);

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set added next
        // matches every state, so the pressed entry must come before it or it would never show.
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        background.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FCFCFC")));
        deleteButton.setBackgroundDrawable(background);

        int normalColor = getResources().getColor(R.color.colorAccent);
        // Both the press and disabled text colours are the accent colour with alpha factors of 0.5
        // and 0.35 passed to getAlphaColor.
        int pressColor = ReadColorSupportUtil.getAlphaColor(normalColor, 0.5f);
        int disableColor = ReadColorSupportUtil.getAlphaColor(normalColor, 0.35f);
        deleteButton.setTextColor(Util.createColorStateList(normalColor, pressColor, disableColor));

        addView(divider);
        addView(deleteButton);
    }

    public void setDeleteCount(int count) {
        // A negative count returns without changing the label or the enabled state.
        if (count < 0) {
            return;
        } else if (count == 0) {
            deleteButton.setText(context.getString(R.string.download_menu_delete));
            deleteButton.setEnabled(false);
        } else {
            String deleteTextTemp = context.getString(R.string.download_delete);
            // The count replaces the format specifier in the string resource; with count 3, the
            // resource's placeholder becomes 3.
            String deleteText = String.format(deleteTextTemp, count);
            deleteButton.setText(deleteText);
            deleteButton.setEnabled(true);
        }
    }
}
