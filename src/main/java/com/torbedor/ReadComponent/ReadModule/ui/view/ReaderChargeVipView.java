/*
 * Builds a locked-content prompt panel in code and reports which part the reader tapped. The
 * constructors all call init, which creates the view tree once: a 96dp gradient strip, a charge
 * row with fixed text, and a fixed-height VIP box holding a title, a description, four fixed tag
 * labels and a button. The VIP box and the root each use this view as click listener, so onClick
 * forwards a single boolean to the OnChargeOrVipClick set through setOnContentClickListener.
 * setData runs after init; it hides or shows the whole panel and the VIP box, and fills the title
 * and description with spans that highlight the numbers.
 */
package com.torbedor.ReadComponent.ReadModule.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

/**
 * Silences the lint check on literal and concatenated strings passed to setText, which both init
 * and setData do.
 */
@SuppressLint("SetTextI18n")
public class ReaderChargeVipView extends LinearLayout implements View.OnClickListener {
    /**
     * Pixel sizes are converted from dp once per instance, so every spacing in init uses the same
     * rounded values.
     */
    private final int DP_1 = Util.dipToPixel(1);
    private final int DP_10 = Util.dipToPixel(10);
    private final int DP_11 = Util.dipToPixel(11);
    private final int DP_12 = Util.dipToPixel(12);
    private final int DP_16 = Util.dipToPixel(16);
    private final int DP_19 = Util.dipToPixel(19);
    private final int DP_20 = Util.dipToPixel(20);
    private final int DP_24 = Util.dipToPixel(24);
    private final int DP_40 = Util.dipToPixel(40);
    private final int DP_96 = Util.dipToPixel(96);

    private LinearLayout llOuter;// 底部容器 - 背景色
    private LinearLayout llInner;// 充值入口
    private LinearLayout rlVip;// 底部充值 VIP 入口父容器
    private LinearLayout llVipTitle;//会员标题
    private TextView tvVip;//会员标题
    private TextView tvVipDesc;//会员文案
    /**
     * Box holding the four tag labels in two rows; setData swaps its background drawable depending
     * on whether unreadCount is positive.
     */
    private LinearLayout llTagInfo;
    private OnChargeOrVipClick onChargeOrVipClick;// 充值or VIP 入口点击监听

    public ReaderChargeVipView(Context context) {
        super(context);
        init(context);
    }

    public ReaderChargeVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderChargeVipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setData reads rlVip, tvVip, tvVipDesc and llTagInfo, which are assigned only here, so init
     * must run first. Each call appends a new set of children and rebinds those fields to the
     * newest ones.
     */
    public void init(Context context) {
        setOrientation(VERTICAL);
        // LinearLayouts and TextViews are not clickable by default, so a tap on the charge row or
        // the padding reaches this root listener and reports false.
        setOnClickListener(this);

        /* 顶部透明Item */
        int[] c = new int[2];
        // The strip fades from transparent to the theme background, and llOuter uses the same
        // theme color, so the strip runs straight into the panel without a visible edge.
        c[0] = getResources().getColor(R.color.transparent_white);
        c[1] = ReadColorSupportUtil.getThemeBgColor();
        GradientDrawable rectShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c);
        View topView = new View(context);
        topView.setBackground(rectShape);
        LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, DP_96);
        addView(topView, topViewParams);

        /* 底部容器 - 背景色 */
        llOuter = new LinearLayout(context);
        llOuter.setOrientation(VERTICAL);
        llOuter.setBackgroundColor(ReadColorSupportUtil.getThemeBgColor());
        llOuter.setPadding(DP_16, DP_24, DP_16, DP_24);
        LayoutParams pzLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(llOuter, pzLayoutParams);

        /* 底部充值入口父容器 */
        llInner = new LinearLayout(context);
        // llInner keeps LinearLayout's default horizontal orientation, so the text and the arrow
        // sit centred in one row.
        llInner.setGravity(Gravity.CENTER);
        LayoutParams pzTvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llOuter.addView(llInner, pzTvLayoutParams);
        {
            TextView tv_chong = new TextView(context);
            tv_chong.setTextColor(getResources().getColor(R.color.color_C97930));
            tv_chong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 字体大小设成 14 sp
            tv_chong.setText("本篇还有90%内容未读，充值解锁全文");
            LayoutParams tv_chongLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llInner.addView(tv_chong, tv_chongLayoutParams);

            ImageView iconRightArrows = new ImageView(context);
            iconRightArrows.setImageResource(R.drawable.vip_rightarrow);
            LayoutParams iconArrowsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The 1dp top margin moves the arrow down slightly to line it up with the text
            // baseline.
            iconArrowsParams.topMargin = DP_1;
            iconArrowsParams.gravity = Gravity.CENTER_VERTICAL;
            llInner.addView(iconRightArrows, iconArrowsParams);
        }

        /* 底部VIP入口父容器 */
        rlVip = new LinearLayout(context);
        rlVip.setOrientation(VERTICAL);
        rlVip.setGravity(Gravity.CENTER_HORIZONTAL);
        // The VIP box has a fixed 200dp height, so the title and description are limited to one
        // line and ellipsized to stay inside it.
        LayoutParams rlVipLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(200));
        rlVipLayoutParams.topMargin = DP_24;
        rlVipLayoutParams.bottomMargin = Util.dipToPixel(3);
        llOuter.addView(rlVip, rlVipLayoutParams);
        rlVip.setPadding(DP_20, DP_12, DP_20, DP_12);
        rlVip.setBackgroundResource(R.drawable.bg_vip_tip);
        rlVip.setVisibility(VISIBLE);
        // Its own listener lets onClick tell VIP taps apart from charge taps. The child texts and
        // tag rows set no listener, so taps on them fall through to rlVip.
        rlVip.setOnClickListener(this);
        {
            llVipTitle = new LinearLayout(context);
            llVipTitle.setOrientation(HORIZONTAL);
            llVipTitle.setGravity(Gravity.CENTER);
            LayoutParams llTitleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rlVip.addView(llVipTitle, llTitleLayoutParams);
            {
                // A 40x1dp decorative line placed before the title; the one at 142 mirrors it on
                // the right.
                View iconRightArrows = new View(context);
                iconRightArrows.setBackgroundResource(R.drawable.img_left_vip_title);
                LayoutParams iconArrowsLeftParams = new LayoutParams(DP_40, DP_1);
                iconArrowsLeftParams.rightMargin = DP_10;
                llVipTitle.addView(iconRightArrows, iconArrowsLeftParams);
            }
            {
                tvVip = new TextView(context);
                tvVip.setGravity(Gravity.CENTER);
                // Gives the title a resource id so other code can look it up with findViewById.
                tvVip.setId(R.id.id_tv);
                tvVip.setTextColor(getResources().getColor(R.color.color_FFA56A00));
                tvVip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);// 字体大小设成 16 sp
                tvVip.setMaxLines(1);
                tvVip.setEllipsize(TextUtils.TruncateAt.END);
                // Bold is drawn through the Paint flag, so the typeface itself stays unchanged.
                tvVip.getPaint().setFakeBoldText(true);
                LayoutParams vipTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llVipTitle.addView(tvVip, vipTextViewParams);
            }
            {
                View iconRightArrows = new View(context);
                iconRightArrows.setBackgroundResource(R.drawable.img_right_vip_title);
                LayoutParams iconArrowsLeftParams = new LayoutParams(DP_40, DP_1);
                iconArrowsLeftParams.leftMargin = DP_10;
                llVipTitle.addView(iconRightArrows, iconArrowsLeftParams);
            }
            {
                tvVipDesc = new TextView(context);
                tvVipDesc.setTextColor(getResources().getColor(R.color.color_C97930));
                tvVipDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 字体大小设成 14 sp
                tvVipDesc.setMaxLines(1);
                tvVipDesc.setEllipsize(TextUtils.TruncateAt.END);
                tvVipDesc.getPaint().setFakeBoldText(true);
                LayoutParams vipTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                vipTextViewParams.topMargin = DP_12;
                rlVip.addView(tvVipDesc, vipTextViewParams);
            }
            {

                // The box is a fixed 67dp high. After 17dp top and 8dp bottom padding, 42dp
                // remain, which is exactly two 19dp rows plus the 4dp gap at 198.
                llTagInfo = new LinearLayout(context);
                llTagInfo.setOrientation(LinearLayout.VERTICAL);
                llTagInfo.setPadding(0, Util.dipToPixel(17), 0, Util.dipToPixel(8));
                LayoutParams vipTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(67));
                rlVip.addView(llTagInfo, vipTextViewParams);
                {
                    LinearLayout ll1 = new LinearLayout(context);
                    LayoutParams ll1Params = new LayoutParams(LayoutParams.MATCH_PARENT, DP_19);
                    llTagInfo.addView(ll1, ll1Params);
                    {
                        TextView WeDu2000 = new TextView(context);
                        WeDu2000.setGravity(Gravity.LEFT);
                        WeDu2000.setMaxLines(1);
                        WeDu2000.setPadding(DP_20, 0, DP_20, 0);
                        WeDu2000.setTextColor(getResources().getColor(R.color.color_C97930));
                        WeDu2000.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        WeDu2000.setText("无敌流文 2000+");
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Both labels in a row are MATCH_PARENT with weight 1, so LinearLayout
                        // gives each exactly half of the row width.
                        layoutParams.weight = 1;
                        ll1.addView(WeDu2000, layoutParams);
                    }
                    {
                        TextView DaRenNi1000 = new TextView(context);
                        DaRenNi1000.setGravity(Gravity.LEFT);
                        DaRenNi1000.setMaxLines(1);
                        DaRenNi1000.setPadding(DP_20, 0, DP_20, 0);
                        DaRenNi1000.setTextColor(getResources().getColor(R.color.color_C97930));
                        DaRenNi1000.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        DaRenNi1000.setText("打脸逆袭 1000+");
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1;
                        ll1.addView(DaRenNi1000, layoutParams);
                    }
                }
                {
                    LinearLayout ll2 = new LinearLayout(context);
                    LayoutParams ll2Params = new LayoutParams(LayoutParams.MATCH_PARENT, DP_19);
                    ll2Params.topMargin = Util.dipToPixel(4);
                    llTagInfo.addView(ll2, ll2Params);
                    {
                        TextView XianNiHouTian800 = new TextView(context);
                        XianNiHouTian800.setGravity(Gravity.LEFT);
                        XianNiHouTian800.setMaxLines(1);
                        XianNiHouTian800.setPadding(DP_20, 0, DP_20, 0);
                        XianNiHouTian800.setTextColor(getResources().getColor(R.color.color_C97930));
                        XianNiHouTian800.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        XianNiHouTian800.setText("先虐后甜 800+");
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1;
                        ll2.addView(XianNiHouTian800, layoutParams);
                    }
                    {
                        TextView FuZhaiYiMan600 = new TextView(context);
                        FuZhaiYiMan600.setGravity(Gravity.LEFT);
                        FuZhaiYiMan600.setMaxLines(1);
                        FuZhaiYiMan600.setPadding(DP_20, 0, DP_20, 0);
                        FuZhaiYiMan600.setTextColor(getResources().getColor(R.color.color_C97930));
                        FuZhaiYiMan600.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        FuZhaiYiMan600.setText("复仇悬疑 600+");
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1;
                        ll2.addView(FuZhaiYiMan600, layoutParams);
                    }
                }
            }
            {
                TextView tvVipFree = new TextView(context);
                tvVipFree.setGravity(Gravity.CENTER);
                tvVipFree.setId(R.id.id_tv_vip);
                tvVipFree.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                tvVipFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvVipFree.setText("会员免费读");
                tvVipFree.getPaint().setFakeBoldText(true);
                tvVipFree.setPadding(DP_16, DP_11, DP_16, DP_11);
                tvVipFree.setBackground(getResources().getDrawable(R.drawable.bg_charge_vip));
                LayoutParams vipFreeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Insets the button by 24dp on each side inside the VIP box's own 20dp padding.
                vipFreeParams.rightMargin = vipFreeParams.leftMargin = DP_24;
                vipFreeParams.topMargin = DP_12;
                rlVip.addView(tvVipFree, vipFreeParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setOnContentClickListener has supplied a listener.
        if (onChargeOrVipClick == null) {
            return;
        }
        // true only when the tapped view is rlVip (VIP entry); a tap reaching the root reports
        // false (charge entry).
        onChargeOrVipClick.onChargeClick(v == rlVip);
    }

    /**
     * 设置文本信息
     * @param unreadCount 剩余章节 未阅读
     * @param guideType   引导类型
     */
    public void setData(ReadOrder readOrder, int unreadCount, int guideType) {
        // Hides the whole panel, charge row included, if any of the three objects is missing. A
        // later call with complete data makes it visible again.
        if (readOrder == null
                || readOrder.chargingInfo == null
                || readOrder.mFeePreInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // ReadOrder.isShowVIPGuide decides from guideType and unreadCount whether to show the VIP
        // box; if it returns false, only the charge row is shown.
        if (readOrder.isShowVIPGuide(guideType, unreadCount)) {
            rlVip.setVisibility(VISIBLE);
            final ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6D00));
            String vip = "最低 " + readOrder.mFeePreInfo.mVipDayPrice + " 元/日免费畅读";
            SpannableString spannableString = new SpannableString(vip);
            // The prefix "最低 " is three characters, so the price starts at index 3. For example, a
            // price that prints as "0.3" gets the orange span over indices 3 to 6.
            spannableString.setSpan(span, 3, String.valueOf(readOrder.mFeePreInfo.mVipDayPrice).length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvVip.setText(spannableString);// 显示VIP 惠选

            String tagPrefix = "合集内剩余 ";
            String tagSuffix = " 篇未读故事    +    超大会员文库";
            // For unreadCount 12, the text is the prefix plus "12" plus the suffix; for zero or a
            // negative count, only the fixed library phrase is shown.
            String vipTagString = unreadCount > 0 ? tagPrefix + unreadCount + tagSuffix : "超大会员文库";
            SpannableString vipTagSpannable = new SpannableString(vipTagString);
            if(unreadCount > 0){
                llTagInfo.setBackgroundResource(R.drawable.bg_tag_info1);
                // The prefix is six characters long, so for unreadCount 12 the span covers indices
                // 6 to 8. The same span object is reused from the title.
                vipTagSpannable.setSpan(span, tagPrefix.length(), tagPrefix.length() + String.valueOf(unreadCount).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }else {
                llTagInfo.setBackgroundResource(R.drawable.bg_tag_info2);
            }
            tvVipDesc.setText(vipTagSpannable);// 显示VIP 惠选

        } else {
            // Hidden with GONE so llOuter shrinks around the charge row. tvVip and tvVipDesc keep
            // whatever text they last had.
            rlVip.setVisibility(GONE);
        }
    }


    /**
     * Replaces any earlier listener; passing null makes onClick ignore taps.
     */
    public void setOnContentClickListener(OnChargeOrVipClick l) {
        onChargeOrVipClick = l;
    }

    /**
     * isVipCharge is true for taps in the VIP box and false for taps elsewhere on the panel.
     */
    public interface OnChargeOrVipClick {
        // 充值或者VIP 充值，点击监听
        void onChargeClick(boolean isVipCharge);
    }
}
