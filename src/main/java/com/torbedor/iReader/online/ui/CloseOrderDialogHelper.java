/*
 * Gates and shows the close-order popup for the current activity in one of two ways, chosen by
 * performShowCloseDialog. A bean with marketing_type 4 goes out as a "showPayCloseDialog"
 * broadcast. Any other bean opens the fee page through the router, but only when the balance is
 * short. Both ways call checkShowDialog before showing and saveShowFlag afterwards, so those two
 * methods must build the same keys: a frequency prefix, the suffix from getBookType and the
 * account user name. showPayCloseDialog keeps its own per-user, per-book timestamp, separate from
 * those flags.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.online.CloseOrderFetcher;
import com.torbedor.iReader.tools.CoverImageUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decides whether a close-order popup may be shown, shows it, and records per-user frequency flags
 * in SocketPreferences so the popup appears only once per user, per day or per book.
 */
public class CloseOrderDialogHelper {

    /**
     * Returns quietly when there is no bean or no current activity. The frequency gate runs first,
     * then the page exclusion; className is the pageInfo passed into performShowCloseDialog.
     */
    private static void showCloseOrderDialog(CloseOrderFetcher.CloseOrderBean bean, String bookId, String chapterId, String goBackUrl, int type, String className) {
        if (bean == null) {
            return;
        }
        if (AppState.getCurrActivity() == null) {
            return;
        }
        int frequency = bean.frequency;
        if (!checkShowDialog(frequency, bookId, getBookType(type))) {
            LogUtil.D("CloseOrder", "所在页面" + getBookType(type) + "不符合展示条件");
            return;
        }
        // Compares against the fully qualified class name, so only that exact page is excluded.
        if ("com.torbedor.bookstore.ui.fragment.BookClubDetailFragment".equals(className)) {
            LogUtil.D("CloseOrder", "不符合展示条件：当前页面是听书详情页");
            return;
        }
        // Appends with '&', so pop_url must already carry a query string. For example, "…?x=1"
        // with chapter 12 becomes "…?x=1&goBackUrl=<encoded>&cid=12" before UrlBuilder adds its
        // own parameters.
        String url = bean.pop_url + "&goBackUrl=" + Util.urlEncode(goBackUrl);
        if (!TextUtils.isEmpty(chapterId)) {
            url = url + "&cid=" + chapterId;
        }
        url = UrlBuilder.appendURLParam(url);
        Bundle aBundle = new Bundle();
        aBundle.putInt("start_from", 100);
        aBundle.putString("bookId", bookId);
        aBundle.putString("chapterId", chapterId);
        aBundle.putString("windowId", bean.id);
        // 漫画类型不跳转付费页
        if (type != 4) {
            Postcard postcard = Router.getInstance().build("/readcomponent/ActivityFee");
            postcard.withString("feeUrl", url);
            postcard.with(aBundle);
            postcard.navigation(AppState.getCurrActivity());
            Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
        }
        // This runs after the type check, so the flag is also recorded for type 4, where no page
        // was opened.
        saveShowFlag(frequency, bookId, getBookType(type));
    }

    /**
     * Returns true when the popup may show under the given frequency: 1 means once per user, 2
     * once per calendar day and 3 once per book within the bookType suffix. It reads the keys that
     * saveShowFlag writes. A missing value counts as "never shown".
     */
    public static boolean checkShowDialog(int frequency, String bookId, String bookType) {
        LogUtil.D("CloseOrder", "checkShowDialog：bookId" + bookId + ", bookType" + bookType);
        if (frequency == 1) {
            LogUtil.D("CloseOrder", "出现频率:每人一次");
            String key = "FREQUENCY_FLAG_PER_USER" + AccountManager.getInstance().getUserName();
            String value = SocketPreferences.getInstance().getString(key, "");
            return TextUtils.isEmpty(value);
        } else if (frequency == 2) {
            LogUtil.D("CloseOrder", "出现频率:每天一次");
            String key = "FREQUENCY_FLAG_PER_DAY" + AccountManager.getInstance().getUserName();
            String value = SocketPreferences.getInstance().getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return true;
            }
            boolean sameDay;
            try {
                // The stored value is the millisecond time written by saveShowFlag. If it cannot
                // be parsed, the method returns false, so a corrupt value blocks the popup instead
                // of letting it repeat.
                sameDay = TimeUtil.isSameDayOfMillis(Long.parseLong(value), System.currentTimeMillis());
            } catch (Exception e) {
                LogUtil.e(e);
                return false;
            }
            return !sameDay;
        } else if (frequency == 3) {
            LogUtil.D("CloseOrder", "出现频率:每本书一次");
            String key = "FREQUENCY_FLAG_PER_BOOK" + bookType + AccountManager.getInstance().getUserName();
            String value = SocketPreferences.getInstance().getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                // The value is a comma list such as "101,205,". Empty pieces are skipped, and the
                // check matches whole ids only, so with that list book 20 may still show while 205
                // may not.
                String[] array = value.split(",");
                boolean isContain = false;
                for (String s : array) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    if (s.equals(bookId)) {
                        isContain = true;
                        break;
                    }
                }
                return !isContain;
            }
            return true;
        }
        // Any other frequency, including 0, never shows.
        return false;
    }

    public static void clickWindow(String bookId, String chapterId, String windowId) {
        try {
            JSONObject button = new JSONObject();
            button.put("cid", chapterId);
            button.put("window_id", windowId);

            JSONArray contentsArray = new JSONArray();
            JSONObject contentObject = new JSONObject();
            contentObject.put("content", "关闭");
            contentObject.put("content_type", "button");
            contentsArray.put(contentObject);
            button.put("contents", contentsArray);

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookObject = new JSONObject();
            bookObject.put("book_id", bookId);
            bookInfoArray.put(bookObject);
            button.put("bookInfo", bookInfoArray.length() > 0 ? bookInfoArray : "none");

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * With marketing_type 4, the frequency check runs here and balance does not gate sending. The
     * flag is saved only when a current activity exists to send the broadcast. With any other
     * type, nothing happens when the balance is enough; otherwise showCloseOrderDialog runs its
     * own frequency check.
     */
    public static void performShowCloseDialog(CloseOrderFetcher.CloseOrderBean bean, boolean isBalanceEnough, String bookId, String chapterId, int bookType, String goBackUrl, String pageInfo) {
        if (bean != null) {
            if (bean.marketing_type == 4) {
                if (!CloseOrderDialogHelper.checkShowDialog(bean.frequency, bookId, CloseOrderDialogHelper.getBookType(bookType))) {
                    LogUtil.D("CloseOrder", "所在页面" + CloseOrderDialogHelper.getBookType(bookType) + "不符合展示条件");
                    return;
                }
                LogUtil.D("CloseOrder", "sendBroadcast");
                // The extras carry the balance flag, pop URL, picture URL and window id, the same
                // values that showPayCloseDialog takes as parameters.
                Intent intent = new Intent("showPayCloseDialog");
                intent.putExtra("isBalanceEnough", isBalanceEnough);
                intent.putExtra("closeDialogOrderUrl", bean.pop_url);
                intent.putExtra("closeDialogPicUrl", bean.pictrue_url);
                intent.putExtra("closeDialogWindowId", bean.id);
                if (AppState.getCurrActivity() != null) {
                    AppState.getCurrActivity().sendBroadcast(intent);
                    saveShowFlag(bean.frequency, bookId, getBookType(bookType));
                }
            } else {
                if (!isBalanceEnough) {
                    LogUtil.D("CloseOrder", "showCloseOrderDialog");
                    CloseOrderDialogHelper.showCloseOrderDialog(bean, bookId, chapterId, goBackUrl, bookType, pageInfo);
                } else {
                    LogUtil.E("CloseOrder", "余额充足，不满足弹出条件");
                }
            }
        } else {
            LogUtil.E("CloseOrder", "接口数据为空");
        }
    }

    /**
     * Writes the mark that checkShowDialog reads for the same frequency and key. Frequency 1
     * stores "1" and frequency 2 stores the current time in milliseconds. Frequency 3 adds bookId
     * to the comma list under the bookType key. Other frequencies write nothing.
     */
    public static void saveShowFlag(int frequency, String bookId, String bookType) {
        LogUtil.D("CloseOrder", "save出现频率：" + frequency + ", bookId" + bookId + ", bookType" + bookType);
        if (frequency == 1) {
            String name = "FREQUENCY_FLAG_PER_USER" + AccountManager.getInstance().getUserName();
            SocketPreferences.getInstance().setString(name, "1");
        } else if (frequency == 2) {
            String name = "FREQUENCY_FLAG_PER_DAY" + AccountManager.getInstance().getUserName();
            SocketPreferences.getInstance().setString(name, String.valueOf(System.currentTimeMillis()));
        } else if (frequency == 3) {
            String name = "FREQUENCY_FLAG_PER_BOOK" + bookType + AccountManager.getInstance().getUserName();
            String value = SocketPreferences.getInstance().getString(name, "");
            StringBuilder buffer = new StringBuilder();
            if (!TextUtils.isEmpty(value)) {
                //添加
                String[] array = value.split(",");
                boolean isContain = false;
                // The list is rebuilt entry by entry, so empty pieces drop out. Saving 205 onto
                // "101," gives "101,205,", while saving 101 again leaves "101," unchanged.
                for (String s : array) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    if (s.equals(bookId)) {
                        isContain = true;
                    }
                    buffer.append(s);
                    buffer.append(",");
                }
                if (!isContain) {
                    buffer.append(bookId);
                    buffer.append(",");
                }
            } else {
                // The first entry also ends with a comma, matching the format the append branch
                // produces.
                buffer.append(bookId);
                buffer.append(",");
            }
            SocketPreferences.getInstance().setString(name, buffer.toString());
        }
    }

    /**
     * The 24-hour window is checked before context, so a recent showing returns early even with a
     * null activity. For example, shown at T and called again at T+23h, nothing happens. The
     * dialog is built only when there is a picture URL and the balance is short.
     */
    public static void showPayCloseDialog(final Activity context, final String bookId, final String chapterId, boolean isBalanceEnough, final String dialogUrl, final String dialogImgUrl, String dialogWindowId) {
        LogUtil.D("CloseOrder", "showPayCloseDialog");
        long time = SocketPreferences.getInstance().getLong(AccountManager.getInstance().getUserName() + "_isShowPayClose_" + bookId, 0L);
        if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000L) {
            LogUtil.D("CloseOrder", "不符合展示的时间间隔");
            return;
        }
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(dialogImgUrl) && !isBalanceEnough) {
            LogUtil.D("CloseOrder", "符合展示条件");
            final Dialog dialog = new Dialog(context, R.style.book_list__dialog_default);
            View view = View.inflate(context, R.layout.dialog_pay_close_confirm, null);
            final MultiShapeView shapeView = view.findViewById(R.id.id_pay_close_confirm_with_default);
            shapeView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) view.findViewById(R.id.dialog_pay_close_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    dialog.dismiss();
                }
            });
            shapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    // With no URL, tapping the picture does nothing and the dialog stays open.
                    if (TextUtils.isEmpty(dialogUrl)) {
                        return;
                    }
                    UrlLauncher.startOnlineURL(context, dialogUrl, false);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // Touches outside do not dismiss the dialog, so only the close button or a picture tap
            // with a URL closes it.
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown only once the picture has loaded, so it never appears blank. The
            // timestamp is saved only here, so a failed load does not use up the 24-hour window.
            CoverImageUtil.loadImageQuick(dialogImgUrl, new CoverImageUtil.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap resource, String coverImgUrl, boolean isCache) {
                    LogUtil.D("CloseOrder", "dialog.show");
                    shapeView.setImageBitmap(resource);
                    dialog.show();
                    SocketPreferences.getInstance().setLong(AccountManager.getInstance().getUserName() + "_isShowPayClose_" + bookId, System.currentTimeMillis());
                }

                @Override
                public void onError(Exception e, String coverImgUrl, Drawable drawable) {
                    LogUtil.E("CloseOrder", "图片加载失败");
                    dialog.dismiss();
                }
            });
        } else {
            LogUtil.E("CloseOrder", "不符合展示条件");
        }
    }

    /**
     * Maps 1, 3 and 4 to a key suffix; type 4 is the comic type that showCloseOrderDialog does not
     * navigate for. Every other type, such as 2, gets "", so those types share one per-book list.
     */
    public static String getBookType(int type) {
        switch (type) {
            case 1:
                return "_FROM_READER";
            case 3:
                return "_FROM_VOICE";
            case 4:
                return "_FROM_COMIC";
        }
        return "";
    }
}
