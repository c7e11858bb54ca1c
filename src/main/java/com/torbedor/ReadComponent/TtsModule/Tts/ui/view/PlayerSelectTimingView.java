/*
 * Shows timer choices as outlined text buttons in two centered rows of three: an off option, four
 * minute options and a blank sixth cell that only fills the second row. initViews builds the rows
 * and one TimingItem per option holding its label, minutes and view, and each clickable view
 * carries its index as its tag. onClick turns that tag back into an index for selectItem.
 * selectItem restyles the old and the new option and reports the index and its minutes to the
 * OnTimingSelectedListener.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;

public class PlayerSelectTimingView extends LinearLayout implements View.OnClickListener {
    private TimingItem[] items;
    private Drawable normalBackground, selectedBackground;
    /**
     * -1 means no option is highlighted yet.
     */
    private int selectedIndex = -1;
    private int normalTextColor, selectedTextColor;
    private OnTimingSelectedListener listener;

    public PlayerSelectTimingView (Context context) {
        this( context, (AttributeSet) null );
    }

    public PlayerSelectTimingView (Context context, @Nullable AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public PlayerSelectTimingView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        initViews( context );
    }

    private TextView createOption(Context context, String txt, int itemHeight, int itemDimen, int spacing, int idx) {
        TextView tv_option = new TextView( context );
        LayoutParams layoutParams = new LayoutParams( itemDimen, itemHeight );
        // Indices 1 and 4 are the middle cells of each row; margins on both sides give the 10dp
        // gaps between the three fixed 93dp cells.
        if (idx == 1 || idx == 4) {
            layoutParams.leftMargin = spacing;
            layoutParams.rightMargin = spacing;
        }
        tv_option.setLayoutParams( layoutParams );
        tv_option.setGravity( Gravity.CENTER );
        // The blank sixth cell gets no outline, so it stays invisible while still taking up its
        // slot.
        if (idx != 5) {
            tv_option.setBackgroundDrawable( normalBackground );
        }
        tv_option.setText( txt );
        tv_option.setTextColor( normalTextColor );
        tv_option.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13 );
        tv_option.setMaxLines( 1 );
        tv_option.setEllipsize( TextUtils.TruncateAt.END );
        return tv_option;
    }

    private void initViews(Context context) {
        normalTextColor = getResources().getColor( R.color.item_h1_text_color );
        selectedTextColor = getResources().getColor( R.color.theme_color_font );
        int padding = Util.dipToPixel( context, 12 );

        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        setOrientation( LinearLayout.VERTICAL );

        LinearLayout ll_option = new LinearLayout( context );
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        ll_option.setGravity( Gravity.CENTER_HORIZONTAL );
        layoutParams.bottomMargin = padding;
        layoutParams.topMargin = Util.dipToPixel( context, 6 );
        ll_option.setLayoutParams( layoutParams );
        addView( ll_option );

        LinearLayout ll_option1 = new LinearLayout( context );
        LayoutParams layoutParams2 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        ll_option1.setGravity( Gravity.CENTER_HORIZONTAL );
        layoutParams2.bottomMargin = Util.dipToPixel( context, 28 );
        ll_option1.setLayoutParams( layoutParams2 );
        addView( ll_option1 );

        int itemHeight = Util.dipToPixel( context, 40 );
        int itemDimen = Util.dipToPixel( context, 93 );
        int spacing = Util.dipToPixel( context, 10.0f );

        // If the 0.67dp stroke converts to 0 pixels on a low-density screen, it is forced to 1px
        // so the outline still shows.
        int strokeWidth = Util.dipToPixel( context, 0.67f );
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }

        normalBackground = Util.getShapeRoundBg( strokeWidth, 0xFF979797, Util.dipToPixel( context, 2.67f ), 0 );
        selectedBackground = Util.getShapeRoundBg( strokeWidth, selectedTextColor, Util.dipToPixel( context, 2.67f ), 0 );

        String[] names = {"关闭定时", "15分钟", "30分钟", "60分钟", "90分钟", "  "};
        // Minutes for each option, in the same order as names. -1 is reported for the off choice,
        // and -2 belongs to the blank cell.
        long[] optionMinutes = {-1, 15L, 30L, 60L, 90L, -2};

        items = new TimingItem[names.length];

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            items[i] = new TimingItem();
            items[i].label = name;
            items[i].minutes = optionMinutes[i];

            TextView view = createOption( context, name, itemHeight, itemDimen, spacing, i );
            // The blank cell gets no tag and no click listener, so taps on it never reach
            // selectItem.
            if (i != 5) {
                view.setTag( i );
                view.setOnClickListener( this );
            }
            items[i].view = view;
            // Indices 0–2 fill the first row and 3–5 the second.
            if (i < 3) {
                ll_option.addView( view );
            } else {
                ll_option1.addView( view );
            }

        }


    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        if (tag instanceof Integer) {
            selectItem( (Integer) tag );
        }
    }

    /**
     * Accepts -1 through items.length − 1. Passing -1 only removes the current highlight, leaves
     * selectedIndex as it was and calls no listener. Any other index is highlighted and reported,
     * even if it was already selected.
     */
    public void selectItem(int index) {
        if (items == null || index < -1 || index >= items.length) {
            return;
        }
        if (selectedIndex > -1) {
            items[selectedIndex].view.setTextColor( normalTextColor );
            items[selectedIndex].view.setBackgroundDrawable( normalBackground );
        }
        if (index >= 0) {
            items[index].view.setTextColor( selectedTextColor );
            items[index].view.setBackgroundDrawable( selectedBackground );
            selectedIndex = index;
            if (listener != null) {
                listener.onTimingSelected( index, items[index].minutes );
            }
        }
    }

    public void setOnTimingSelectedListener(OnTimingSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimingSelectedListener {
        public void onTimingSelected(int index, long minute);
    }

    private static class TimingItem {
        String   label;
        TextView view;
        long     minutes;
    }
}
