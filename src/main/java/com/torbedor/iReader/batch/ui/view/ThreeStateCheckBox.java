/*
 * A horizontal row holding a checkbox that cannot be clicked by itself and a hidden "disabled"
 * icon, where the whole row takes the clicks. checkedStatus holds 0 for unchecked, 1 for checked
 * and 2 for disabled. setCheckStatus shows the matching child and sets the box. toggleCheck flips
 * the box only when the status is not 2 and then reads the status back from the box. onClick calls
 * toggleCheck and reports the new checked state to the listener only when a toggle happened.
 */
package com.torbedor.iReader.batch.ui.view;

import com.torbedor.iReader.common.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.Util;

/**
 * ================================================
 * 支持三种状态的CheckBox
 * <p>
 * ================================================
 */
public class ThreeStateCheckBox extends LinearLayout implements View.OnClickListener {
    /**
     * Computed once when the class loads, so the application context from AppState must already
     * exist before this class is first used.
     */
    public static final int padding = Util.dipToPixel(AppState.getAppContext(), 3);
    public static final int iconSize = Util.dipToPixel(AppState.getAppContext(), 20);

    private ImageView disabledIcon;
    private AppCompatCheckBox checkBox;
    private ActionClickedListener actionListener;

    //状态0：未选中；状态1：已选中；状态2：不可用
    private int checkedStatus;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPadding(padding, padding, padding, padding);

        disabledIcon = new ImageView(context);
        disabledIcon.setImageResource(R.drawable.icon_disabled);
        LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.CENTER;
        // Reuses an existing dimension as the gap between the checkbox and the icon.
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.menu_setting_item_summary_margin_top);
        disabledIcon.setLayoutParams(lp);
        disabledIcon.setClickable(false);
        disabledIcon.setFocusable(false);
        disabledIcon.setFocusableInTouchMode(false);
        disabledIcon.setVisibility(GONE);

        // Inflating with a null root drops the layout params of the root tag, so the next line
        // sets them. The cast needs the layout's root to be an AppCompatCheckBox.
        checkBox = (AppCompatCheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
        checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With the children not clickable or focusable, touches on the box reach this row's
        // OnClickListener instead.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);

        setOnClickListener(this);

        addView(checkBox);
        addView(disabledIcon);
    }

    public int getCheckedStatus() {
        return checkedStatus;
    }

    public boolean isChecked() {
        return checkedStatus == 1;
    }

    public boolean isDisabled() {
        return checkedStatus == 2;
    }

    public CheckBox getInnerCheckedBox() {
        return checkBox;
    }

    @Override
    public void onClick(View v) {
        // A click in the disabled state makes toggleCheck return false, so the listener is not
        // called.
        if (toggleCheck() && actionListener != null) {
            actionListener.onActionClicked(checkBox.isChecked());
        }
    }

    public void setCheckStatus(int status) {
        // A value other than 0, 1 or 2 changes neither child but is still stored, so isChecked and
        // isDisabled both return false, and toggleCheck still flips the box.
        switch (status) {
            case 0:
            case 1:
                disabledIcon.setVisibility(GONE);
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(status == 1);
                break;
            case 2:
                checkBox.setVisibility(GONE);
                disabledIcon.setVisibility(VISIBLE);
                break;
        }
        checkedStatus = status;
    }

    public void setChecked(boolean checked) {
        // checkedStatus is not updated here, so isChecked can disagree with the box until the next
        // toggleCheck or setCheckStatus.
        checkBox.setChecked(checked);
    }

    public void setOnActionClickedListener(ActionClickedListener listener) {
        this.actionListener = listener;
    }

    public boolean toggleCheck() {
        if (checkedStatus == 2) {
            return false;
        }

        checkBox.toggle();
        // Reads the status back from the box after the flip: an unchecked box becomes checked, so
        // the status becomes 1.
        checkedStatus = checkBox.isChecked() ? 1 : 0;
        return true;
    }

    public interface ActionClickedListener {
        void onActionClicked(boolean isChecked);
    }
}
