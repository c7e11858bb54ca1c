/*
 * Works out the final size and position of the highlight popup after its dictionary area has been
 * laid out. It registers on the dictionary container's global layout and waits until the owner's
 * dictReady flag is set. It then detaches itself and posts the calculation to the app handler.
 * That calculation writes the owner's menuHeightPx, menuWidthPx, menuTop, menuLeft and
 * positionMode, loads the matching pop animation and shows the menu.
 */
package com.torbedor.iReader.ui.window;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.read.Core.Class.TwoPoints;
import com.torbedor.iReader.tools.DisplayConfig;
import com.torbedor.iReader.tools.Util;

class DictLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

   final WindowReadHighlight owner;
   /**
    * Right-hand limit: caps the menu width and is the base of the largest allowed left edge.
    */
   final  int anchorLeft;
   final  int margin;
   final  int screenHeight;
   final  TwoPoints anchor;
   /**
    * Gap in pixels kept between the selection anchor and the menu edge.
    */
   final  int spacing;
   /**
    * Forwarded to showMenu; setParams passes true and refreshDictLayout passes false.
    */
   final  boolean animate;

    DictLayoutListener(WindowReadHighlight context, int menuLeft2, int dictMarginLeft, int localHeight, TwoPoints anchor, int offset, boolean animate) {
        owner = context;
        this.anchorLeft = menuLeft2;
        this.margin = dictMarginLeft;
        this.screenHeight = localHeight;
        this.anchor = anchor;
        this.spacing = offset;
        this.animate = animate;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before dictReady is set are ignored, and the listener stays registered for
        // the next one.
        if (!owner.dictReady) return;

        owner.dictContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Posting, even with zero delay, runs the sizing after the current layout pass has
        // finished, when the heights read below are set.
        AppState.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置内容高度
                owner.menuHeightPx = Util.dipToPixel(AppState.getAppContext(), 81);
                // 140dp cap on the visible dictionary height; longer content scrolls inside
                // dictScroll.
                int maxDictHeight = Util.dipToPixel(owner.getContext(), 140);
                int DictLayoutChildrenViewMargins = owner.getDictLayoutChildrenViewMargins();//dict不可见时为0，dict可见时为41dp
                int searchRowHeight = 0;
                int supportByTextHeight;
                // 字典内容超过最大高度时，滚动区域固定为最大高度
                if (owner.dictContainer.getHeight() > maxDictHeight ) {
                    // Example at 2x density: a 300px container exceeds the 280px cap, so the
                    // scroll area is fixed at 280px and the height becomes 162 + 82 + 280 plus the
                    // search row and attribution heights.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(owner.menuWidthPx, maxDictHeight);
                    params.height = maxDictHeight;
                    owner.dictScroll.setLayoutParams(params);
                    owner.dictScroll.invalidate();
                    searchRowHeight = owner.searchRow.getHeight();
                    supportByTextHeight = owner.supportByText.getHeight();
                    owner.menuHeightPx += DictLayoutChildrenViewMargins+maxDictHeight+searchRowHeight+supportByTextHeight;
                }
                else if(owner.showDictLayout){// 滚动区域高度与字典内容一致
                    int dictLayoutHeight = 0;
                    // With the scroll area hidden, only the child margins are added to the base
                    // height.
                    if (owner.dictScroll.getVisibility() == View.VISIBLE) {
                        searchRowHeight = owner.searchRow.getHeight();
                        supportByTextHeight = owner.supportByText.getHeight();
                        dictLayoutHeight = owner.dictContainer.getHeight()+searchRowHeight+supportByTextHeight;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(owner.menuWidthPx, owner.dictContainer.getHeight());
                        owner.dictScroll.setLayoutParams(params);
                        owner.dictScroll.invalidate();
                    }
                    owner.menuHeightPx += DictLayoutChildrenViewMargins+dictLayoutHeight;
                }
                //最大宽度
                owner.menuWidthPx = owner.menuWidthPx > anchorLeft ? anchorLeft - margin : owner.menuWidthPx;
                // Height the menu needs with the dictionary at its cap; taking the larger of this
                // and the current height reserves room for a full dictionary when choosing a side.
                int DIST_MARGIN = Util.dipToPixel(AppState.getAppContext(), 81)+owner.searchRow.getHeight()+owner.supportByText.getHeight()+DictLayoutChildrenViewMargins+maxDictHeight;
                // 根据菜单显示的位置计算挪出空间
                if (screenHeight - anchor.b.y > Math
                        .max(owner.menuHeightPx, DIST_MARGIN)) {
                    // Below is preferred, then above, else centred. Example: screen 2000, need
                    // 600, anchor bottom 1500 leaves only 500 below, so with anchor top 1400 the
                    // menu goes above at 1400 - height - spacing, mode 0.
                    owner.menuTop = (int) (anchor.b.y + spacing);
                    owner.positionMode = 1;
                } else if (anchor.a.y > Math.max(owner.menuHeightPx, DIST_MARGIN)) {
                    owner.menuTop = (int) (anchor.a.y - owner.menuHeightPx - spacing);
                    owner.positionMode = 0;
                } else {
                    owner.menuTop = (screenHeight - owner.menuHeightPx) / 2;
                    owner.positionMode = 2;
                }
                // 菜单顶部越界时使用默认上边距
                if (owner.menuTop <= 0) {
                    // Above or centred placement can give a non-positive top; it is replaced by
                    // 10dp, or by the larger display top padding when one is needed.
                    int defaultMargin = Util.dipToPixel(owner.getContext(), 10);
                    owner.menuTop = DisplayConfig.isNeedTopPadding() ? Math.max(defaultMargin, DisplayConfig.topPadding) : defaultMargin;
                }

                // Centres the menu on the selection's horizontal midpoint, then clamps it between
                // 5dp plus the left padding and the same inset from anchorLeft minus the menu
                // width.
                float centerX = anchor.a.x + (anchor.b.x - anchor.a.x) / 2;
                owner.menuLeft = (int) (centerX - owner.menuWidthPx / 2);
                int minLeft = Util.dipToPixel(owner.getContext(), 5) + DisplayConfig.getPaddingArray()[0];
                int maxRight = anchorLeft - owner.menuWidthPx
                        - Util.dipToPixel(owner.getContext(), 5)
                        - DisplayConfig.getPaddingArray()[0];
                if (owner.menuLeft < minLeft) {
                    owner.menuLeft = minLeft;
                } else if (owner.menuLeft > maxRight) {
                    owner.menuLeft = maxRight;
                }
                // loadPopAnimation reads positionMode, so it must follow the placement above;
                // menuView is null until build has run.
                owner.midLayout.setParamsLeft(owner.menuLeft);
                owner.loadPopAnimation();
                if (owner.menuView != null)
                    owner.showMenu(animate, owner.positionMode);
            }
        }, 0);
    }
}
