/*
 * Shows one guide popup at a time over the TTS screens, anchored to a view the caller passes in,
 * and hides it on request or after a delay. Both public show methods inflate a layout, colour its
 * tip text for day or night mode, record the activity weakly, then hand off to showPopup.
 * showPopup cancels any pending auto-hide, dismisses a popup that is still showing and builds a
 * fresh full-screen one. The singleton keeps a single popupWindow field, so each new guide
 * replaces the previous one.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

public class GuidePopupManager {


    /**
     * Volatile so that the double-checked locking in instance() never hands out a partly built
     * object.
     */
    private static volatile GuidePopupManager mInstance;
    /**
     * Held weakly so the singleton does not keep a closed activity alive; hideGuidePop reads it
     * and then clears it.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * The popup currently owned by the manager; set to null once hideGuidePop or the
     * finishing-activity path dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Posted with a 5000 ms delay only by showTTSNewVoice, and removed at the start of showPopup,
     * so an older timer cannot close a newer guide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideGuidePop();
        }
    };

    private void showPopupAt(View view, int margin, int offset) {
        try {
            // A view without a window token is not attached, and showAtLocation would fail on it,
            // so the guide is silently skipped.
            if (null == view || null == view.getWindowToken()) {
                return;
            } else {
                // Anchored with Gravity.BOTTOM: the first number is used as the x offset and the
                // negated second number as the y offset.
                popupWindow.showAtLocation(view, Gravity.BOTTOM, margin, -offset);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On dismissal the animation style is reset to -1 and applied with update.
                        popupWindow.setAnimationStyle(-1);
                        popupWindow.update();
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The caller's width is passed on as the x value and margin as the y value of showPopupAt.
     */
    private void showPopup(ViewGroup layout, View view, int width, int margin, boolean isAni) {
        if (AppState.getHandler() != null) {
            AppState.getHandler().removeCallbacks(mHideRunnable);
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // A new window is built on every call, sized to match its parent.
        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Not touchable, so the guide does not take touch events for itself.
        popupWindow.setTouchable(false);
        popupWindow.setClippingEnabled(false);
        // Only showTTSRoute passes true, so only the route guide is animated.
        if (isAni) {
            popupWindow.setAnimationStyle(R.style.pop_tts_route);
        }
        showPopupAt(view, width, margin);
    }

    public static GuidePopupManager instance() {
        if (mInstance == null) {
            synchronized (GuidePopupManager.class) {
                if (mInstance == null) {
                    mInstance = new GuidePopupManager();
                }
            }
        }
        return mInstance;
    }

    public void hideGuidePop() {
        try {
            // A finishing activity forces a dismiss even when the popup is not showing.
            if (mActivityRef != null && mActivityRef.get() != null) {
                Activity activity = mActivityRef.get();
                // When the activity is finishing, the popup is dismissed and the reference
                // released before returning.
                if (activity.isFinishing()) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    mActivityRef = null;
                    return;
                }
            }
            // Otherwise only a showing popup is dismissed; a popup that is not showing stays in
            // the field.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            mActivityRef = null;
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void showTTSNewVoice(Activity ctx, View view, int width, int margin, int arrowMargin) {
        // A missing or finishing activity shows nothing and leaves the previous state untouched.
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        mActivityRef = new WeakReference<Activity>(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.guide_tts_newvoice, null);

        TextView textView = layout.findViewById(R.id.tv_tip);
        // With arrowMargin of 0 or less the layout's own arrow position is kept. Java divides
        // before it subtracts, so if dipToPixel(8) returned 24, an arrowMargin of 100 gives a left
        // margin of 88.
        if (arrowMargin > 0) {
            ImageView arrowImg = layout.findViewById(R.id.iv_down_arrow);
            LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) arrowImg.getLayoutParams();
            imgLp.setMargins(arrowMargin - Util.dipToPixel(8) / 2, 0, 0, 0);
            arrowImg.setLayoutParams(imgLp);
        }
        // The third argument is 40 dp here and 4 dp for the route guide; the other arguments are
        // the same.
        Drawable drawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel(40), AppState.getResources().getColor(R.color.color_E6232323));
        textView.setTextColor(AppState.getResources().getColor(ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? R.color.color_FF999999 : R.color.color_FFFCFCFC));
        textView.setBackground(drawable);
        showPopup(layout, view, width, margin, false);
        // This is the only guide that hides itself. If there is no handler it stays until
        // hideGuidePop is called.
        if (AppState.getHandler() != null) {
            AppState.getHandler().postDelayed(mHideRunnable, 5000);
        }

    }

    public void showTTSRoute(Activity ctx, View view, int width, int margin) {
        if (ctx == null || ctx.isFinishing())
            return;
        mActivityRef = new WeakReference<Activity>(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.guide_tts_route, null);

        TextView textView = layout.findViewById(R.id.tv_tip);
        Drawable drawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel(4), AppState.getResources().getColor(R.color.color_E6232323));
        textView.setTextColor(AppState.getResources().getColor(ReadSettingsManager.getInstance().getGeneralConfig().enableNight ? R.color.color_FF999999 : R.color.color_FFFCFCFC));
        textView.setBackground(drawable);
        showPopup(layout, view, width, margin, true);
    }

}
