/*
 * Draws a fixed overlay with no data or callbacks: a 96dp strip that fades from transparent_white
 * into the theme background, then a solid panel in that same colour holding three centred lines of
 * text saying the piece has been taken down, that some content can no longer be bought or read,
 * and that swiping shows the next piece. Everything is created once in init, which each
 * constructor calls.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * 下架蒙层
 */
@SuppressLint("SetTextI18n")
public class ReaderUndercarriageView extends LinearLayout
{
    public ReaderUndercarriageView(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderUndercarriageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ReaderUndercarriageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        setOrientation(VERTICAL);

        // The gradient ends on the same theme colour the panel below uses, so the strip blends
        // into the panel without a visible edge.
        int[] pageColor = {getResources().getColor(R.color.transparent_white), ReadColorSupportUtil.getThemeBgColor()};
        GradientDrawable mDrawableUp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pageColor);
        View viewUp = new View(context);
        viewUp.setBackground(mDrawableUp);
        LinearLayout.LayoutParams paramsUp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(96));
        addView(viewUp, paramsUp);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ReadColorSupportUtil.getThemeBgColor());
        // CENTER_HORIZONTAL centres each WRAP_CONTENT line inside the full-width panel.
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setPadding(0, Util.dipToPixel(20), 0, Util.dipToPixel(20));
        addView(container, params);

        TextView tvTitle = new TextView(context);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(getResources().getColor(R.color.color_A6222222));
        tvTitle.setText("本篇已下架");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.getPaint().setFakeBoldText(true);
        // Title and description are limited to one line with an ellipsis; the hint line has no
        // such limit and can wrap.
        container.addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tvDesc = new TextView(context);
        tvDesc.setTextColor(getResources().getColor(R.color.color_A6222222));
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDesc.setMaxLines(1);
        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
        tvDesc.setText("部分内容不再支持购买和阅读");
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = Util.dipToPixel(4);
        container.addView(tvDesc, params2);

        TextView tvHint = new TextView(context);
        tvHint.setTextColor(getResources().getColor(R.color.color_59222222));
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvHint.setText("滑动查看下一篇");
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.topMargin = Util.dipToPixel(8);
        container.addView(tvHint, params3);
    }
}
