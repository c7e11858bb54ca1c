/*
 * Builds the privacy-consent dialog and a network-warning dialog, and stores the user's answers in
 * SocketPreferences. showPrivacyDialog inflates the layout and calls setupAgreementText, which
 * uses addLinkSpan to turn each bracketed document title in two resource strings into a red
 * clickable link. Clicking a link asks getPrivacyUrl for a page chosen by the host package. The
 * agree and cancel buttons close the dialog and then report event 11 or 12 to the caller's
 * listener. The remaining helpers read and write an agreed flag and a disagree timestamp, which
 * isOut48HourDisagreePrivacyDialog checks against a 48-hour window.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.thirdplatform.ThirdPlatformSdk;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder;
import com.torbedor.iReader.utils.ReflexUtil;

import java.util.ArrayList;

/**
 * Has no fields; every piece of state it reads or writes lives in SocketPreferences under the
 * string keys used below.
 */
public class PrivacyDialogUtil {

    /**
     * 设置用户协议弹窗文字及点击跳转
     *
     * @param activity
     * @param txtBottom1 第一个文本控件
     * @param txtBottom2 第二个文本控件
     */
    private static void setupAgreementText(final Activity activity, TextView txtBottom1, TextView txtBottom2) {
        // Both views are filled inside this block, but only txtBottom1 is checked, so callers must
        // pass a non-null txtBottom2 whenever txtBottom1 is non-null.
        if (txtBottom1 != null) {
            // The literal is kept as the app name only when the plugin bridge has no app context;
            // otherwise the app_name resource replaces it.
            String appName = "掌阅";
            if (PluginBridge.getAppContext() != null) {
                appName = PluginBridge.getAppContext().getResources().getString(R.string.app_name);
            }
            // The bracketed form is searched for and tinted, and the bare form inside it is made
            // clickable, so for an app name X the string must contain 《X隐私政策摘要》 literally for this
            // link to appear.
            String powerfulYuedu = "《" + appName + "隐私政策摘要》";
            String powerfulPrivacy = appName + "隐私政策摘要";

            String user_argreement_bottom1 = txtBottom1.getContext().getResources().getString(R.string.user_agreement_bottom1);
            //创建AlertDialog上的富文本Text
            SpannableStringBuilder ssb = new SpannableStringBuilder(user_argreement_bottom1);
            // Only the first text gets paragraph spacing. setSpan never edits characters, so
            // indices found in the plain string stay valid for every later span on the builder.
            setParagraphSpacing(activity, ssb, user_argreement_bottom1, 9, 20);
            // Each call links every occurrence of one title, and a title absent from the string
            // adds no span.
            addLinkSpan(activity, ssb, user_argreement_bottom1, powerfulYuedu, powerfulPrivacy);
            addLinkSpan(activity, ssb, user_argreement_bottom1, "《第三方信息共享清单》", "第三方信息共享清单");
            addLinkSpan(activity, ssb, user_argreement_bottom1, "《个人信息收集清单》", "个人信息收集清单");
            addLinkSpan(activity, ssb, user_argreement_bottom1, "《隐私政策》", "隐私政策");
            addLinkSpan(activity, ssb, user_argreement_bottom1, "《用户协议》", "用户协议");
            addLinkSpan(activity, ssb, user_argreement_bottom1, "《儿童隐私政策》", "儿童隐私政策");
            //给AlertDialog上的文字进行配置
            txtBottom1.setText(ssb);
            //去掉点击时的高亮背景
            txtBottom1.setHighlightColor(Color.TRANSPARENT);
            //注意：TextView，Button这两类的控件需要有这个，因为不只是给控件上文字进行高亮操作，
            //还需要点击操作，所以需要开启这个特性
            txtBottom1.setMovementMethod(LinkMovementMethod.getInstance());

            // The second string is read through txtBottom1's context and gets the same six links
            // but no paragraph spacing.
            String user_argreement_bottom2 = txtBottom1.getContext().getResources().getString(R.string.user_agreement_bottom2);
            //创建AlertDialog上的富文本Text
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(user_argreement_bottom2);
            addLinkSpan(activity, ssb1, user_argreement_bottom2, powerfulYuedu, powerfulPrivacy);
            addLinkSpan(activity, ssb1, user_argreement_bottom2, "《第三方信息共享清单》", "第三方信息共享清单");
            addLinkSpan(activity, ssb1, user_argreement_bottom2, "《个人信息收集清单》", "个人信息收集清单");
            addLinkSpan(activity, ssb1, user_argreement_bottom2, "《隐私政策》", "隐私政策");
            addLinkSpan(activity, ssb1, user_argreement_bottom2, "《用户协议》", "用户协议");
            addLinkSpan(activity, ssb1, user_argreement_bottom2, "《儿童隐私政策》", "儿童隐私政策");
            //给AlertDialog上的文字进行配置
            txtBottom2.setText(ssb1);
            //去掉点击时的高亮背景
            txtBottom2.setHighlightColor(Color.TRANSPARENT);
            //注意：TextView，Button这两类的控件需要有这个，因为不只是给控件上文字进行高亮操作，
            //还需要点击操作，所以需要开启这个特性
            txtBottom2.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Makes the showStr part of each occurrence of str clickable and colors the whole str.
     * transResStr must be the text the builder was created from, because indices found in it are
     * applied to the builder directly.
     */
    private static void addLinkSpan(final Activity activity, SpannableStringBuilder spannable, String transResStr
            , final String str, final String showStr) {
        //匹配字串的长度
        final int nLen = str.length();
        final int nTxtLen = showStr.length();
        final String regular = str;
        int startIndex = 0;
        //原文中匹配的位置及可点击部分的起止位置
        int position, start, end;
        // 使用循环给所有匹配的文字加上点击链接和前景色
        int color = Color.parseColor("#FFE8554D");
        // With text "见《隐私政策》", str "《隐私政策》" (6 chars) is found at 1 and showStr at 2. The
        // clickable span covers 2–6 and the color span covers 1–7. The next search starts at 7, so
        // the same match is never found twice.
        while (transResStr.indexOf(regular, startIndex) != -1) {
            //设置可点击文本
            position = transResStr.indexOf(regular, startIndex);
            // showStr is searched from position, and every caller passes showStr as str without
            // its brackets, so start lands one character after position.
            start = transResStr.indexOf(showStr, position);
            end = start + nTxtLen;
            spannable.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Returns early when Util.inQuickClick reports a quick repeat click, so a
                    // burst of taps opens at most one page.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    Activity ctx = activity;
                    // The do/while(false) is only a block that break can leave, so an empty URL
                    // skips the launch without extra nesting.
                    do {
                        // The bracketed str, not showStr, is the lookup key, matching the
                        // bracketed literals compared in getPrivacyUrl.
                        String privacyUrl = getPrivacyUrl(str);
                        if (TextUtils.isEmpty(privacyUrl)) {
                            break;
                        }
                        ReflexUtil.startActivityOrFragmentForResult(ctx, privacyUrl, null, -1, false);
                    } while (false);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // ClickableSpan's own updateDrawState paints the text in ds.linkColor and
                    // underlines it, so linkColor is set before the super call to draw the link
                    // red instead of in the theme's link color.
                    ds.linkColor = color;
                    super.updateDrawState(ds);
                }

            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            //设置高亮文本的字体前景色为红色
            spannable.setSpan(new ForegroundColorSpan(color), position, position + nLen,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // 从下一个位置搜索
            startIndex = position + nLen;
        }

    }

    /**
     * Maps a bracketed title to a page URL, and each URL ends with fromSource=privacyDialog as its
     * query. An empty str, or a title that no branch matches, gives an empty string, which the
     * link click treats as nothing to open.
     */
    private static String getPrivacyUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String packageName = PluginBridge.getPackageName();
        String targetUrl = "";
        // The listed package has its own summary, agreement, children's policy and third-party
        // pages, while the personal-information and privacy-policy paths are the same in both
        // branches. Each summary title compared here is a fixed literal, so a summary link built
        // from any other app name gets no URL.
        switch (packageName) {
            case "com.vellelor.xincao.likan":
                if ("《立看隐私政策摘要》".equals(str)) {
                    targetUrl += UrlBuilder.PRIVACY_SUMMARY_URL_LIKAN + "?fromSource=privacyDialog";
                } else if ("《个人信息收集清单》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/activity/personalMessage.html?fromSource=privacyDialog";
                } else if ("《用户协议》".equals(str)) {
                    targetUrl += UrlBuilder.USER_AGREEMENT_URL_LIKAN + "?fromSource=privacyDialog";
                } else if ("《儿童隐私政策》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/statement/privacyagreement_children_likan.html?fromSource=privacyDialog";
                } else if ("《隐私政策》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/statement/privacyagreement_detail.html?fromSource=privacyDialog";
                } else if ("《第三方信息共享清单》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/invontory/thirdPartyMessage_likan.html?fromSource=privacyDialog";
                }
                break;
            default:
                if ("《掌阅隐私政策摘要》".equals(str)) {
                    targetUrl += UrlBuilder.PRIVACY_SUMMARY_URL + "?fromSource=privacyDialog";
                } else if ("《个人信息收集清单》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/activity/personalMessage.html?fromSource=privacyDialog";
                } else if ("《用户协议》".equals(str)) {
                    targetUrl += UrlBuilder.USER_AGREEMENT_URL + "?fromSource=privacyDialog";
                } else if ("《儿童隐私政策》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/statement/privacyagreement_children.html?fromSource=privacyDialog";
                } else if ("《隐私政策》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/statement/privacyagreement_detail.html?fromSource=privacyDialog";
                } else if ("《第三方信息共享清单》".equals(str)) {
                    targetUrl += UrlBuilder.BASE_URL + "/fe3/zybook/other/invontory/thirdPartyMessage.html?fromSource=privacyDialog";
                }
                break;
        }
        return targetUrl;
    }

    /**
     * 是否已同意隐私弹窗
     *
     * @return
     */
    public static boolean isAgreePrivacyDialog() {
        // Reads the flag that confirmNetConnect stores under net_warn_key; it stays false until
        // that call.
        boolean isShow = SocketPreferences.getInstance().getBoolean("net_warn_key", false);
        return isShow;
    }

    /**
     * 是否从首次不同意弹过48小时，才可再次弹窗
     *
     * @return true 可弹窗
     */
    public static boolean isOut48HourDisagreePrivacyDialog() {
        // The default of 0 means no disagree time was recorded, and that case always allows the
        // dialog.
        long recorderTime = SocketPreferences.getInstance().getLong("privacydialog_disagree_key", 0);
        if (recorderTime > 0) {
            // 48 * 60 * 60 * 1000 = 172,800,000 ms, which still fits in an int. A record one hour
            // old gives 3,600,000, below the limit, so the dialog stays blocked. A clock set back
            // before the record also falls below the limit.
            if (System.currentTimeMillis() - recorderTime < 48 * 60 * 60 * 1000) {
                return false;
            }
        }
        return true;
    }

    /**
     * 记录首次不同意弹窗
     */
    public static void recordDisagreePrivacyDialog() {
        // Overwrites any earlier time, so each call restarts the 48-hour window.
        SocketPreferences.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }

    /**
     * 文字段落间增加间距
     *
     * @param context
     * @param ssb
     * @param source
     * @param minRuleDp
     * @param maxDpSpace
     */
    public static void setParagraphSpacing(Context context, SpannableStringBuilder ssb, String source, int minRuleDp, int maxDpSpace) {
        // Text with no newline has no paragraph breaks, so no spans are added.
        if (!source.contains("\n")) {
            return;
        }
        int nIndex = source.indexOf("\n\n");
        ArrayList<Integer> brIndex = new ArrayList<>();
        if (nIndex != -1) {
            brIndex.add(nIndex);
        }
        // Each found pair advances the search by 2 characters, so "\n\n\n\n" yields indices 0 and
        // 2, while "\n\n\n" yields only 0.
        while (nIndex != -1) {
            nIndex = nIndex + 2;
            nIndex = source.indexOf("\n\n", nIndex);
            if (nIndex != -1) {
                brIndex.add(nIndex);
            }
        }
        // One Drawable instance is shared by every ImageSpan below, so all gaps get the same
        // bounds.
        Drawable rect = ContextCompat.getDrawable(context, R.drawable.paragraph_space);
        // The height is maxDpSpace - minRuleDp in dp. The call in setupAgreementText passes 9 and
        // 20, giving dipToPixel(11).
        rect.setBounds(0, 0, 1, Util.dipToPixel(maxDpSpace - minRuleDp));
        for (int index : brIndex) {
            // The span covers the second newline of each pair (index+1 to index+2), so that blank
            // line is drawn with the drawable and takes its height from the bounds above, while
            // the first newline still ends the paragraph. For example, "A\n\nB" gives index 1, and
            // the span covers character 2.
            ssb.setSpan(new ImageSpan(rect), index + 1, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 弹窗
     *
     * @param context
     * @param title
     * @param checkBoxStr
     * @param positiveStr
     * @param negativeStr
     * @param listener
     * @return
     */
    public static AlertDialogManager showNetWarnDialog(Context context, String title, String checkBoxStr, String positiveStr, String negativeStr, final DialogEventListener listener) {
        AlertDialogManager alertDialogManager = new AlertDialogManager();
        // The layout is inflated with the application context. The passed context is used only to
        // show the dialog.
        ViewGroup alert_root_view = (ViewGroup) LayoutInflater.from(AppState.getAppContext())
                .inflate(R.layout.alert_net_warn, null);
        final CheckBox checkbox = alert_root_view.findViewById(R.id.delete_source_checkbox);
        DialogEventListener dialogEventListener = new DialogEventListener() {
            @Override
            public void onEvent(int what, Object msg) {
                if (listener != null) {
                    // The caller gets a Boolean: the checkbox state when the checkbox is visible,
                    // or true when it is hidden, so a hidden checkbox counts as checked.
                    listener.onEvent(what, checkbox.getVisibility() == View.VISIBLE ? checkbox.isChecked() : true);
                }
            }

        };
        // An empty or null checkBoxStr leaves the checkbox with the text from the layout.
        if (!TextUtils.isEmpty(checkBoxStr)) {
            checkbox.setText(checkBoxStr);
        }
        alertDialogManager.setListenerResult(dialogEventListener);
        alertDialogManager.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events are consumed on both press and release, so back never closes
                // this dialog; other keys get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        alertDialogManager.showDialog(context, alert_root_view, title, positiveStr, negativeStr, false);
        return alertDialogManager;
    }

    /**
     * 是否允许联网
     *
     * @return
     */
    public static boolean isAllowNetConnect() {
        // Always returns true, without consulting net_warn_key.
        return true;
    }

    /**
     * Sets the flag that isAgreePrivacyDialog reads, so it returns true from then on.
     */
    public static void confirmNetConnect() {
        SocketPreferences.getInstance().setBoolean("net_warn_key", true);
    }

    /**
     * 隐私政策弹窗
     *
     * @param context
     * @param listener
     * @return
     */
    public static Dialog showPrivacyDialog(final Activity context, final DialogEventListener listener) {
        final ViewGroup alert_root_view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.alert_user_agreement, null);


        final TextView txtBottom1 = alert_root_view.findViewById(R.id.tv_bottom);
        final TextView txtBottom2 = alert_root_view.findViewById(R.id.tv_bottom2);
        final ScrollView scroll = alert_root_view.findViewById(R.id.privacy_scroll_view);
        final View shadowTop = alert_root_view.findViewById(R.id.privacy_shadow_top);
        final View shadowBottom = alert_root_view.findViewById(R.id.privacy_shadow_bottom);
        // The starting shadows match an unscrolled view: nothing above, more content below.
        shadowTop.setVisibility(View.GONE);
        shadowBottom.setVisibility(View.VISIBLE);
        final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scroll.getScrollY() == 0) {
                    shadowTop.setVisibility(View.GONE);
                } else {
                    shadowTop.setVisibility(View.VISIBLE);
                }
                // The bottom shadow hides only when the scroll offset exactly equals txtBottom1's
                // bottom minus dipToPixel(288). Any other offset, even a larger one, shows it.
                if (scroll.getScrollY() != txtBottom1.getBottom() - Util.dipToPixel(144 + 144)) {
                    shadowBottom.setVisibility(View.VISIBLE);
                } else {
                    shadowBottom.setVisibility(View.GONE);
                }
            }
        };
        // The listener is added to the scroll view's tree observer and removed in onDismiss below;
        // without that removal it would stay attached, holding these views, after the dialog
        // closes.
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        setupAgreementText(context, txtBottom1, txtBottom2);

        final Dialog dialog = CustomDialogBuilder.newDialog(context).setGravity(Gravity.CENTER).
                setWindowWidth(-1).setRootView(alert_root_view).create();
        // Neither back nor an outside touch can cancel the dialog, so it closes only through the
        // agree or cancel button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scroll.getViewTreeObserver() != null) {
                    scroll.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                }
            }
        });
        TextView tv_agree = alert_root_view.findViewById(R.id.tv_agreement_agree);
        tv_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so event 11 always arrives
                // after the dialog is closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(11, null);
                }
            }
        });
        TextView tv_cancel = alert_root_view.findViewById(R.id.tv_agreement_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(12, null);
                }
                // Cancel also stores PERSONAL_CLIPBOARD as false after notifying the listener;
                // agree leaves that key unchanged.
                SocketPreferences.getInstance().setBoolean("PERSONAL_CLIPBOARD", false);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the privacy dialog on the current activity with a fixed listener and does nothing when
     * there is no current activity. Event 11 initializes the third-party SDK with the application.
     * Any other event, here only 12, stores net_warn_disagree_key as true. Neither net_warn_key
     * nor the disagree timestamp is written here.
     */
    public static void showPrivacyDialog() {
        Activity activity = AppState.getCurrActivity();
        if (activity == null) {
            return;
        }
        showPrivacyDialog(activity, new DialogEventListener() {
            @Override
            public void onEvent(int what, Object msg) {
                if (what == 11) {
                    ThirdPlatformSdk.initSdk(AppState.application);
                } else {
                    SocketPreferences.getInstance().setBoolean("net_warn_disagree_key", true);
                }
            }
        });
    }
}
