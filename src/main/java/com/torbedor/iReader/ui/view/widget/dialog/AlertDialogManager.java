/*
 * Builds, shows and closes the app's alert dialogs, and styles them for width, night mode and
 * button colours. Each instance owns at most one dialog in its dialog field, plus a parameter
 * object and three listeners that the button, cancel, dismiss and key callbacks read at the moment
 * they fire. All showDialog overloads end in the eight-argument View overload, which builds an
 * AlertDialog with two or three buttons; showDialogCompat inflates a custom layout instead, and
 * both run buildAlertScreen and buildAlertNight once shown. Button clicks go through
 * notifyListener, which closes the dialog and reports a code to the event listener: 11 yes, 12 no
 * or cancel, 13 centre, and 1 on cancel.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.DeviceInforPlugin;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

/**
 * An instance can be reused: a new showDialog call first closes the dialog it still holds, while
 * dismiss() also clears the listeners, so they must be set again before the next show.
 */
public final class AlertDialogManager {

    /**
     * The dialog this instance currently owns. It is null before the first show, after dismiss(),
     * and after notifyListener closes it. showDialogSingle never stores its dialog here.
     */
    private AlertDialog dialog;
    /**
     * Handed back unchanged to every event and dismiss callback. Callbacks read it when they fire,
     * so setting it after show still takes effect.
     */
    private Object paramObj;

    /**
     * Receives 11, 12 or 13 from button clicks, and 1 when the dialog is cancelled by back press
     * or an outside touch.
     */
    private DialogEventListener eventListener;
    /**
     * Called from the dismiss handler of every dialog built here, with the dialog and paramObj.
     */
    private DialogDismissListener dismissListener;
    /**
     * Used by the key handlers of showDialog, showNetDialog and showDialogSingle; the compat
     * dialog installs no key handler.
     */
    private OnKeyListener keyListener;


    /**
     * Returns without effect unless night mode is on in the general config; otherwise it lays a
     * black mask over the first FrameLayout that findFrameLayout finds under the window's decor
     * view. Each call adds a new mask view.
     */
    public static void buildAlertNight(final AlertDialog dialog) {
        if (dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null)
            return;

        //开启后为弹窗加一层半透明黑色遮罩
        if (!ReadSettingsManager.getInstance().getGeneralConfig().enableNight)
            return;

        ViewGroup parentView = (ViewGroup) dialog.getWindow().getDecorView();
        final ViewGroup frameLayout = findFrameLayout(parentView);
        if (frameLayout == null)
            return;

        // The mask is built on the application context, not on the dialog's context.
        final View mViewMask = new View(AppState.getAppContext());
        final int value = 255;
        float percent = 60;//透明度
        // 255 * 60 / 100 = 153, so the mask is black at alpha 153 of 255.
        final int alpha = Math.round(value * percent / 100);
        final int color = 0x000000;
        mViewMask.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        // Posting defers the addView, so the frame's width and height are read when the runnable
        // runs rather than now. Those exact pixel sizes become the mask's layout params and are
        // not updated afterwards.
        AppState.getCurrHandler().post(new Runnable() {

            @Override
            public void run() {
                frameLayout.addView(mViewMask, frameLayout.getWidth(), frameLayout.getHeight());
            }
        });
    }

    /**
     * Only when AppState.adaptDialogWidth is set: it sizes the dialog window to the theme's
     * windowMinWidthMinor fraction of the activity decor view's width.
     */
    public static void buildAlertScreen(AlertDialog dialog) {
        if (!AppState.adaptDialogWidth) return;
        if (dialog == null) return;

        int minWidth = android.R.attr.windowMinWidthMinor;
        float fraction = Util.getFractionFromAttribute(dialog.getContext(), minWidth);
        // Unwraps two ContextThemeWrapper layers to reach the Activity. A dialog context nested
        // any other way throws ClassCastException here.
        Activity activity = (Activity) ((ContextThemeWrapper) ((ContextThemeWrapper) dialog.getContext()).getBaseContext()).getBaseContext();
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        final WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        // Example: a decor width of 1080 with a fraction of 0.65 gives a width of 702. A decor
        // view that has not been laid out yet has width 0, which gives 0.
        lParams.width = (int) (screenWidth * fraction);
        dialog.getWindow().setAttributes(lParams);
    }

    /**
     * Colours the positive and negative buttons from the given colour resource ids. In
     * three-button mode, when a neutral button exists, it gets the secondary text colour and the
     * negative button is switched to theme_color_font, overriding colorIdNeg. In showDialog's
     * three-button layout the negative slot holds the yes label, so yes keeps the theme colour.
     */
    public static void buildButtonColor(AlertDialog dialog, int colorIdPos, int colorIdNeg, boolean isThreeBtn) {
        if (dialog == null)
            return;

        Button neutralBnt = null;
        if (isThreeBtn) {
            neutralBnt = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralBnt != null) {
                neutralBnt.setTextColor(AppState.getResources().getColor(R.color.color_common_text_secondary));
                colorIdNeg = R.color.theme_color_font;
            }
        }
        final Button yesBnt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button noBnt = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (yesBnt != null) {
            yesBnt.setTextColor(AppState.getResources().getColor(colorIdPos));
        }
        if (noBnt != null) {
            noBnt.setTextColor(AppState.getResources().getColor(colorIdNeg));
        }

        //适配sony低版本系统的按钮背景
        if (Util.isBrandAndLowerAndroid50("sony")) {
            applyButtonBackground(yesBnt, noBnt, neutralBnt);
        }
    }

    /**
     * Repeats the brand check, so a call from anywhere else changes nothing on other devices. Null
     * buttons, such as the missing neutral button in two-button mode, are skipped.
     */
    private static void applyButtonBackground(Button... btn) {
        if (Util.isBrandAndLowerAndroid50("sony")) {
            for (Button b : btn) {
                if (b == null)
                    continue;
                b.setBackgroundDrawable(AppState.getResources().getDrawable(R.drawable.alert_button_v4_bg_selector));
            }
        }
    }

    /**
     * Searches children in order. It returns a FrameLayout child directly, because that test comes
     * before the ViewGroup test. Otherwise it descends into the first ViewGroup child and returns
     * whatever that subtree yields, without trying later siblings. A null child ends the search
     * with null.
     */
    private static FrameLayout findFrameLayout(ViewGroup parentView) {
        int childCount = parentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parentView.getChildAt(i);
            if (childView == null) {
                return null;
            }
            if (childView instanceof FrameLayout) {
                return (FrameLayout) childView;
            }
            if (childView instanceof ViewGroup) {
                return findFrameLayout((ViewGroup) childView);
            }
        }
        return null;
    }


    /**
     * Inflates alert_compat_base against the current activity and returns null when there is none.
     * Only the parts with non-empty text are shown. The cancel label goes to btn_cancel in the
     * two-button form and to btn_cancel2 when a centre label is given; in that case btn_cancel's
     * visibility is left as the layout sets it.
     */
    private static View createCompatView(String title, String content,
                                         String yes, View.OnClickListener yesListener, String center, View.OnClickListener centerListener,
                                         String cancel, View.OnClickListener cancelListener) {
        Activity activity = AppState.getCurrActivity();
        if (activity == null)
            return null;

        ViewGroup compat = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_compat_base, null);
        Util.applyAlertDialogCenterMargin(compat);
        TextView titleTV = compat.findViewById(R.id.tv_title);
        TextView contentTV = compat.findViewById(R.id.tv_msg);
        TextView yesBtn = compat.findViewById(R.id.btn_yes);
        TextView centerBtn = compat.findViewById(R.id.btn_center);
        TextView cancelBtn = compat.findViewById(R.id.btn_cancel);
        TextView cancel2Btn = compat.findViewById(R.id.btn_cancel2);

        if (TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            contentTV.setVisibility(View.GONE);
        } else {
            contentTV.setVisibility(View.VISIBLE);
            contentTV.setText(content);
        }
        if (TextUtils.isEmpty(yes)) {
            yesBtn.setVisibility(View.GONE);
        } else {
            yesBtn.setVisibility(View.VISIBLE);
            yesBtn.setText(yes);
            // A null listener leaves the button visible but without a click handler.
            if (yesListener != null) {
                yesBtn.setOnClickListener(yesListener);
            }
        }
        // Example with no centre label: yes "OK" and cancel "Cancel" show btn_yes and btn_cancel,
        // while btn_center and btn_cancel2 are hidden.
        if (TextUtils.isEmpty(center)) {
            centerBtn.setVisibility(View.GONE);
            cancel2Btn.setVisibility(View.GONE);
            if (TextUtils.isEmpty(cancel)) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(cancel);
                if (cancelListener != null) {
                    cancelBtn.setOnClickListener(cancelListener);
                }
            }
        } else {
            centerBtn.setVisibility(View.VISIBLE);
            cancel2Btn.setVisibility(View.VISIBLE);

            centerBtn.setText(center);
            if (centerListener != null) {
                centerBtn.setOnClickListener(centerListener);
            }
            // With a centre label, an empty cancel hides btn_cancel2 again, undoing the VISIBLE
            // set just above.
            if (TextUtils.isEmpty(cancel)) {
                cancel2Btn.setVisibility(View.GONE);
            } else {
                cancel2Btn.setVisibility(View.VISIBLE);

                cancel2Btn.setText(cancel);
                if (cancelListener != null) {
                    cancel2Btn.setOnClickListener(cancelListener);
                }
            }
        }
        return compat;
    }

    /**
     * Links the compat buttons to notifyListener with 11 for yes, 13 for centre and 12 for cancel.
     * A listener is created only for a non-empty label, which matches the buttons createCompatView
     * shows.
     */
    private View buildCompatView(String title, String content, String yes, String center, String cancel) {
        return createCompatView(title, content, yes,
                TextUtils.isEmpty(yes) ? null : new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // paramObj is read at click time, so its latest value is reported.
                        notifyListener(11, paramObj);
                    }
                },
                center,
                TextUtils.isEmpty(center) ? null : new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyListener(13, paramObj);
                    }
                },
                cancel,
                TextUtils.isEmpty(cancel) ? null : new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyListener(12, paramObj);
                    }
                });
    }


    /**
     * First closes the owned dialog if it is showing, unless its context is an Activity that is
     * finishing. It then forwards the code and object to eventListener. The field is cleared only
     * when the dialog is actually dismissed here. The listener is called even when nothing was
     * dismissed.
     */
    private void notifyListener(int type, Object object) {
        if (dialog != null && dialog.isShowing()) {
            Context context = dialog.getContext();
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        if (eventListener != null) {
            eventListener.onEvent(type, object);
        }
    }

    /**
     * Takes the same path as the no/cancel button, including closing the dialog, and reports code
     * 12.
     */
    public void callBackNegativeClick() {
        notifyListener(12, paramObj);
    }

    /**
     * Closes the dialog, then forgets all state. Any Throwable from dismiss is logged, not
     * rethrown, and the fields are cleared anyway.
     */
    public synchronized void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        }
        // The handlers read these fields when they run, so any that run after this point find them
        // null and skip the listener call.
        dismissListener = null;
        eventListener = null;
        keyListener = null;
        paramObj = null;
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Triggers a new layout pass on the showing dialog's decor view; it does nothing when there is
     * no dialog, window or decor view, or when the dialog is hidden.
     */
    public void requestView() {
        if (dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null)
            return;
        if (dialog.isShowing()) {
            dialog.getWindow().getDecorView().requestLayout();
        }
    }

    public void setDismissListener(DialogDismissListener l) {
        this.dismissListener = l;
    }

    public void setListenerResult(DialogEventListener l) {
        this.eventListener = l;
    }

    public void setOnKeyListener(OnKeyListener l) {
        this.keyListener = l;
    }


    /**
     * Synchronized like dismiss(), so setting the value and clearing it in dismiss() do not
     * interleave.
     */
    public synchronized void setParamObj(Object paramObj) {
        this.paramObj = paramObj;
    }


    /**
     * Delegates to the eight-argument overload with an empty centre label.
     */
    public void showDialog(Context context, View contentView, String title, String no, String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {
        showDialog(context, contentView, title, no, "", yes, cancelOnBackPress, cancelOnTouchOutside);
    }

    /**
     * If a dialog is showing, its content is swapped for the new layout and the dialog is reused;
     * otherwise a new AlertDialog is built around the layout. Either way, the window setup, cancel
     * flags and handlers are applied again, and each setter replaces the previous handler rather
     * than adding to it.
     */
    public void showDialogCompat(Context context, String title,
                                 String content, String yes, String center, String cancel, boolean cancelable,
                                 boolean cancelOnTouchOutside) {
        View view = buildCompatView(title, content, yes, center, cancel);
        if (dialog != null && dialog.isShowing()) {
            dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(cancelable)
                    .setView(view).create();
        }
        // TRANSLUCENT pixel format and centred gravity, the same window setup that every dialog
        // built here gets.
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.format = PixelFormat.TRANSLUCENT;
        lParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lParams);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        // Runs on every dismiss, including those that follow a cancel. It reports to
        // dismissListener, sends message 920008 through AppState, and reapplies immersive mode
        // when the read config's showImmersive is set.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                AppState.sendEmptyMessage(920008);
                if (ReadSettingsManager.getInstance().getReadConfig().showImmersive) {
                    DeviceInforPlugin.isCanImmersive(AppState.application);
                }
            }
        });
        // A cancel reports code 1 and sends 920008. The dismiss that follows a cancel sends 920008
        // again from the handler above.
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventListener != null) {
                    eventListener.onEvent(1, paramObj);
                }
                AppState.sendEmptyMessage(920008);
            }
        });

        // Width and night mask are applied once the dialog is shown. The compat buttons are
        // TextViews, so buildButtonColor is not applied here.
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                buildAlertScreen(AlertDialogManager.this.dialog);
                buildAlertNight(AlertDialogManager.this.dialog);
            }
        });


        // A Throwable from show is logged and swallowed, and the field keeps the unshown dialog.
        try {
            dialog.show();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Builds the same dialog as the eight-argument showDialog, but keeps it in a local variable.
     * It neither closes nor replaces the field, so its buttons' notifyListener calls act on
     * whatever the field holds rather than on this dialog. It does not send message 1800000 after
     * showing.
     */
    public void showDialogSingle(Context context, View contentView, String title, String no, String center,
                                 String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {

        if (context == null || contentView == null) return;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }

        // With a centre label the slots shift: positive shows centre and sends 13, negative shows
        // yes and sends 11, neutral shows no and sends 12. Without one, positive is yes (11) and
        // negative is no (12).
        final boolean hasCenter = !StringUtil.isEmptyNull(center);

        // The content view's FrameLayout margins become the padding passed to setView, and no
        // params means zero padding. The cast throws for any other LayoutParams type.
        final FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int paddingLeft = clp == null ? 0 : clp.leftMargin;
        int paddingTop = clp == null ? 0 : clp.topMargin;
        int paddingRight = clp == null ? 0 : clp.rightMargin;
        int paddingBottom = clp == null ? 0 : clp.bottomMargin;

        AlertDialog.Builder dialogBuild = new AlertDialog.Builder(context)
                .setCancelable(cancelOnBackPress)
                .setTitle(title).setView(contentView, paddingLeft, paddingTop, paddingRight, paddingBottom)
                .setPositiveButton(hasCenter ? center : yes, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(hasCenter ? 13 : 11, paramObj);
                    }
                })
                .setNegativeButton(hasCenter ? yes : no, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(hasCenter ? 11 : 12, paramObj);
                    }
                });
        if (hasCenter) {
            dialogBuild.setNeutralButton(no, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyListener(12, paramObj);
                }
            });
        }

        final AlertDialog dialog = dialogBuild.create();

        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.format = PixelFormat.TRANSLUCENT;
        lParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lParams);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelOnBackPress);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                AppState.sendEmptyMessage(920008);

                if (ReadSettingsManager.getInstance().getReadConfig().showImmersive) {
                    DeviceInforPlugin.isCanImmersive(AppState.application);
                }
            }
        });

        // Key events go to keyListener when it is set. Returning false keeps the dialog's own key
        // handling.
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyListener != null) {
                    return keyListener.onKey(dialog, keyCode, event);
                }

                return false;
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventListener != null) {
                    eventListener.onEvent(1, paramObj);
                }
                AppState.sendEmptyMessage(920008);
            }
        });

        // Uses the local dialog, not the field, and asks for three-button colours only when a
        // centre label is present.
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                buildButtonColor(dialog, R.color.theme_color_font, R.color.color_common_text_secondary, hasCenter);
                buildAlertScreen(dialog);
                buildAlertNight(dialog);
            }
        });

        // Unlike showDialogCompat, this show is not wrapped in a try block.
        dialog.show();
    }

    /**
     * A two-button variant of showDialog that closes any showing dialog. It colours the positive
     * button with theme_book_cover_download_color and draws it in fake bold. It sends no 1800000
     * message.
     */
    public void showNetDialog(Context context, View contentView, String title, String no, String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {
        if (context == null || contentView == null) return;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }

        // Closing the old dialog runs that dialog's dismiss handler with the listeners set at this
        // moment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        final FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int paddingLeft = clp == null ? 0 : clp.leftMargin;
        int paddingTop = clp == null ? 0 : clp.topMargin;
        int paddingRight = clp == null ? 0 : clp.rightMargin;
        int paddingBottom = clp == null ? 0 : clp.bottomMargin;

        dialog = new AlertDialog.Builder(context)
                .setCancelable(cancelOnBackPress)
                .setTitle(title).setView(contentView, paddingLeft, paddingTop, paddingRight, paddingBottom)
                .setPositiveButton(yes, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(11, paramObj);
                    }
                })
                .setNegativeButton(no, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(12, paramObj);
                    }
                }).create();

        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.format = PixelFormat.TRANSLUCENT;
        lParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lParams);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelOnBackPress);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                AppState.sendEmptyMessage(920008);

                if (ReadSettingsManager.getInstance().getReadConfig().showImmersive) {
                    DeviceInforPlugin.isCanImmersive(AppState.application);
                }
            }
        });

        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyListener != null) {
                    return keyListener.onKey(dialog, keyCode, event);
                }

                return false;
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventListener != null) {
                    eventListener.onEvent(1, paramObj);
                }
                AppState.sendEmptyMessage(920008);
            }
        });

        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The negative button gets the secondary text colour, and with isThreeBtn false,
                // colorIdNeg is not overridden.
                buildButtonColor(AlertDialogManager.this.dialog, R.color.theme_book_cover_download_color, R.color.color_common_text_secondary, false);

                Button wifiDownloadBnt = AlertDialogManager.this.dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (wifiDownloadBnt != null) {
                    // Fake bold thickens the glyphs through the paint without changing the
                    // typeface.
                    wifiDownloadBnt.getPaint().setFakeBoldText(true);
                }
                buildAlertScreen(AlertDialogManager.this.dialog);

                buildAlertNight(AlertDialogManager.this.dialog);
            }
        });
        dialog.show();
    }

    /**
     * Wraps the message in DialogContent's default content view and delegates to the View
     * overload.
     */
    public void showDialog(Context context, String message, String title, String no,
                           String center, String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {
        View content = DialogContent.getDefaultContent(message, null);
        showDialog(context, content, title, no, center, yes, cancelOnBackPress, cancelOnTouchOutside);
    }

    /**
     * Returns without showing when the context or content view is null, or when the Activity is
     * finishing. Otherwise it closes any dialog still showing, builds, sets up and shows a new
     * one, and then sends message 1800000 through AppState.
     */
    public void showDialog(Context context, View contentView, String title, String no,
                           String center, String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {
        if (context == null || contentView == null) return;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }

        // The old dialog's dismiss handler runs with the current dismissListener and paramObj, and
        // the field is cleared before the new dialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // Example: centre "Later", yes "OK", no "Cancel". The positive button reads "Later" and
        // sends 13, the negative reads "OK" and sends 11, and the neutral reads "Cancel" and sends
        // 12.
        final boolean hasCenter = !StringUtil.isEmptyNull(center);

        final FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int paddingLeft = clp == null ? 0 : clp.leftMargin;
        int paddingTop = clp == null ? 0 : clp.topMargin;
        int paddingRight = clp == null ? 0 : clp.rightMargin;
        int paddingBottom = clp == null ? 0 : clp.bottomMargin;

        AlertDialog.Builder dialogBuild = new AlertDialog.Builder(context)
                .setCancelable(cancelOnBackPress)
                .setTitle(title).setView(contentView, paddingLeft, paddingTop, paddingRight, paddingBottom)
                .setPositiveButton(hasCenter ? center : yes, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(hasCenter ? 13 : 11, paramObj);
                    }
                })
                .setNegativeButton(hasCenter ? yes : no, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListener(hasCenter ? 11 : 12, paramObj);
                    }
                });
        if (hasCenter) {
            dialogBuild.setNeutralButton(no, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyListener(12, paramObj);
                }
            });
        }

        dialog = dialogBuild.create();

        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        lParams.format = PixelFormat.TRANSLUCENT;
        lParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lParams);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelOnBackPress);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                AppState.sendEmptyMessage(920008);

                if (ReadSettingsManager.getInstance().getReadConfig().showImmersive) {
                    DeviceInforPlugin.isCanImmersive(AppState.application);
                }
            }
        });

        // Returning false when no keyListener is set leaves key handling, including back-press
        // cancel when cancelable, to the dialog.
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyListener != null) {
                    return keyListener.onKey(dialog, keyCode, event);
                }

                return false;
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventListener != null) {
                    eventListener.onEvent(1, paramObj);
                }
                AppState.sendEmptyMessage(920008);
            }
        });

        // Button colours are applied after show, and the field is read at that time, so it still
        // points at this dialog unless a later call has replaced it.
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                buildButtonColor(AlertDialogManager.this.dialog, R.color.theme_color_font, R.color.color_common_text_secondary, hasCenter);

                buildAlertScreen(AlertDialogManager.this.dialog);
                buildAlertNight(AlertDialogManager.this.dialog);
            }
        });
        dialog.show();

        // Sent after show returns; the other show paths do not send this message.
        AppState.sendEmptyMessage(1800000);
    }


    /**
     * Reads the button labels from a string-array resource. One entry is yes; two are yes and
     * cancel; three are yes, centre and cancel. Any other count leaves all labels null, so
     * createCompatView hides every button. Touching outside never cancels this form.
     */
    public void showDialogCompat(Context context, String title,
                                 String content, int id, boolean cancelable) {
        CharSequence[] chars = AppState.getResources().getTextArray(id);
        if (chars == null || chars.length < 1)
            return;
        String yes = null, cancel = null, center = null;
        if (chars.length == 1) {
            yes = chars[0].toString();
        } else if (chars.length == 2) {
            yes = chars[0].toString();
            cancel = chars[1].toString();
        } else if (chars.length == 3) {
            yes = chars[0].toString();
            center = chars[1].toString();
            cancel = chars[2].toString();
        }
        showDialogCompat(context, title, content, yes, center, cancel, cancelable, false);
    }

    /**
     * Same as the seven-argument View overload, with touching outside allowed to cancel.
     */
    public void showDialog(Context context, View content, String title, String no, String yes, boolean cancelable) {
        showDialog(context, content, title, no, yes, cancelable, true);
    }


    /**
     * The order differs from the compat form: three entries map to centre, yes and no. For
     * example, {"Later","OK","Cancel"} gives centre "Later", yes "OK" and no "Cancel". Two entries
     * are yes and no, and one is yes alone. More than three leaves all labels empty.
     */
    public void showDialog(Context context, View content, String title, int id, boolean cancelOnBackPress,
                           boolean cancelOnTouchOutside) {
        CharSequence[] chars = AppState.getResources().getTextArray(id);
        if (chars == null || chars.length < 1)
            return;
        String yes = "", no = "", center = "";
        if (chars.length == 1) {
            yes = chars[0].toString();
        } else if (chars.length == 2) {
            yes = chars[0].toString();
            no = chars[1].toString();
        } else if (chars.length == 3) {
            center = chars[0].toString();
            yes = chars[1].toString();
            no = chars[2].toString();
        }
        showDialog(context, content, title, no, center, yes, cancelOnBackPress, cancelOnTouchOutside);
    }

    /**
     * Uses the btn_cancel and btn_ok string resources as the no and yes labels.
     */
    public void showDialog(Context context, View content, String title, boolean cancelOnBackPress,
                           boolean cancelOnTouchOutside) {
        showDialog(context, content, title, AppState.getString(R.string.btn_cancel)
                , AppState.getString(R.string.btn_ok), cancelOnBackPress, cancelOnTouchOutside);
    }


    /**
     * Resource-array labels, with touching outside allowed to cancel.
     */
    public void showDialog(Context context, View content, String title, int id, boolean cancelOnBackPress) {
        showDialog(context, content, title, id, cancelOnBackPress, true);
    }


    /**
     * Defaults: btn_cancel and btn_ok labels, and the dialog can be cancelled by back press and by
     * touching outside.
     */
    public void showDialog(Context context, View content, String title) {
        showDialog(context, content, title, AppState.getString(R.string.btn_cancel)
                , AppState.getString(R.string.btn_ok), true);
    }

    /**
     * Wraps the message in DialogContent's default content view and delegates to the View
     * overload.
     */
    public void showDialog(Context context, String message, String title, String no,
                           String yes, boolean cancelOnBackPress, boolean cancelOnTouchOutside) {
        showDialog(context, DialogContent.getDefaultContent(message, null),
                title, no, yes, cancelOnBackPress, cancelOnTouchOutside);
    }


    /**
     * One flag for back-press cancel; touching outside is always allowed to cancel.
     */
    public void showDialog(Context context, String message, String title, String no, String yes, boolean cancelable) {
        showDialog(context, message, title, no, yes, cancelable, true);
    }

    /**
     * Resource-array labels, with back-press cancel enabled.
     */
    public void showDialog(Context context, String message, String title, int id) {
        showDialog(context, message, title, id, true);
    }

    /**
     * Wraps the message, then uses the resource-array View overload, where touching outside is
     * allowed to cancel.
     */
    public void showDialog(Context context, String message, String title, int id, boolean cancelable) {
        showDialog(context, DialogContent.getDefaultContent(message, null), title, id, cancelable);
    }

    /**
     * Message dialog with the default btn_cancel and btn_ok labels, cancelable by back press and
     * by touching outside.
     */
    public void showDialog(Context context, String message, String title) {
        showDialog(context, message, title, AppState.getString(R.string.btn_cancel)
                , AppState.getString(R.string.btn_ok), true);
    }
}
