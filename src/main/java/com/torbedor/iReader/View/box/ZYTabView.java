/*
 * Horizontal tab bar that creates one centered single-line TextView per string resource and lays
 * them out in equal-width columns. It colors the selected tab and draws an optional bottom divider
 * and a sliding rounded indicator. buildTab must run first, because onLayout, setIndexSelected and
 * setOnTabClickedListener all rely on the tabs array and tabCount it sets. updateSelectDive takes
 * a position and a fraction, and dispatchDraw moves the indicator between that tab and the next.
 * setTabTextSize and the text color setters change no existing tab; buildTab and later selection
 * changes use the new values, while the indicator and divider setters show on the next draw.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.slidingBar.IndicationInterpolator;

public class ZYTabView extends FrameLayout {
    private Paint selectPaint;
    /**
     * Index of the tab whose text has selectedColor; it is separate from position, which only
     * drives the indicator.
     */
    private int selectedIndex = 0;
    private int tabCount = 0;
    private float tabTextSize = 15;
    private int unselectedColor;
    private int selectedColor;
    private Paint divPaint;
    /**
     * 0 means no divider line is drawn.
     */
    private int divColor = 0;
    /**
     * Divider thickness in pixels, drawn along the bottom edge.
     */
    private int divLength = 1;
    /**
     * Indicator width in pixels, centered on the tab; read from the sliding_tab_strip_line_width
     * dimension unless setSelectDivWith changes it.
     */
    private int selectDivWidth;
    private boolean indicatorEnabled = true;
    /**
     * 2 dp indicator height, converted using the application context when the view is created.
     */
    private int indicatorHeight = Util.dipToPixel(AppState.getAppContext(), 2);
    private TextView[] tabs;
    /**
     * With the default 0, the indicator sits under the tab at position until updateSelectDive
     * is called.
     */
    private float offset = 0.0F;
    /**
     * Tab the indicator starts from; only updateSelectDive sets it.
     */
    private int position    = 0;
    private OnTabClickListener listener;
    private RectF indicatorRect = new RectF();
    public interface OnTabClickListener {
        void onTabClicked(int index, View view);
    }

    public ZYTabView(Context context) {
        super(context);
        unselectedColor = AppState.getResources().getColor(R.color.color_common_text_primary);
        selectedColor = Util.getMildNightColor(AppState.getResources().getColor(R.color.color_common_text_accent));
        selectDivWidth = AppState.getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_line_width);
        new IndicationInterpolator.SlidingTabBarBuilder();
        initPaint(context);
    }

    public ZYTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedColor = AppState.getResources().getColor(R.color.color_common_text_primary);
        selectedColor = Util.getMildNightColor(AppState.getResources().getColor(R.color.color_common_text_accent));
        selectDivWidth = AppState.getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_line_width);
        new IndicationInterpolator.SlidingTabBarBuilder();
        initPaint(context);
    }

    public ZYTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unselectedColor = AppState.getResources().getColor(R.color.color_common_text_primary);
        selectedColor = Util.getMildNightColor(AppState.getResources().getColor(R.color.color_common_text_accent));
        selectDivWidth = AppState.getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_line_width);
        new IndicationInterpolator.SlidingTabBarBuilder();
        initPaint(context);
    }

    private void initPaint(Context context) {
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(selectedColor);
    }

    public void buildTab(int[] strRes) {
        // Null or empty input returns at once, keeping any previous tabs and count.
        if (strRes == null || strRes.length == 0) {
            return;
        }
        tabCount = strRes.length;
        tabs = new TextView[tabCount];

        Context context = getContext();
        for (int i = 0; i < tabCount; i++) {
            tabs[i] = new TextView(context);
            tabs[i].setText(strRes[i]);
            tabs[i].setTextSize(tabTextSize);
            // Only the tab at selectedIndex (0 unless changed beforehand) gets the selected color.
            if (selectedIndex == i) {
                tabs[i].setTextColor(selectedColor);
            } else {
                tabs[i].setTextColor(unselectedColor);
            }
            tabs[i].setMaxEms(6);
            tabs[i].setSingleLine();
            // At most 6 ems on one line, with long titles shortened in the middle.
            tabs[i].setEllipsize(TextUtils.TruncateAt.MIDDLE);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setBackgroundResource(R.drawable.bg_water_wave_rectangle);
            // The WRAP_CONTENT width is superseded by onLayout, which gives each tab an equal
            // share of the width.
            addView(tabs[i],new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
        }
    }

    public void disableIndicator() {
        indicatorEnabled = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divColor != 0) {
            if (divPaint == null) {
                divPaint = new Paint();
                divPaint.setColor(divColor);
            }
            // Divider spans the full width in the bottom divLength pixels and is drawn before the
            // indicator, so the indicator sits on top of it.
            canvas.drawRect(0, getMeasuredHeight() - divLength, getWidth(), getMeasuredHeight(), divPaint);
        }

        View view = getChildAt(position);
        // Left edge that centers an indicator of selectDivWidth on the child. Example: a child at
        // 0 with width 200 and an indicator of 40 give 0 - (40 - 200) / 2 = 80.
        int cur = view.getLeft() - (selectDivWidth - view.getWidth()) / 2;
        int next;
        // Interpolates toward the next tab by offset; cur 80, next 280 and offset 0.25 give 80 +
        // 200 * 0.25 = 130. For the last tab there is no next, so offset is ignored.
        if (position < getChildCount() - 1) {
            next = getChildAt(position+1).getLeft() - (selectDivWidth - getChildAt(position + 1).getWidth()) / 2;
            cur = (int) (cur + (next - cur) * offset);
        }
        if (indicatorEnabled) {
            // The indicator fills the bottom indicatorHeight pixels and has 3-pixel corner radii.
            indicatorRect.set(cur, getMeasuredHeight() - indicatorHeight, cur + selectDivWidth, getMeasuredHeight());
            canvas.drawRoundRect(indicatorRect, 3, 3, selectPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = getMeasuredHeight();
        // Integer division gives each tab floor(width / tabCount); 1000 px over 3 tabs gives 333
        // each, leaving one pixel column on the right unused.
        int itemWidth = getMeasuredWidth() / tabCount;
        int tempWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            // Each tab starts at the offset that centers its measured height but reaches down to
            // the layout's bottom edge.
            tabs[i].layout(tempWidth, (height - tabs[i].getMeasuredHeight()) / 2, tempWidth + itemWidth, height);
            tempWidth += itemWidth;
        }
    }

    public void setDivColor(int divColor) {
        this.divColor = divColor;
        if (divColor != 0) {
            divPaint = new Paint();
            divPaint.setColor(divColor);
        }
    }

    public void setDivLenght(int divLenght) {
        this.divLength = divLenght;
    }

    public void setIndexSelected(int index) {
        // An index past the end is clamped to the last tab.
        if (index >= tabs.length) {
            index = tabs.length - 1;
        }
        // The same index returns early, so a color changed through setSelectedTabColor does not
        // reach the current tab until the selection moves.
        if (selectedIndex == index) {
            return;
        }
        // The old tab is set back to the unselected color before selectedIndex moves, so exactly
        // one tab shows the selected color.
        tabs[selectedIndex].setTextColor(unselectedColor);
        selectedIndex = index;
        tabs[selectedIndex].setTextColor(selectedColor);
    }

    public void setOnTabClickedListener(OnTabClickListener listener) {
        this.listener = listener;
        // Without built tabs only the listener is stored; click handlers are attached only to the
        // tabs that exist at this call.
        if (tabs == null)
            return;
        for (int i = 0; i < tabCount; i++) {
            // The index is stored as a view tag and read back in onClick, so one handler class
            // serves every tab.
            tabs[i].setTag(R.id.tag_key, i);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag(R.id.tag_key);
                    // The field is read at click time, so clicks always go to the most recently
                    // set listener.
                    if (ZYTabView.this.listener != null) {
                        ZYTabView.this.listener.onTabClicked(id, v);
                    }
                }
            });
        }

    }

    public void setSelectDivWith(int selectDivWith) {
        this.selectDivWidth = selectDivWith;
    }

    public void setSelectPaintColor(int color) {
        selectPaint.setColor(color);
    }

    public void setSelectedTabColor(int selectedTabColor) {
        this.selectedColor = selectedTabColor;
    }

    public void setTabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
    }

    public void setUnSelectedTabColor(int unSelectedTabColor) {
        this.unselectedColor = unSelectedTabColor;
    }

    public void updateSelectDive(int position, float offset) {
        this.position = position;
        this.offset = offset;
        // Redraws on the next animation frame; this moves only the indicator, and text colors
        // change through setIndexSelected.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
