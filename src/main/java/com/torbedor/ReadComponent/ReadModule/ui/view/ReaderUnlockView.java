/*
 * Builds a purchase overlay for locked content: a 96dp fade from transparent_white into the theme
 * background, then a panel with the price line, the account balance line, an auto-buy checkbox and
 * a full-width unlock button. setData fills the two text lines from a ReadOrder's chargingInfo,
 * isAutoOrderChecked reports the checkbox, and setOnContentClickListener wires the unlock button.
 * init runs from every constructor, so all four fields are non-null before any public method can
 * be called.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * 自动购买 蒙层
 */
@SuppressLint("SetTextI18n")
public class ReaderUnlockView extends LinearLayout
{
    private TextView tvUnLock;
    private TextView tvCurPrice;
    private TextView tvTotalBalance;
    /**
     * Read back through isAutoOrderChecked; nothing in this class reacts when it changes.
     */
    private CheckBox checkBox;

    public ReaderUnlockView(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderUnlockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ReaderUnlockView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);

        int[] pageColor = {getResources().getColor(R.color.transparent_white), ReadColorSupportUtil.getThemeBgColor()};
        GradientDrawable mDrawableUp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pageColor);
        View viewUp = new View(context);
        viewUp.setBackground(mDrawableUp);
        LinearLayout.LayoutParams paramsUp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(96));
        addView(viewUp, paramsUp);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ReadColorSupportUtil.getThemeBgColor());
        container.setPadding(Util.dipToPixel(20), Util.dipToPixel(26), Util.dipToPixel(20), Util.dipToPixel(24));
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvCurPrice = new TextView(context);
        tvCurPrice.setMaxLines(1);
        tvCurPrice.setEllipsize(TextUtils.TruncateAt.END);
        tvCurPrice.setTextColor(getResources().getColor(R.color.color_222222));
        tvCurPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(tvCurPrice, params);

        tvTotalBalance = new TextView(context);
        tvTotalBalance.setTextColor(getResources().getColor(R.color.color_222222));
        tvTotalBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvTotalBalance.setMaxLines(1);
        tvTotalBalance.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(tvTotalBalance, params1);

        checkBox = new CheckBox(context);
        checkBox.setText("自动购买下一章");
        checkBox.setTextColor(getResources().getColor(R.color.color_A6222222));
        checkBox.setButtonDrawable(R.drawable.bg_auto_buy);
        // The checkbox starts ticked, so isAutoOrderChecked returns true until the user unticks
        // it.
        checkBox.setChecked(true);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        checkBox.setPadding(Util.dipToPixel(6), 0, 0, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = Util.dipToPixel(12);
        container.addView(checkBox, params2);

        tvUnLock = new TextView(context);
        tvUnLock.getPaint().setFakeBoldText(true);
        tvUnLock.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel(150), getResources().getColor(R.color.color_FF6D00)));
        tvUnLock.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        tvUnLock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvUnLock.setText("点击解锁");
        tvUnLock.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(48));
        params3.topMargin = Util.dipToPixel(16);
        container.addView(tvUnLock, params3);
    }

    /**
     * Reports the state at call time, typically read when the unlock button is tapped.
     */
    public boolean isAutoOrderChecked()
    {
        return checkBox.isChecked();
    }

    /**
     * Missing order or missing chargingInfo hides the whole overlay with GONE instead of showing
     * empty lines.
     */
    public void setData(ReadOrder readOrder)
    {
        if (readOrder == null || readOrder.chargingInfo == null)
        {
            setVisibility(GONE);
            return;
        }
        SpannableString cover = new SpannableString("本篇价格：" + readOrder.chargingInfo.price + " 豆币");
        // The prefix 本篇价格： is 5 characters, so the span covers only the price digits: price 30
        // turns characters 5 to 7 orange and leaves the unit text plain.
        cover.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6D00)), 5, 5 + String.valueOf(readOrder.chargingInfo.price).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvCurPrice.setText(cover);
        // Cash balance and coupon balance are shown side by side, for example 账户余额：12 豆币 3 豆券 for
        // balances 12 and 3.
        tvTotalBalance.setText("账户余额：" + readOrder.chargingInfo.yueBalance + " 豆币 " + readOrder.chargingInfo.couponBalance + " 豆券");
    }

    /**
     * The listener goes on the unlock button only; taps elsewhere on the overlay, including the
     * checkbox, do not reach it.
     */
    public void setOnContentClickListener(OnClickListener l)
    {
        tvUnLock.setOnClickListener(l);
    }
}
