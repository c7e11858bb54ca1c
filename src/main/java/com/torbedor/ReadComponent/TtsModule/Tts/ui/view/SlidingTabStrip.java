/*
 * Shows a horizontally scrolling row of tab titles bound to a ViewPager, with a rounded indicator
 * under the tabs that slides between them as pages scroll. setViewPager installs a
 * PageChangeHandler on the pager, builds one tab view per adapter page with that page's title, and
 * colours the current tab's text. While the pager scrolls, the handler writes the page index and
 * fraction into selectedPosition and positionOffset, scrolls the strip, and invalidates, so onDraw
 * can place the indicator between the current and next tab. Page events and tab clicks are passed
 * on to the delegate listeners. Theme changes re-read colours from ThemeManager and repaint.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.slidingBar.IndicationInterpolator;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabStrip extends HorizontalScrollView implements ThemeChangeListener {
    /**
     * <pre>
     * 代理本控件的ViewPager.OnPageChangeListener监听器.
     * setViewPager() method will replace the setOnPageChangeListener() method of ViewPager
     * 注意：本控件统一了我们业务里的ViewPager的获取，不能再通过ViewPager的setOnPageChangeListener方法注册监听器，所以自己添加
     * </pre>
     */
    public ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Receives the index of a clicked tab, counted in tabsContainer order, which matches the
     * pager's page order.
     */
    public interface OnTabClickListener {
        void onTabClick(int tabIndex);
    }

    private OnTabClickListener delegateTabClickListener;

    /**
     * Sole child of this scroll view, holding one tab view per page; child i stands for page i,
     * which onDraw, scrollToTab and the click lookup all rely on.
     */
    private LinearLayout tabsContainer;

    private ViewPager viewPager;

    /**
     * Page count taken from the adapter in populateTabs; it stays zero until setViewPager runs, so
     * onDraw and scrollToTab return early before then.
     */
    private int tabCount;
    /**
     * Written by PageChangeHandler.onPageScrolled together with positionOffset, the pager's
     * fraction (0 to below 1) of the way toward page selectedPosition + 1.
     */
    private int selectedPosition;
    private float positionOffset;
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private RectF indicatorRect = new RectF();

    private int indicatorColor;
    private int indicatorHeight;
    /**
     * Fixed indicator width in pixels, independent of tab width; onDraw centres it under each tab.
     */
    private int indicatorWidth;
    private float dividerFactor;
    private int tabTextSize;


    /**
     * Pixels left of the selected tab's left edge that stay visible after scrollToTab.
     */
    private int scrollOffset;

    /**
     * Chooses the weighted equal-width params over wrap-content params when tabs are created.
     */
    private boolean shouldExpand;
    private int tabPaddingLeftRight;
    private int selectedColor;
    private int defaultColor;

    private final Paint bottomBorderPaint;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;

    private int bottomBorderHeight;
    private int tabBackgroundResId;
    private int bottomBorderColor;
    private int dividerColor;

    private int indicatorInterpolation;
    /**
     * Each index's membership is passed to createDefaultTabView as its isHighLightBg flag.
     */
    private List<Integer> highlightedTabs;
    /**
     * Turns on anti-aliasing and bitmap filtering for whatever the canvas draws after it is set.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float indicatorRadius;
    private int tabPaddingBottom;
    /**
     * One params instance is shared by every wrap-content tab; the expanded one has zero width and
     * weight 1, so expanded tabs split the container width equally.
     */
    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Stretches tabsContainer to at least this view's width, which expanded tabs need to fill
        // the strip.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;

        highlightedTabs = new ArrayList<>();

        indicatorWidth = PluginBridge.getDimen(R.dimen.dp_16);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);

        shouldExpand = a.getBoolean(R.styleable.SlidingTabStrip_shouldExpand, false);
        tabBackgroundResId = a.getResourceId(R.styleable.SlidingTabStrip_tabBackground1, R.drawable.background_tab);
        // Defaults are dp values times density, e.g. 24dp at density 2 gives 48px.
        scrollOffset = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_scrollOffset, (int) (24 * density));
        tabPaddingLeftRight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_tabPadding1, (int) (15 * density));
        dividerFactor = a.getFloat(R.styleable.SlidingTabStrip_dividerFactor, 0.5f);
        bottomBorderHeight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_bottomBorderHeight, (int) (2 * density));
        indicatorHeight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_indicatorHeight, (int) (8 * density));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The attribute arrives in pixels and is divided back to sp, e.g. the default 14 * 3 =
        // 42px at scaledDensity 3 becomes 14, which createDefaultTabView applies with
        // COMPLEX_UNIT_SP.
        tabTextSize = Math.round(a.getDimension(R.styleable.SlidingTabStrip_tabTextSize, 14 * scaledDensity) / scaledDensity);

        TypedValue outValue = new TypedValue();
        // With reference resolution on, outValue.data is read directly as the theme's packed
        // foreground colour.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);

        int colorForeground = outValue.data;
        // Keeps the foreground's RGB and sets alpha to 38 of 255, used as the fallback for divider
        // and bottom border colours.
        int defaultBottomBorderColor = colorWithAlpha(colorForeground, (byte) 38);

        dividerColor = a.getColor(R.styleable.SlidingTabStrip_dividerColor, defaultBottomBorderColor);
        bottomBorderColor = a.getColor(R.styleable.SlidingTabStrip_bottomBorderColor, defaultBottomBorderColor);

        indicatorColor = a.getColor(R.styleable.SlidingTabStrip_indicatorColor, getResources().getColor(R.color.color_common_text_accent));

        // The selected title colour falls back to the indicator colour.
        selectedColor = a.getColor(R.styleable.SlidingTabStrip_selectedColor, indicatorColor);
        defaultColor = a.getColor(R.styleable.SlidingTabStrip_defaultColor, getResources().getColor(android.R.color.black));

        // The fallback is the field's own current value, which is still 0 here.
        indicatorInterpolation = a.getInt(R.styleable.SlidingTabStrip_indicatorInterpolation, indicatorInterpolation);

        a.recycle();
        tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);

        IndicationInterpolator.of(indicatorInterpolation);

        tabPaddingBottom = Util.dipToPixel(getContext(), 6);

        // Displays wider than 480 use the rect-radius dimension for the indicator corners; others
        // use the px_1 dimension.
        indicatorRadius = getResources().getDimension(PluginBridge.getDisplayWidth() > 480 ? R.dimen.sliding_tab_strip_rect_radius : R.dimen.px_1);

        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(1 * density);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // HorizontalScrollView allows one direct child, so every tab goes into tabsContainer
        // instead.
        addView(tabsContainer);

        highlightedTabs.clear();
    }

    /**
     * Builds one tab: a padded RelativeLayout with the tab background and one centred single-line
     * TextView as child 0; populateTabs sets the title and updateTabTextColors sets the colour
     * only when child 0 is a TextView.
     */
    protected ViewGroup createDefaultTabView(Context context, boolean isHighLightBg) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        int padding = tabPaddingLeftRight;
        relativeLayout.setPadding(padding, 0, padding, tabPaddingBottom);
        relativeLayout.setBackgroundResource(tabBackgroundResId);
        // Layout mode is fixed when the tab is created, so enableExpand must be called before
        // setViewPager to affect the tabs.
        relativeLayout.setLayoutParams(shouldExpand ? expandedTabLayoutParams : tabLayoutParams);

        TextView textView = new TextView(context);
        textView.setId(R.id.sliding_tab_strip_textview);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        textView.setSingleLine();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relativeLayout.addView(textView, params);
        return relativeLayout;
    }

    public void enableExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * Needs the pager's adapter to be set; tabCount is captured once here, so later adapter
     * changes only show after setViewPager runs again.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = createDefaultTabView(getContext(), highlightedTabs.contains(i));
            if (tabView != null && tabView.getChildAt(0) instanceof TextView) {
                TextView tv = (TextView) tabView.getChildAt(0);
                tv.setText(adapter.getPageTitle(i));
            }
            if (tabView != null) {
                // Each tab gets its own listener, which finds the tab's index by view identity at
                // click time.
                tabView.setOnClickListener(new TabClickListener());
            }
            tabsContainer.addView(tabView);
        }
    }

    /**
     * Scrolls so that the tab's left edge plus positionOffset pixels lands scrollOffset pixels
     * from the strip's left; e.g. left 300, offset 40, scrollOffset 48 gives scrollTo(292), which
     * HorizontalScrollView clamps to its scrollable range.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        final int tabCount = this.tabCount;
        if (tabCount == 0 || tabPosition < 0 || tabPosition >= tabCount) {
            return;
        }

        View selectedChild = tabsContainer.getChildAt(tabPosition);
        if (selectedChild != null) {
            // The first tab at rest gets no margin, so it stays flush with the left edge.
            int extraOffset = (tabPosition > 0 || positionOffset > 0) ? scrollOffset : 0;
            int newScrollX = selectedChild.getLeft() + positionOffset;
            scrollTo(newScrollX - extraOffset, 0);
        }
    }

    /**
     * Puts the strip back at the pager's current page when the view is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            selectedPosition = viewPager.getCurrentItem();
            scrollToTab(selectedPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.setDrawFilter(drawFilter);
        // Layout previews and an empty strip draw nothing beyond the base view.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getMeasuredHeight();

        // draw indicator line, centered under the current tab and moving towards the next one while scrolling
        View currentTab = tabsContainer.getChildAt(selectedPosition);
        // Centres the indicator in the current tab, e.g. tab left 100 and width 80 with indicator
        // width 32 give left 124.
        int left = currentTab.getLeft() + (currentTab.getWidth() - indicatorWidth) / 2;

        // Moves toward the next tab's centred position by the page fraction, e.g. next tab left
        // 180 and width 100 give 214, and offset 0.5 gives 124 + 0.5 * 90 = 169; the last tab has
        // no next one, so the indicator stays put.
        if (selectedPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
            int nextTabLeft = nextTab.getLeft() + (nextTab.getWidth() - indicatorWidth) / 2;
            float p = positionOffset;
            left = (int) (p * (nextTabLeft - left) + left);
        }
        int right = left + indicatorWidth;

        // Bottom-aligned inside the bottom padding, indicatorHeight tall.
        indicatorRect.set(left, height - indicatorHeight - getPaddingBottom(), right, height - getPaddingBottom());
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        selectedColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color);
        indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color));
        bottomBorderPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_bar_bottomborder));
        defaultColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_title_text_color);
        if (viewPager != null) {
            updateTabTextColors(viewPager.getCurrentItem());
        }
        invalidate();
    }

    /**
     * The tab at curIndex gets selectedColor and every other tab defaultColor; tabs whose child 0
     * is not a TextView are skipped.
     */
    private void updateTabTextColors(int curIndex) {
        for (int i = 0; i < tabCount; i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof ViewGroup && TextView.class.isInstance(((ViewGroup) child).getChildAt(0))) {
                ((TextView) ((ViewGroup) child).getChildAt(0)).setTextColor(i == curIndex ? selectedColor : defaultColor);
            }
        }
    }

    /**
     * Replaces the alpha channel and keeps red, green and blue.
     */
    private static int colorWithAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Installed on the pager by setViewPager; each callback updates the strip first and then
     * passes the same arguments to delegatePageListener.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        /**
         * Last scroll state the pager reported; onPageSelected reads it to decide whether to jump.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Bounds come from the actual child count, so positions without a tab view are
            // ignored.
            final int tabCount = tabsContainer.getChildCount();
            if (position < 0 || position >= tabCount) {
                return;
            }

            selectedPosition = position;
            SlidingTabStrip.this.positionOffset = positionOffset;

            View selectedTitle = tabsContainer.getChildAt(position);
            // Turns the page fraction into pixels of the current tab's width, e.g. 0.25 of a 120px
            // tab gives 30px, so the strip follows the drag.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {

            updateTabTextColors(position);
            // While dragging or settling, onPageScrolled keeps moving the strip, so the jump to
            // the tab happens only when the pager reports idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
                invalidate();
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

    }

    /**
     * Finds the clicked view's index by identity among tabsContainer's children and reports it;
     * the pager is not switched here, and a view not found produces no callback.
     */
    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                if (v == tabsContainer.getChildAt(i)) {
                    if (delegateTabClickListener != null) {
                        delegateTabClickListener.onTabClick(i);
                    }
                    return;
                }
            }
        }

    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener delegatePageListener) {
        this.delegatePageListener = delegatePageListener;
    }

    public void setDelegateTabClickListener(OnTabClickListener delegateTabClickListener) {
        this.delegateTabClickListener = delegateTabClickListener;
    }

    /**
     * A null pager is ignored; old tabs are removed before rebuilding, and the listener is
     * installed before the tabs are built and coloured, which needs the tabs in place.
     */
    public void setViewPager(ViewPager pager) {
        if (pager == null) {
            return;
        }
        this.viewPager = pager;
        tabsContainer.removeAllViews();

        pager.setOnPageChangeListener(new PageChangeHandler());
        populateTabs();

        updateTabTextColors(viewPager.getCurrentItem());
    }

    public int getBottomBorderColor() {
        return bottomBorderColor;
    }

    public int getBottomBorderHeight() {
        return bottomBorderHeight;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getDividerFactor() {
        return dividerFactor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setBottomBorderColor(int bottomBorderColor) {
        this.bottomBorderColor = bottomBorderColor;
    }

    public void setBottomBorderHeight(int bottomBorderHeight) {
        this.bottomBorderHeight = bottomBorderHeight;
    }

    /**
     * Read by updateTabTextColors, so the new colour shows at the next page selection or theme
     * change.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setDividerFactor(float dividerFactor) {
        this.dividerFactor = dividerFactor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    /**
     * Read on every scrollToTab call, so it applies from the next scroll.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Like defaultColor, this applies when titles are next recoloured.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Read only by createDefaultTabView, so it affects tabs built after the call.
     */
    public void setTabPaddingLeftRight(int tabPaddingLeftRight) {
        this.tabPaddingLeftRight = tabPaddingLeftRight;
    }

    /**
     * Value is in sp and is read only when tabs are created.
     */
    public void setTabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
    }
}
