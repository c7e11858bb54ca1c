/*
 * Shows one bottom-anchored dialog around a caller-supplied view and keeps it in static state so
 * any code can close it. openHalfH5 toggles: when the weakly held dialog is showing it only
 * dismisses it; otherwise it sizes, builds and shows a new one and wires the first ImageView in
 * the content as a close button. isShowing is raised after show and lowered by the wrapping
 * dismiss listener, which then forwards to the caller's listener.
 */
package com.torbedor.ReadComponent.ReadModule.Coin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;

import java.lang.ref.WeakReference;

public class HalfDialogManager {
    private static boolean isShowing = false;
    /**
     * Weak, so this static field alone does not keep the dialog alive; get() may return null once
     * it is collected.
     */
    private static WeakReference<CustomDialogBuilder> mHalfTaskH5DialogWR;
    private static DialogInterface.OnDismissListener myDismissListener;

    /**
     * 关闭H5
     */
    public static void closeHalfH5() {
        // The reference is cleared only when a showing dialog was just dismissed here.
        if (mHalfTaskH5DialogWR != null && mHalfTaskH5DialogWR.get() != null && mHalfTaskH5DialogWR.get().isShowing()) {
            mHalfTaskH5DialogWR.get().dismiss();
            mHalfTaskH5DialogWR = null;
        }
    }

    /**
     * Returns the view itself if it is an ImageView, else the first ImageView in depth-first child
     * order, or null when there is none.
     */
    private static View findCloseImageView(View contentView) {
        if (contentView instanceof ImageView) {
            return contentView;
        } else if (contentView instanceof ViewGroup) {
            // Depth-first: the first ImageView child wins. A child ViewGroup without an ImageView
            // lets the search continue with later siblings.
            for (int index = 0; index < ((ViewGroup) contentView).getChildCount(); index++) {
                View child = ((ViewGroup) contentView).getChildAt(index);
                if (child instanceof ImageView) {
                    return child;
                }
                if (child instanceof ViewGroup) {
                    View found = findCloseImageView(((ViewGroup) contentView).getChildAt(index));
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    public static boolean getShowing() {
        return isShowing;
    }

    /**
     * 打开一个H5dialog，已显示时则关闭
     */
    public static void openHalfH5(Context context, View contentView, DialogInterface.OnDismissListener onDismissListener) {
        // Toggle path: a call while the dialog is up closes it and returns without showing the new
        // content.
        if (mHalfTaskH5DialogWR != null && mHalfTaskH5DialogWR.get() != null && mHalfTaskH5DialogWR.get().isShowing()) {
            mHalfTaskH5DialogWR.get().dismiss();
            mHalfTaskH5DialogWR = null;
            return;
        }
        if (context == null || contentView == null) {
            return;
        }
        Configuration config = contentView.getResources().getConfiguration();
        // Portrait takes 70% of display height, truncated, so 1999 gives 1399; landscape uses
        // display width minus status bar height, e.g. 1080 - 60 = 1020.
        int contentViewHeight = (int) (DeviceInforPlugin.DisplayHeight() * 0.7);
        if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentViewHeight = DeviceInforPlugin.DisplayWidth() - Util.getStatusBarHeight();
        }
        // Resets isShowing before calling the caller's listener, then drops its own static
        // reference.
        myDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);

                }
                myDismissListener = null;
            }
        };
        final CustomDialogBuilder dialog = CustomDialogBuilder.newDialog(context).setGravity(Gravity.BOTTOM).setContent(contentView).setContentHeight(contentViewHeight).setOnDismissListener(myDismissListener).create();
        dialog.show();
        isShowing = true;
        // The close button dismisses through the dialog, so the dismiss listener still resets
        // isShowing.
        View close = findCloseImageView(contentView);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        mHalfTaskH5DialogWR = new WeakReference<CustomDialogBuilder>(dialog);

    }
}
