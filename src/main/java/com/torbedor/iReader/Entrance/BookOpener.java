/*
 * Builds Intents that launch the book reader activity resolved by ReflexUtil, filling IntentKeys
 * extras such as file path, chapter index and read position, and starting it from a given activity
 * or from AppState's current activity. Two jump methods first store a pending target in static
 * fields, then ask the server for a command over HttpChannel; when the reply has code 0 and a
 * body.cmd object, that object goes to PluginBridge as a string. The static flags and positions
 * are shared state that only the two clear methods reset. The five-argument openBook fills
 * defaults and delegates to the fourteen-argument form, which also handles having no current
 * activity, the slide transition and the app-lock screen.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.app.RecoverStateManager;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.router.api.Router;
import com.torbedor.utils.dao.BookItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 超链接书籍处理入口 */
public class BookOpener {
    /**
     * Set to true by openBookJumpToPosition together with the two positions below, and reset only
     * by clearJumpPosition.
     */
    public static boolean     jumpPending;
    public static String      jumpStartPosition;
    public static String      jumpEndPosition;

    /**
     * Written by openReadMoreBookJumpToPosition. Until that call or a clear, it holds the static
     * default null, not an empty string.
     */
    public static String      readMoreJumpPosition;
    // 阅读更多使用的 跳转

    public static boolean     readMoreJumpPending;

    /**
     * Resets to "" rather than null, so after a clear the positions can be compared without null
     * checks, which is not true before the first clear.
     */
    static public void clearJumpPosition() {
        jumpPending = false;
        jumpStartPosition = "";
        jumpEndPosition = "";
    }

    /**
     * Counterpart of clearJumpPosition for the read-more flag and position. Neither clear touches
     * the other's fields.
     */
    static public void clearReadMoreJumpPosition() {
        readMoreJumpPending = false;
        readMoreJumpPosition = "";
    }

    /**
     * 打开本地书籍
     * 
     * @param filePath: book path
     * @param chapIndex: chapter index to open
     */
    public static final void openBook(String filePath, int chapIndex, boolean isShelf, boolean hideShelf,
            boolean fromWeb) {
        // Defaults: book id 0; startShelef false, so nothing opens without a current activity;
        // isTws false, so the audio values -1, -1, "" and -1 are never put in the Intent; extJson
        // and readPosition are null.
        openBook(filePath, 0, chapIndex, isShelf, hideShelf, fromWeb, false, false, -1, -1, "", -1, null,
                null);
    }

    /**
     * Only the literal "FilePath" extra is set. The reader's result comes back to the caller's
     * onActivityResult under requestCode.
     */
    public static final void openBookForResult(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, ReflexUtil.getActivityBookBrowserTXTClass());
        intent.putExtra("FilePath", filePath);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The positions and jumpPending are set before the request is sent. They stay set if the
     * request or the parse fails.
     */
    public static void openBookJumpToPosition(String id, String ChapID, String seStartPosition, String seEndPosition,
            String txt) {
        BookOpener.jumpStartPosition = seStartPosition;
        BookOpener.jumpEndPosition = seEndPosition;
        jumpPending = true;

        // The signed parameters are usr, bid, cid and type "100". addSignParam adds to this same
        // map, and the timestamp is read back from it below.
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", AccountManager.getInstance().getUserName());
        params.put("bid", id);
        params.put("cid", ChapID);
        params.put("type", "100");

        AccountTask.addSignParam(params);

        String path = UrlBuilder.URL_BOOK_JUMP;

        // cid is appended again by hand, and check is always 1. The path then ends like
        // "&cid=12&check=1&timestamp=<value>" for ChapID "12".
        path += Util.getUrledParamStr(params, "usr") + "&cid=" + ChapID + "&check=" + 1;

        // If addSignParam put no "timestamp" entry, string concatenation appends the text "null".
        path += "&timestamp=" + params.get("timestamp");

        try {
            HttpChannel ch = new HttpChannel();
            int cacheMode = HttpChannel.CacheMode.NET_ONLY.getRequstType();
            ch.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel absChannel, int what, Object msgObj) {
                    // Only two event values are handled. For 5, msgObj is parsed as JSON; for 0,
                    // msgObj is logged as an error. Any other value is ignored.
                    switch (what) {
                        case 5:
                            try {
                                // String.valueOf turns a null msgObj into "null", which JSONObject
                                // rejects, so it lands in the catch. getInt also throws there when
                                // "code" is missing.
                                JSONObject json = new JSONObject(String.valueOf(msgObj));
                                int code = json.getInt("code");
                                json.optString("msg");
                                // With code 0 but no body or no cmd object, nothing happens and
                                // nothing is logged.
                                if (code == 0) {
                                    JSONObject resultBody = json.optJSONObject("body");
                                    if (resultBody != null) {
                                        JSONObject cmd = resultBody.optJSONObject("cmd");
                                        if (cmd != null) {
                                            PluginBridge.invokeJavascriptActionDoCommend(cmd.toString());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.E("OpenBookTag", "Exception:\n" + e.getMessage());
                            }
                            break;
                        case 0:
                            LogUtil.E("OpenBookTag", "Err:\n" + msgObj);
                            break;
                    }
                }
            });
            // The signing fields are already in path, so it is passed through the no-sign append
            // before the network request.
            ch.getUrlString(UrlBuilder.appendURLParamNoSign(path), cacheMode, 1);
        } catch (Exception e) {
            LogUtil.E("OpenBookTag", "Exception:\n" + e.getMessage());
        }
    }

    /**
     * Sends the read position as a string with the fromWeb flag. No chapter index is sent, and the
     * caller's activity is used directly.
     */
    public static void openBookToPositon(Activity activity, String filePath, String readPosition, boolean fromWeb) {
        Intent intent = new Intent(activity, ReflexUtil.getActivityBookBrowserTXTClass());
        intent.putExtra(IntentKeys.filePathKey, filePath);
        intent.putExtra(IntentKeys.readPositionKey, readPosition);
        intent.putExtra(IntentKeys.fromWebKey, fromWeb);
        activity.startActivity(intent);
    }

    /**
     * Same request and reply handling as openBookJumpToPosition. It records one position under the
     * read-more flag, and that flag stays set on failure.
     */
    public static void openReadMoreBookJumpToPosition(String bookId, String chapterId, String position) {
        readMoreJumpPending = true;

        readMoreJumpPosition = position;
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", AccountManager.getInstance().getUserName());
        params.put("bid", bookId);
        params.put("cid", chapterId);
        params.put("type", "100");

        AccountTask.addSignParam(params);

        String path = UrlBuilder.URL_BOOK_JUMP;

        path += Util.getUrledParamStr(params, "usr") + "&cid=" + chapterId + "&check=" + 1;

        path += "&timestamp=" + params.get("timestamp");

        try {
            HttpChannel ch = new HttpChannel();
            int cacheMode = HttpChannel.CacheMode.NET_ONLY.getRequstType();
            ch.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel absChannel, int what, Object msgObj) {
                    switch (what) {
                        case 5:
                            try {
                                JSONObject json = new JSONObject(String.valueOf(msgObj));
                                int code = json.getInt("code");
                                json.optString("msg");
                                if (code == 0) {
                                    JSONObject resultBody = json.optJSONObject("body");
                                    if (resultBody != null) {
                                        JSONObject cmd = resultBody.optJSONObject("cmd");
                                        if (cmd != null) {
                                            PluginBridge.invokeJavascriptActionDoCommend(cmd.toString());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.E("OpenBookTag", "Exception:\n" + e.getMessage());
                            }
                            break;
                        case 0:
                            LogUtil.E("OpenBookTag", "Err:\n" + msgObj);
                            break;
                    }
                }
            });
            ch.getUrlString(UrlBuilder.appendURLParamNoSign(path), cacheMode, 1);
        } catch (Exception e) {
            LogUtil.E("OpenBookTag", "Exception:\n" + e.getMessage());
        }
    }

    /**
     * 打开本地书籍
     * 
     * @param filePath: book path
     * @param chapIndex: chapter index to open
     * @param startShelef: open even without a current activity
     * @param isTws: whether the audio extras are passed
     */
    public static final void openBook(String filePath, int id, int chapIndex, boolean isShelf, boolean hideShelf,
            boolean fromWeb, boolean startShelef, boolean isTws, int audioId, int audioChapterId,
            String audioRelationBookId, int type, String extJson,@Nullable String readPosition) {
        // Precondition: with startShelef false, a missing current activity makes this a no-op.
        // With true, the application context is used instead.
        if (!startShelef && AppState.getCurrActivity() == null) {
            return;
        }

        Intent intent;
        // getCurrActivity is queried several times in this method, so each branch uses whatever
        // activity is current at that moment.
        if (AppState.getCurrActivity() == null) {
            intent = new Intent(AppState.getAppContext(), (ReflexUtil.getActivityBookBrowserTXTClass()));
        } else {
            intent = new Intent(AppState.getCurrActivity(), (ReflexUtil.getActivityBookBrowserTXTClass()));
        }
        intent.putExtra(IntentKeys.filePathKey, filePath);
        intent.putExtra(IntentKeys.chapIndexKey, chapIndex);
        // readPosition is @Nullable and is stored as given. The reader receives null when the
        // caller passes none.
        intent.putExtra(IntentKeys.readPositionKey,readPosition);
        intent.putExtra(IntentKeys.bookIdKey, id);
        intent.putExtra(IntentKeys.shelfHideKey, hideShelf);
        intent.putExtra(IntentKeys.onlineReadKey, isShelf);
        intent.putExtra(IntentKeys.fromWebKey, fromWeb);
        intent.putExtra("startShelef", startShelef);
        // The audio arguments are sent only when isTws is true. Otherwise audioId, audioChapterId,
        // audioRelationBookId and type are dropped.
        if (isTws) {
            intent.putExtra(IntentKeys.enterTwsKey, isTws);
            intent.putExtra(IntentKeys.audioIdKey, audioId);
            intent.putExtra(IntentKeys.audioChapterIdKey, audioChapterId);
            intent.putExtra(IntentKeys.audioRelationBookIdKey, audioRelationBookId);
            intent.putExtra(IntentKeys.audioTypeKey, type);
        }   
        // extJson is added only when non-null, so the reader sees the key as absent rather than
        // null.
        if (extJson != null) {
            intent.putExtra(IntentKeys.extJsonKey, extJson);
        }
        if (AppState.getCurrActivity() == null) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppState.getAppContext().startActivity(intent);
        } else {
            AppState.getCurrActivity().startActivity(intent);
        }

        // The push-left transition is skipped when the recover state equals 1, and also when there
        // is no activity to apply it to.
        if (RecoverStateManager.getCurrentState() != 1
                && AppState.getCurrActivity() != null) {
            Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_left_in, R.anim.anim_none);
        }

        // All three conditions must hold. The lock screen is posted to the current handler, so it
        // runs only after this method returns and the reader start has been requested.
        if (AppState.appLockActive && ReadSettingsManager.getInstance().getGeneralConfig().enableAppLock
                && AppState.appLockPending) {
            AppState.getCurrHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Checked again inside the Runnable because the current activity may have
                    // changed or gone by the time the post runs.
                    if (AppState.getCurrActivity() != null) {
                        Router.getInstance().build("/bookshelf/AppLockActivity").navigation(AppState.getCurrActivity());
                        Util.overridePendingTransition(AppState.getCurrActivity(), 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Same as the two-argument-plus-code variant, except the caller picks the target Activity
     * class.
     */
    public static final void openBookForResult(Activity activity, String filePath, int requestCode, Class<? extends Activity> clsActivity) {
        Intent intent = new Intent(activity, clsActivity);
        intent.putExtra("FilePath", filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void openBook(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ReflexUtil.getActivityBookBrowserTXTClass());
        intent.putExtra("FilePath", filePath);
        activity.startActivity(intent);
    }

    /**
     * Builds the Intent against the current activity but starts it through AppState.startActivity
     * rather than through that activity.
     */
    public static final void openBook(String filePath, Class<? extends Activity> clsActivity) {
        Intent intent = new Intent(AppState.getCurrActivity(), clsActivity);
        intent.putExtra("FilePath", filePath);
        AppState.startActivity(intent);
    }

    /**
     * seekTo goes into both chapIndexKey and gotoChapterKey, and the reader starts for result with
     * request code 0. A missing activity or a null book returns silently.
     */
    public static final void openBook(BookItem book, int seekTo) {
        if (AppState.getCurrActivity() == null) {
            return;
        }
        if (book == null)
            return;

        Intent intent = new Intent(AppState.getCurrActivity(), (ReflexUtil.getActivityBookBrowserTXTClass()));
        intent.putExtra(IntentKeys.filePathKey, book.mFile);
        intent.putExtra(IntentKeys.chapIndexKey, seekTo);
        intent.putExtra(IntentKeys.gotoChapterKey, seekTo);
        AppState.getCurrActivity().startActivityForResult(intent, 0);
    }

    /**
     * Reopens at item.mReadPosition, written under both chapter keys, and passes startShelef
     * through. The (0, 0) transition means no animation.
     */
    public static void openBook(BookItem item, boolean startShelef) {
        if (AppState.getCurrActivity() == null)
            return;
        if (item == null)
            return;

        Intent intent = new Intent(AppState.getCurrActivity(), ReflexUtil.getActivityBookBrowserTXTClass());
        intent.putExtra(IntentKeys.filePathKey, item.mFile);
        intent.putExtra(IntentKeys.chapIndexKey, item.mReadPosition);
        intent.putExtra(IntentKeys.gotoChapterKey, item.mReadPosition);
        intent.putExtra("startShelef", startShelef);
        AppState.getCurrActivity().startActivityForResult(intent, 0);
        Util.overridePendingTransition(AppState.getCurrActivity(), 0, 0);
    }
}
