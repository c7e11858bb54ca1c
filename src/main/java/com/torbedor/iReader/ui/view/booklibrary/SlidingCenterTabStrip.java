/*
 * Draws a horizontally scrollable strip of text or icon tabs tied to a ViewPager, with a rounded
 * indicator under the current tab and an optional dot marker. setViewPager builds one TabItem per
 * adapter page, laid out left to right, and installs a PageChangeListener whose onPageScrolled
 * calls scrollToTab so the strip slides and the indicator moves while pages scroll. Drags,
 * OverScroller flings and page scrolls all set a per-step pixel shift, scrollDelta, which
 * clampScroll bounds and updateTabPositions adds to every tab's left edge before onDraw paints the
 * tabs in visibleTabs. Taps are reported to OnTabClickListener. Touch handling reads the tabs list
 * that setViewPager builds.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.cache.BitmapCache;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.slidingBar.IndicationInterpolator;

import java.util.ArrayList;

public class SlidingCenterTabStrip extends View implements ThemeChangeListener {
    /**
     * Computed once when the class loads, from the application context; used as the dot radius and
     * as the unit for the dot's offsets.
     */
    private static final int INDICATOR_PADDING = Util.dipToPixel(AppState.getAppContext(), 3);
    private final Paint borderPaint;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;
    private final Paint redDotPaint;
    private final Paint textPaint;
    private Paint.FontMetricsInt fontMetrics;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private boolean isDragging;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int lastTouchY;
    private int lastTouchX;
    private int lastScrollX;
    private boolean isScrollingLeft;
    /**
     * Receives every pager event after the strip has handled it, since setViewPager replaces the
     * pager's own listener.
     */
    public ViewPager.OnPageChangeListener delegatePageListener;
    private int tabBackground;
    private int scrollOffset;
    private int tabPaddingLeftRight;
    private float dividerFactor;
    private int bottomBorderHeight;
    private int indicatorHeight;
    private int tabTextSize;
    private int indicatorColor;
    private int selectedColor;
    private int defaultColor;
    private int selectedIndex = 0;
    private int tabCount;
    /**
     * Pixel shift for the next updateTabPositions call, not a running total; positive values move
     * the tabs right.
     */
    private int scrollDelta;
    private int textBaseline;
    private int dividerColor;
    private int bottomBorderColor;
    private int indicatorInterpolation;
    private IndicationInterpolator tabIndicationInterpolator;
    private float rectRadius;
    /**
     * Fraction between the current page and the next one, from onPageScrolled; updateIndicator
     * only interpolates while it is above 0.
     */
    private float pageOffset;
    private ViewPager viewPager;
    private boolean hasDragged;
    /**
     * Shared by all text tabs and measured lazily in TabItem.getHeight; 0 means not yet measured.
     */
    private int chineseCharWidth = 0;
    private OnTabClickListener tabClickListener;
    private RectF indicatorRect = new RectF();
    private Point touchDownPoint = new Point();
    private TabItem selectedTab;
    private ArrayList<TabItem> tabs;
    /**
     * Rebuilt on each position or selection refresh with the tabs that overlap the view
     * horizontally; only these are drawn.
     */
    private ArrayList<TabItem> visibleTabs;

    public SlidingCenterTabStrip(Context context) {
        this(context, null);
    }

    public static String getIconTabTitle(int iconResId, int iconHeight, int textColor, int iconOffsetY, int tabPadding) {
        return "#@" + iconResId + "_" + iconHeight + "_" + textColor + "_" + iconOffsetY + "_" + tabPadding;
    }

    public void setDelegateTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Returns false when every tab already fits in the view. Otherwise only the sign of diff
     * matters: moving right is refused once the first tab's left is at 0 or beyond, and moving
     * left once the last tab's right is within the width. With width 1000, first left -200 and
     * last right 900, a positive diff returns true and a negative one false.
     */
    private boolean canScroll(float diff) {
        if (tabs.get(0).getLeft() >= 0 && tabs.get(tabCount - 1).getRight() <= getMeasuredWidth()) {
            return false;
        } else {
            if ((diff > 0 && tabs.get(0).getLeft() >= 0) || (diff < 0 && tabs.get(tabCount - 1).getRight() <= getMeasuredWidth())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Runs the scroller from 0 with a positive velocity capped at maxFlingVelocity;
     * isScrollingLeft records the direction, and computeScroll turns scroller progress into signed
     * per-frame deltas. Positive velocity sets isScrollingLeft, which makes the deltas positive
     * and moves the tabs right, up to the distance the first tab sits left of 0.
     */
    private void fling(int velocityX) {
        // Reset so that the first computeScroll measures progress from the scroller's start at 0.
        scrollDelta = 0;
        lastScrollX = 0;
        if (velocityX < 0) {
            isScrollingLeft = false;
            final int maxX = tabs.get(tabCount - 1).getRight() - (scroller.getCurrX());
            scroller.fling(0, 0, velocityX < -maxFlingVelocity ? maxFlingVelocity : -velocityX, 0, 0, maxX, 0, 0);
        } else {
            isScrollingLeft = true;
            final int minX = velocityX > maxFlingVelocity ? maxFlingVelocity : velocityX;
            final int maxX = -tabs.get(0).getLeft();
            scroller.fling(0, 0, minX, 0, 0, maxX, 0, 0);
        }
        // Applies the zeroed delta and invalidates, and the next draw starts the computeScroll
        // frames.
        refreshTabs();
    }

    private int parseTabId(String title) {
        if (title.startsWith("#@")) {
            int id = -1;
            try {
                id = Integer.parseInt(title.substring(2).split("_")[0]);
            } catch (Exception e) {
                // not a number: keep -1
            }
            return id;
        } else {
            return -1;
        }
    }

    /**
     * The icon constructor loads the bitmap; the remaining fields then override height, color,
     * offset and padding. The width keeps the bitmap's aspect ratio: a 60x30 bitmap at height 20
     * gets width (20/30)*60 = 40. A parse error, or a bitmap that failed to load, ends in the
     * catch and returns null.
     */
    private TabItem createTab(int id, String title) {
        TabItem tab = new TabItem(id, tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        try {
            String[] infos = title.substring(2).split("_");
            if (infos.length > 1) {
                int height = Integer.parseInt(infos[1]);
                if (height <= 0) {
                    // 如果<=0 = 图片原始高度
                    tab.iconHeight = tab.icon.getHeight();
                } else {
                    tab.iconHeight = height;
                }
                tab.iconWidth = (int) ((tab.iconHeight * 1f / tab.icon.getHeight()) * tab.icon.getWidth());
            } else {
                tab.iconHeight = tab.icon.getHeight();
                tab.iconWidth = tab.icon.getWidth();
            }
            if (infos.length > 2) {
                tab.textColor = Integer.parseInt(infos[2]);
            }
            if (infos.length > 3) {
                tab.iconOffsetY = Integer.parseInt(infos[3]);
            }
            if (infos.length > 4) {
                // Added to both sides on top of the normal side padding; top and bottom padding
                // stay 0.
                int padding = Integer.parseInt(infos[4]);
                // 改变padding
                tab.paddingLeft += padding;
                tab.paddingRight += padding;
            }
            return tab;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Horizontal two-color gradient from x0 to x1; REPEAT tiles it beyond that range.
     */
    private Shader createGradient(int x0, int x1, int color0, int color1) {
        return new LinearGradient(x0, 0, x1, 0, new int[]{color0, color1}, null, Shader.TileMode.REPEAT);
    }

    /**
     * Creates one tab per page and places them edge to edge from x=0 by summing widths; widths 80
     * and 120 give lefts 0, 80 and 200. A null adapter leaves the existing lists unchanged.
     * selectedIndex has to be set before this runs, because it picks selectedTab.
     */
    private void updateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        tabCount = adapter.getCount();
        tabs = new ArrayList<>();
        visibleTabs = new ArrayList<>();
        if (tabCount > 0) {
            for (int i = 0; i < tabCount; i++) {
                String title = !TextUtils.isEmpty(adapter.getPageTitle(i)) ? adapter.getPageTitle(i).toString() : "";
                int id = parseTabId(title);
                // Only positive ids are treated as icons; an icon title that fails to parse falls
                // back to a text tab showing the raw title.
                if (id > 0) {
                    TabItem iconTab = createTab(id, title);
                    tabs.add(iconTab != null ? iconTab : new TabItem(title, tabPaddingLeftRight, 0, tabPaddingLeftRight, 0));
                } else {
                    tabs.add(new TabItem(title, tabPaddingLeftRight, 0, tabPaddingLeftRight, 0));
                }
                if (i == 0) {
                    tabs.get(i).setLeft(0);
                } else {
                    tabs.get(i).setLeft(tabs.get(i - 1).getLeft() + tabs.get(i - 1).getWidth());
                }
            }
            selectedTab = tabs.get(selectedIndex);
        } else {
            // With no pages the lists are emptied, and onDraw returns early because tabCount is 0.
            tabs.clear();
            visibleTabs.clear();
            invalidate();
        }
    }

    private void refreshTabs() {
        // Positions go first so that the indicator is computed from the shifted tab edges.
        updateTabPositions();
        updateIndicator();
        invalidate();
    }

    /**
     * The constructor passes (byte)(255 * 0.15f), which is 38, so the result has alpha 38 out of
     * 255.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Boundaries are inclusive, so x on an edge shared by two tabs goes to the lower index; x
     * outside every tab returns -1.
     */
    private int tabIndexAt(float x) {
        for (int i = 0; i < tabCount; i++) {
            if (x >= tabs.get(i).getLeft() && x <= tabs.get(i).getRight()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The indicator spans the middle third of the selected tab: width 90 at left 30 gives 60 to
     * 90. While pageOffset is above 0, each edge moves toward the next tab's middle third by its
     * own interpolator factor, so the edges can travel at different rates. A textColor of -1 means
     * no tab color and is replaced by indicatorColor.
     */
    private void updateIndicator() {
        if (selectedTab == null) {
            return;
        }
        scrollDelta = clampScroll(scrollDelta);
        float indicatorHeight = this.indicatorHeight;
        float left = selectedTab.getLeft() + selectedTab.getWidth() / 3;
        float right = selectedTab.getRight() - selectedTab.getWidth() / 3;
        final int colorSelectedFrom = selectedTab.textColor;
        int colorSelectedTo = colorSelectedFrom;
        float _rightForGradient = right;
        if (pageOffset > 0 && selectedIndex < tabCount - 1) {
            TabItem tab = tabs.get(selectedIndex + 1);
            float rightFactor = tabIndicationInterpolator.getRightEdge(pageOffset);
            float leftFactor = tabIndicationInterpolator.getLeftEdge(pageOffset);
            left = (int) (left + leftFactor * (tab.getLeft() + tab.getWidth() / 3 - left));
            right = (int) (right + rightFactor * (tab.getRight() - tab.getWidth() / 3 - right));
            colorSelectedTo = tab.textColor;
            _rightForGradient = tab.getRight() - tab.getWidth() / 3;
        }
        // The top edge lines up with the top of the bottom border strip.
        float y = getMeasuredHeight() - bottomBorderHeight;
        indicatorRect.set(left, y, right, y + indicatorHeight);
        int selectedColor = selectedTab.textColor;

        // Compares the raw tab colors before -1 is replaced; when they differ, the gradient runs
        // from the selected tab's middle third to the right end of the next tab's middle third.
        if (colorSelectedTo != selectedColor) {
            if (selectedColor == -1) {
                selectedColor = indicatorColor;
            }
            if (colorSelectedTo == -1)
                colorSelectedTo = indicatorColor;
            indicatorPaint.setShader(createGradient(
                    selectedTab.getLeft() + selectedTab.getWidth() / 3,
                    (int) _rightForGradient,
                    selectedColor,
                    colorSelectedTo
            ));
        } else {
            if (colorSelectedTo == -1)
                colorSelectedTo = indicatorColor;
            indicatorPaint.setShader(null);
            indicatorPaint.setColor(colorSelectedTo);
        }
    }

    /**
     * Shifts every tab by the clamped scrollDelta and keeps those with right > 0 and left <=
     * width. Each call applies the delta again, so callers set scrollDelta for one step at a time.
     */
    private void updateTabPositions() {
        scrollDelta = clampScroll(scrollDelta);
        visibleTabs.clear();
        for (int i = 0; i < tabCount; i++) {
            TabItem tab = tabs.get(i);
            tab.setLeft(tab.getLeft() + scrollDelta);
            if (tab.getRight() > 0 && tab.getLeft() <= getMeasuredWidth()) {
                visibleTabs.add(tab);
            }
        }
    }

    /**
     * Updates the selected flags and the visible list without moving any tab; the clamped delta is
     * stored but not applied here.
     */
    private void refreshSelection() {
        scrollDelta = clampScroll(scrollDelta);
        visibleTabs.clear();
        for (int i = 0; i < tabCount; i++) {
            TabItem tab = tabs.get(i);
            tab.selected = i == selectedIndex;
            if (tab.getRight() > 0 && tab.getLeft() <= getMeasuredWidth()) {
                visibleTabs.add(tab);
            }
        }
    }

    /**
     * Bounds a shift so the first tab's left never passes 0 and the last tab's right never moves
     * inside the width. First left -50 with scroll 80 becomes 50, landing it at 0. Width 1000,
     * last right 1040, first left -20, scroll -100 gives min(-40, 20) = -40. If all tabs fit (left
     * 0, right 600) it gives min(400, 0) = 0. The tab list must not be empty.
     */
    private int clampScroll(int scroll) {
        if (scroll > 0 && tabs.get(0).getLeft() + scroll >= 0) {
            scroll = 0 - tabs.get(0).getLeft();
        }
        if (scroll < 0 && tabs.get(tabCount - 1).getRight() + scroll <= getMeasuredWidth()) {
            scroll = Math.min(getMeasuredWidth() - tabs.get(tabCount - 1).getRight(), 0 - tabs.get(0).getLeft());
        }
        return scroll;
    }

    @Override
    public void computeScroll() {
        // Called while the view draws; refreshTabs invalidates, which keeps frames coming until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            final int currentX = scroller.getCurrX();
            if (isScrollingLeft) {
                // Each frame applies only the distance covered since the last frame, because
                // updateTabPositions adds deltas cumulatively.
                scrollDelta = currentX - lastScrollX;
            } else {
                scrollDelta = lastScrollX - currentX;
            }
            lastScrollX = currentX;
            refreshTabs();
        }
    }

    public void enableExpand(boolean enable) {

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

    public TabItem getSelectedTab() {
        return selectedTab;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public IndicationInterpolator getTabIndicationInterpolator() {
        return tabIndicationInterpolator;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getTabTextSize() {
        return tabTextSize;
    }

    /**
     * An empty title returns the parent width less 9dp, or this view's width when there is no
     * parent. Otherwise every tab with that title gets its dot, and the center x of the last match
     * is returned. A match lying too far right is first scrolled left: width 1000 with 63dp at
     * 189px and a tab from 900 to 1000 gives min(-89, 0) = -89.
     */
    public int getTabXOffset(String title) {
        if (TextUtils.isEmpty(title)) {
            if (getParent() != null) {
                return ((View) getParent()).getMeasuredWidth() - Util.dipToPixel(getContext(), 9);
            }
            return getMeasuredWidth();
        }
        int offset = 0;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (title.equals(tab.title)) {
                if (tab.left > getMeasuredWidth() - Util.dipToPixel(getContext(), 63)) {
                    scrollDelta = Math.min(getMeasuredWidth() - Util.dipToPixel(getContext(), 63) - tab.left,
                            getMeasuredWidth() - tab.getRight());
                    refreshTabs();
                }
                tab.showDot = true;
                // Read after any refreshTabs above, so the offset reflects the shifted position.
                offset = tab.left + tab.getWidth() / 2;
            }
        }
        LogUtil.I("Guide", " offset" + offset);
        invalidate();
        return offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        for (int i = 0; i < visibleTabs.size(); i++) {
            TabItem tab = visibleTabs.get(i);
            // A selected tab loses its dot, so a dot stays only until its tab is drawn selected.
            if (tab.selected) {
                textPaint.setColor(indicatorColor);
                tab.showDot = false;
            } else {
                textPaint.setColor(defaultColor);
            }
            if (tab.showDot) {
                // 绘制小的提示点
                int x = tab.getRight() - tab.paddingRight;
                canvas.drawCircle(x + INDICATOR_PADDING / 2, tab.getTop() + INDICATOR_PADDING * 3, INDICATOR_PADDING, redDotPaint);
            }
            if (tab.type == 0) {
                // The x is the tab's center because textPaint uses center alignment.
                canvas.drawText(tab.title, tab.getLeft() + tab.getWidth() / 2f, textBaseline, textPaint);
            } else {
                if (tab.icon != null) {
                    // Icon tabs built by the icon constructor have bounds, so the bitmap is scaled
                    // into iconWidth by iconHeight with its bottom on the baseline, moved down by
                    // iconOffsetY.
                    if (tab.iconBounds != null) {
                        int left = tab.getLeft() + tab.paddingLeft;
                        int top = textBaseline - tab.iconHeight + tab.iconOffsetY;
                        tab.iconBounds.set(left, top, left + tab.iconWidth, top + tab.iconHeight);
                        canvas.drawBitmap(tab.icon, null, tab.iconBounds, textPaint);
                    } else {
                        canvas.drawBitmap(tab.icon, tab.getLeft() + tab.paddingLeft, textBaseline - tab.icon.getHeight(), textPaint);
                    }
                }
            }

        }
        // The border and then the indicator are drawn after the tabs, so the indicator is painted
        // over them.
        canvas.drawRect(0, getMeasuredHeight() - bottomBorderHeight, canvas.getWidth(), getMeasuredHeight(), borderPaint);
        canvas.drawRoundRect(indicatorRect, rectRadius, rectRadius, indicatorPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (selectedTab != null) {
            // Centers the text vertically; fontMetrics.top is negative, so height 100 with top -30
            // and bottom 8 gives (100 + 22) / 2 = 61. Text tabs have top and bottom padding 0.
            textBaseline = (getHeight() - selectedTab.paddingBottom + selectedTab.paddingTop - (fontMetrics.bottom + fontMetrics.top)) / 2;
        } else {
            textBaseline = (getHeight() - tabPaddingLeftRight + tabPaddingLeftRight - (fontMetrics.bottom + fontMetrics.top)) / 2;
        }

    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        indicatorColor = selectedColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color);
        indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.sliding_tab_rip_indicator_color));
        borderPaint.setColor(ThemeManager.getInstance().getColor(R.color.transparent));
        defaultColor = ThemeManager.getInstance().getColor(R.color.sliding_tab_title_text_color);
        // A theme change that arrives before tabs exist would make clampScroll read a missing
        // first tab, so the error is only logged.
        try {
            refreshSelection();
            updateIndicator();
            invalidate();
        } catch (Throwable e) {
            LogUtil.D("LM", e.getMessage());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Both outer scroll flags are disabled while the strip owns the touch; ACTION_MOVE
                // may re-enable the right one.
                AppState.setEnableScrollToLeft(false);
                AppState.setEnableScrollToRight(false);
                touchDownPoint.set(x, y);
                isDragging = false;
                lastTouchX = x;
                // A touch stops any running fling.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int dx = x - lastTouchX;
                final int distance = Util.calculateA2B(touchDownPoint, new Point(x, y));
                AppState.setEnableScrollToLeft(false);
                // Hands rightward finger movement to the outer scroll only when the strip cannot
                // scroll further right.
                AppState.setEnableScrollToRight(!canScroll(1) && dx > 0);
                // Dragging starts once the finger is touchSlop from the down point and stays on
                // until up or cancel.
                if (distance >= touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    if (!hasDragged) {
                        hasDragged = true;
                        int dx2 = Math.abs(x - lastTouchX);
                        int dy2 = Math.abs(y - lastTouchY);
                    }
                    // Keeps the parent from taking over the gesture once the strip is dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Each move applies just the movement since the previous event.
                    scrollDelta = dx;
                    lastTouchX = x;
                    lastTouchY = y;
                    if (canScroll(scrollDelta)) {
                        refreshTabs();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);
                final int velocityX = (int) velocityTracker.getXVelocity();
                if (isDragging && Math.abs(velocityX) > minFlingVelocity && canScroll(scrollDelta)) {
                    fling(velocityX);
                } else if (!isDragging) {
                    // lastTouchX only changes on down and while dragging, so for a tap it is the
                    // down position. Taps on the selected tab or outside every tab are ignored;
                    // the listener gets the tab index.
                    if (tabClickListener != null && selectedIndex != tabIndexAt(lastTouchX) && tabIndexAt(lastTouchX) != -1) {
                        tabClickListener.onTabClick(tabIndexAt(lastTouchX));
                    }
                }
            }
            // ACTION_UP falls through to here so the tracker and drag flags are reset at the end
            // of every gesture.
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.clear();
                isDragging = false;
                hasDragged = false;
            }
        }
        return true;
    }

    /**
     * Shifts the tabs so that a point moving from the selected tab's center toward the next tab's
     * center lands at half the display width. positionOffset is in pixels of that center-to-center
     * distance. Selected tab left 400 width 100 (x = 450), next tab left 500 width 200 (target
     * 600), offset 75 gives 75 + 450 - 540 = -15, so scrollDelta is 15 before clamping.
     */
    public void scrollToTab(int tabPosition, int positionOffset) {
        if (tabCount == 0 || tabPosition < 0 || tabPosition >= tabCount || selectedIndex < 0) {
            return;
        }
        int halfWidth = DeviceInforPlugin.DisplayWidth() / 2;
        // The calculation uses selectedIndex; onPageScrolled sets it to tabPosition before calling
        // here.
        TabItem selectedTitle = tabs.get(selectedIndex);
        if (selectedTitle == null) {
            return;
        }
        scrollDelta = selectedTitle.getLeft() + positionOffset;
        int x =  selectedTitle.getLeft() + selectedTitle.getWidth() / 2;
        if (selectedIndex + 1 < tabCount) {
            TabItem nextTitle = tabs.get(selectedIndex + 1);
            int target = nextTitle.getLeft() + nextTitle.getWidth() / 2;
            scrollDelta = -(int) ((target - x) * positionOffset * 1f / ((selectedTitle.getWidth() / 2) + (nextTitle.getWidth() / 2)) + x - halfWidth);
        } else if (tabCount == 1) {//只有一个的时候 不需要移动
            scrollDelta = 0;
        } else {
            // On the last of several tabs, a shift of its whole right edge is clamped so that the
            // tab ends at the view's right edge, or stays put if all tabs fit.
            scrollDelta = -selectedTitle.getRight();
        }
        refreshTabs();
    }

    public void setBottomBorderColor(int color) {
        this.bottomBorderColor = color;
    }

    public void setBottomBorderHeight(int height) {
        this.bottomBorderHeight = height;
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    public void setDividerFactor(float factor) {
        this.dividerFactor = factor;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
    }

    public void setScrollOffset(int px) {
        this.scrollOffset = px;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public void setTabIndicationInterpolator(IndicationInterpolator interpolator) {
        this.tabIndicationInterpolator = interpolator;
    }

    public void setTabPaddingLeftRight(int px) {
        this.tabPaddingLeftRight = px;
    }

    /**
     * Refreshes fontMetrics so that the next layout recomputes the baseline; tab widths are
     * measured with textPaint on every call.
     */
    public void setTabTextSize(int sp) {
        tabTextSize = sp;
        textPaint.setTextSize(Util.sp2px(AppState.getAppContext(), tabTextSize));
        fontMetrics = textPaint.getFontMetricsInt();
        requestLayout();
    }

    /**
     * Replaces the pager's listener with the strip's own; other listeners go through
     * setDelegatePageListener. selectedIndex is set before updateTabs because updateTabs reads it.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            this.viewPager.setOnPageChangeListener(new PageChangeListener());
            this.selectedIndex = this.viewPager.getCurrentItem();
            updateTabs();
            refreshSelection();
        }
    }

    public SlidingCenterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);
        a.getBoolean(R.styleable.SlidingTabStrip_shouldExpand, false);
        tabBackground = a.getResourceId(R.styleable.SlidingTabStrip_tabBackground1, R.drawable.background_tab);
        scrollOffset = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_scrollOffset, (int) (24 * density));
        tabPaddingLeftRight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_tabPadding1, (int) (16 * density));
        dividerFactor = a.getFloat(R.styleable.SlidingTabStrip_dividerFactor, 0.5f);
        bottomBorderHeight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_bottomBorderHeight, (int) (2 * density));
        indicatorHeight = a.getDimensionPixelOffset(R.styleable.SlidingTabStrip_indicatorHeight, (int) (8 * density));
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Stored in sp: the pixel dimension divided by scaledDensity and rounded, so 42px at
        // scaledDensity 3 gives 14.
        tabTextSize = Math.round(a.getDimension(R.styleable.SlidingTabStrip_tabTextSize, 14 * scaledDensity) / scaledDensity);
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int colorForegroundBase = outValue.data;
        int colorForegroundAlpha10 = withAlpha(colorForegroundBase, (byte) (255 * 0.15f));
        dividerColor = a.getColor(R.styleable.SlidingTabStrip_dividerColor, colorForegroundAlpha10);
        bottomBorderColor = a.getColor(R.styleable.SlidingTabStrip_bottomBorderColor, colorForegroundAlpha10);
        indicatorColor = a.getColor(R.styleable.SlidingTabStrip_indicatorColor, getResources().getColor(R.color.sliding_tab_rip_indicator_color));
        selectedColor = a.getColor(R.styleable.SlidingTabStrip_selectedColor, indicatorColor);
        defaultColor = a.getColor(R.styleable.SlidingTabStrip_defaultColor, getResources().getColor(android.R.color.black));
        // Defaults to the field's current value, 0, when the attribute is absent.
        indicatorInterpolation = a.getInt(R.styleable.SlidingTabStrip_indicatorInterpolation, indicatorInterpolation);
        a.recycle();
        tabIndicationInterpolator = IndicationInterpolator.of(indicatorInterpolation);
        // The corner radius depends on the display width in pixels.
        if (DeviceInforPlugin.DisplayWidth() > 480) {
            rectRadius = getResources().getDimension(R.dimen.sliding_tab_strip_rect_radius);
        } else {
            rectRadius = getResources().getDimension(R.dimen.px_1);
        }

        borderPaint = new Paint();
        borderPaint.setColor(bottomBorderColor);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(1 * density);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        textPaint = new TextPaint();
        textPaint.setTextSize(Util.sp2px(AppState.getAppContext(), tabTextSize));
        textPaint.setColor(defaultColor);
        textPaint.setAntiAlias(true);
        fontMetrics = textPaint.getFontMetricsInt();
        textPaint.setTextAlign(Paint.Align.CENTER);

        redDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redDotPaint.setColor(getResources().getColor(R.color.theme_red_font_color));

        scroller = new OverScroller(context);
        velocityTracker = VelocityTracker.obtain();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Holds one tab's content, padding and horizontal position; width and height are computed on
     * each call from textPaint or the icon size, and getRight is derived from them.
     */
    public class TabItem {
        public String title;
        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public int left;
        public int top;
        public int bottom;
        public boolean selected;
        public int type;// 0 文字 1 图片
        public int textColor = -1;
        public int iconResId;
        public Bitmap icon;
        public boolean showDot = false;
        private int iconOffsetY;
        private int iconWidth;
        private int iconHeight;
        private Rect iconBounds;

        public TabItem() {
        }

        /**
         * Only positive resource ids are looked up; anything else leaves the tab without a bitmap.
         */
        private Bitmap loadBitmap() {
            if (iconResId > 0) {
                return BitmapCache.getInstance().get(getContext(), iconResId);
            }
            return null;
        }

        public TabItem(String title) {
            this(title, 0);
        }

        public TabItem(String title, int padding) {
            this(title, padding, padding, padding, padding);
        }

        public TabItem(String text, int left, int top, int right, int bottom) {
            this.title = text;
            this.paddingLeft = left;
            this.paddingRight = right;
            this.paddingTop = top;
            this.paddingBottom = bottom;
            this.type = 0;
        }

        /**
         * Loads the bitmap and allocates iconBounds; iconWidth and iconHeight stay 0 until
         * createTab sets them.
         */
        public TabItem(int icon, int left, int top, int right, int bottom) {
            this.iconResId = icon;
            this.paddingLeft = left;
            this.paddingRight = right;
            this.paddingTop = top;
            this.paddingBottom = bottom;
            this.type = 1;
            this.icon = loadBitmap();
            iconBounds = new Rect();
        }

        public int getBottom() {
            return bottom;
        }

        /**
         * Text height is taken as the width of one CJK character, measured once and cached in the
         * outer view for all tabs.
         */
        public int getHeight() {
            if (type == 0) {
                if (chineseCharWidth == 0) {
                    chineseCharWidth = (int) textPaint.measureText("汉");
                }
                return paddingTop + chineseCharWidth + paddingBottom;
            } else {
                return paddingTop + iconHeight + paddingBottom;
            }
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return left + getWidth();
        }

        public int getTop() {
            return top;
        }

        public int getWidth() {
            if (type == 0) {
                return paddingLeft + (int) textPaint.measureText(title) + paddingRight;
            } else {
                return paddingLeft + iconWidth + paddingRight;
            }
        }

        public void setLeft(int left) {
            this.left = left;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabCount = tabs.size();
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }
            selectedIndex = position;
            selectedTab = tabs.get(selectedIndex);
            pageOffset = positionOffset;
            final TabItem tabItem1 = tabs.get(position);
            TabItem tabItem2 = null;
            int length = 0;
            if (selectedIndex + 1 < SlidingCenterTabStrip.this.tabCount) {
                tabItem2 = tabs.get(selectedIndex + 1);
            }
            if (tabItem1 != null && tabItem2 != null) {
                // Pixel progress between the two tab centers: widths 100 and 200 at offset 0.5
                // give (50 + 100) * 0.5 = 75.
                length = (int) ((tabItem1.getWidth()/2 + tabItem2.getWidth()/2) * positionOffset);
            }
            scrollToTab(position, length);
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            refreshSelection();
            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

    }

    /**
     * Receives the index of the tapped tab, as found by tabIndexAt.
     */
    public interface OnTabClickListener {
        void onTabClick(int tabId);
    }
}
