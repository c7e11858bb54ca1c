/*
 * Static facade around one process-wide TTS player. A caller builds a TtsManager, calls init to
 * create the TtsReadState session, the TtsJniEngine over it and the TtsController that plays, then
 * installs it with setInstance. Static queries and commands go through getInstance and mostly
 * return null, false or -1 when nothing is installed. Progress also lives as a TTSSaveBean in
 * shared preferences through UtilTools, so several queries still answer after release. Per-book
 * TtsViewListener callbacks sit in a static map keyed by file path and are attached to the session
 * when the book matches.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.TtsJniEngine;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsStayTimeTracker;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.ZyCheckBox;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import java.util.HashMap;

/**
 * Call init before setInstance: setInstance and tryDeleteBookResource read ttsSession directly
 * whenever a bean is saved in preferences.
 */
public class TtsManager {

    /**
     * Marker substrings that applyPrivacyLinks searches for in the consent text to place the two
     * links.
     */
    private static final String PRIVACY_POLICY_TEXT = "\u300a\u9690\u79c1\u653f\u7b56\u300b";
    private static final String USER_POLICY_TEXT = "\u300a\u7528\u6237\u534f\u8bae\u300b";

    /**
     * Keyed by book file path. It may hold entries for books that are not playing, so a later init
     * can attach them through getEntryCallback.
     */
    static HashMap<String, TtsViewListener> entryCallbacks = new HashMap<>();
    /**
     * The single active manager; replaced only in setInstance and cleared in releaseInstance, both
     * synchronized on the class.
     */
    static TtsManager instance = null;
    /**
     * Set by init after the book is created; stays null if BaseBook.createBookByPath returns null.
     */
    public TtsJniEngine engine = null;
    /**
     * Created on the first init and kept on later ones, which only rebind it to the new bean.
     */
    public TtsReadState ttsSession = null;
    /**
     * Built from the engine's core, so it exists only when engine does.
     */
    public TtsController ttsController = null;


    /**
     * Called only when the user confirms the dialog with the agreement box ticked.
     */
    public interface PrivacyAgreeListener {
        void onPrivacyAgree();
    }

    /**
     * Replaces the TextView's plain text with a spannable copy in which each marker is a colored
     * ClickableSpan opening its page. The transparent highlight color stops the tapped range from
     * getting a background. LinkMovementMethod is what routes touches to ClickableSpan.
     */
    private static void applyPrivacyLinks(Activity activity, TextView contentTv) {
        if (contentTv == null) {
            return;
        }
        String contentStr = contentTv.getText().toString();
        SpannableStringBuilder contentSb = new SpannableStringBuilder(contentStr);
        int pStartIndex = contentStr.indexOf(PRIVACY_POLICY_TEXT);
        int uStartIndex = contentStr.indexOf(USER_POLICY_TEXT);
        // ARGB string: alpha cc (204 of 255) over the blue color value.
        int lColor = Color.parseColor("#cc60a6f8");
        // Span range is [start, start + marker length), so the whole marker including its bracket
        // characters is tappable.
        contentSb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ReflexUtil.startActivityOrFragmentForResult(activity, UrlBuilder.URL_PRIVACY_POLICY, null, -1, true);
            }
        }, pStartIndex, pStartIndex + PRIVACY_POLICY_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentSb.setSpan(new ForegroundColorSpan(lColor), pStartIndex, pStartIndex + PRIVACY_POLICY_TEXT.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentSb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ReflexUtil.startActivityOrFragmentForResult(activity, UrlBuilder.URL_USER_AGREEMENT, null, -1, true);
            }
        }, uStartIndex, uStartIndex + USER_POLICY_TEXT.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentSb.setSpan(new ForegroundColorSpan(lColor), uStartIndex, uStartIndex + USER_POLICY_TEXT.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentTv.setHighlightColor(activity.getResources().getColor(R.color.transparent));
        contentTv.setText(contentSb);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Writes the bean to preferences first, then updates the book's database row. The row gets the
     * position, the core's percent for that position and the current time, but only if the book
     * has a row, an engine core exists and onGotoPosition returns true. When that gate fails, the
     * preference copy is saved but the row is left as it was.
     */
    private static void saveBeanAndBookProgress(TTSSaveBean bean) {
        if (bean == null) {
            return;
        }
        if (AppState.DEBUG) {
            LogUtil.E("tts_plug::pos", String.format("saveCurtInstanceBean::%s", bean.getCurPositon()));
        }
        UtilTools.saveTTSBeanToSp(bean);
        BookItem bookItem = DBAdapter.getInstance().queryBookByPath(bean.getFilePath());
        if (bookItem == null) return;
        if (getInstance() != null && getInstance().engine != null
                && getInstance().engine.baseCore() != null) {
            if (((core) getInstance().engine.baseCore()).onGotoPosition(bean.getCurPositon())) {
                bookItem.mReadPosition = bean.getCurPositon();
                bookItem.mReadPercent = ((core) getInstance().engine.baseCore()).getPercentByPosition(bean.getCurPositon());
                bookItem.mReadTime = System.currentTimeMillis();;
                // Rows with id -1 are never written back.
                if (bookItem.mID != -1) {
                    DBAdapter.getInstance().updateBook(bookItem);
                }
            }
        }
    }

    /**
     * Returns at once unless the activity is an ActivityBase, because the dialog controller comes
     * from it. Inflates the consent layout, links the policy names in its text, and shows it
     * through the controller with the given listener.
     */
    public static void alertTTSForPrivacy(Activity activity, PrivacyAgreeListener listener) {
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager adc = ((ActivityBase) activity).getAlertDialogController();
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_continue_tts, null);
        final ZyCheckBox checkBox = view.findViewById(R.id.agreeToPrivacyAgreement);
        applyPrivacyLinks(activity, view.findViewById(R.id.agreeContent));
        Util.applyAlertDialogCenterMargin(view);
        adc.setListenerResult(new DialogEventListener() {
            @Override
            public void onEvent(int what, Object arg) {
                // Only event code 11 is handled. Without the box ticked, a toast is shown and
                // nothing else happens. With it ticked, the listener runs and then a boolean
                // preference is set to true.
                if (what == 11) {
                    if (!checkBox.isChecked()) {
                        AppState.showToast("需同意协议才能听书哦");
                        return;
                    }
                    if (listener != null) {
                        listener.onPrivacyAgree();
                    }
                    com.torbedor.iReader.DB.SocketPreferences.getInstance().setBoolean("user_agree_privacy_dialog_by_login", true);
                }
            }
        });
        adc.showDialog(
                activity, view, "tts听书授权",
                "再想想", "继续听书",
                true
        );
    }

    /**
     * Removes the map entry first, even when no instance exists; HashMap accepts a null key, so a
     * null bookKey still does the remove before returning. The session listener is detached only
     * when the session's open book has this path.
     */
    public static void clearEntryCallback(String bookKey) {
        entryCallbacks.remove(bookKey);
        if (getInstance() == null || getInstance().ttsSession == null
                || bookKey == null) {
            return;
        }
        if (getInstance().ttsSession.getOpenBean().getFilePath().equals(bookKey)) {
            getInstance().ttsSession.listener = null;
        }
    }

    /**
     * Shortcut with no bean and both checks enabled.
     */
    public static void entryTTSPlayScreen() {
        entryTTSPlayScreen(null, true, true);
    }

    public static void entryTTSPlayScreen(TTSSaveBean ttsSaveBean, boolean needCheckAuthority, boolean needCheckSingleTTS) {
        ReflexUtil.entryTTSPlayScreen(ttsSaveBean, needCheckAuthority, needCheckSingleTTS);
    }

    /**
     * Fires onExitTTS on the callback registered for the book saved in preferences. Returns
     * silently when there is no bean, no path or no registered callback. Exceptions are logged and
     * swallowed, so exitInstance still goes on to clear the bean.
     */
    public static void executeTTSEntryCallbackByPath() {
        try{
            TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
            if (bean == null || TextUtils.isEmpty(bean.getFilePath())) {
                return;
            }
            if (entryCallbacks == null || entryCallbacks.size() == 0) {
                return;
            }
            if (!entryCallbacks.containsKey(bean.getFilePath())) {
                return;
            }
            if (entryCallbacks.get(bean.getFilePath()) != null) {
                entryCallbacks.get(bean.getFilePath()).onExitTTS();
            }
        }catch(Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * With a live instance, releaseInstance saves progress and tears down before the bean is
     * cleared. Without one, the saved book's exit callback fires first; it must run before
     * clearTTSBean, since it finds the book through the preference bean.
     */
    public static synchronized void exitInstance() {
        if (getInstance() != null) {
            releaseInstance();
            UtilTools.clearTTSBean();
            return;
        }
        executeTTSEntryCallbackByPath();
        UtilTools.clearTTSBean();
    }

    /**
     * Prefers the live session's bean and falls back to the preference bean. The int id is
     * returned as a string; null only when neither exists.
     */
    public static String getBookId() {
        if (getInstance() != null && getInstance().ttsSession != null
                && getInstance().ttsSession.saveBean != null) {
            return String.valueOf(getInstance().ttsSession.saveBean.getBookID());
        }
        if (UtilTools.getTTSBeanFromSp() != null) {
            return String.valueOf(UtilTools.getTTSBeanFromSp().getBookID());
        }
        return null;
    }

    public static String getCurtTTSPosition() {
        if ((getInstance() != null) && (getInstance().ttsSession != null)) {
            return getInstance().ttsSession.getCurtPos();
        }
        return null;
    }

    public static TtsViewListener getEntryCallback(String bookKey) {
        return entryCallbacks.containsKey(bookKey) ? entryCallbacks.get(bookKey) : null;
    }

    public static synchronized TtsManager getInstance() {
        return instance;
    }

    /**
     * A non-empty session extraInfo wins; otherwise the end mark is the current speaking position.
     */
    public static String getMarkEndPosition() {
        if ((getInstance() != null) && (getInstance().ttsSession != null)) {
            if (!TextUtils.isEmpty(getInstance().ttsSession.extraInfo)) {
                return getInstance().ttsSession.extraInfo;
            }
            return getCurtTTSPosition();
        }
        return null;
    }

    /**
     * Same fallback as getMarkEndPosition, using extraPosition for the start mark.
     */
    public static String getMarkStartPosition() {
        if (getInstance() != null && (getInstance().ttsSession != null)) {
            if (!TextUtils.isEmpty(getInstance().ttsSession.extraPosition)) {
                return getInstance().ttsSession.extraPosition;
            }
            return getCurtTTSPosition();
        }
        return null;
    }

    /**
     * Builds a new bean rather than returning the session's own. Identity fields come from the
     * session's saveBean, the position from the live session, and the chapter name and index from
     * the engine core, which is why the core must exist. Assumes saveBean is set once a session
     * exists.
     */
    public static TTSSaveBean getTTSCurtBean() {
        if ((getInstance() != null)
                && (getInstance().ttsSession != null)
                && (getInstance().engine != null)
                && (getInstance().engine.baseCore() != null)) {

            TTSSaveBean ttsSaveBean = new TTSSaveBean();
            ttsSaveBean.setBookID(getInstance().ttsSession.saveBean.getBookID());
            ttsSaveBean.setFilePath(getInstance().ttsSession.saveBean.getFilePath());
            ttsSaveBean.setBookCoverPath(getInstance().ttsSession.saveBean.getBookCoverPath());
            ttsSaveBean.setCurPositon(getInstance().ttsSession.getCurtPos());
            ttsSaveBean.setCurChapterName(((core) getInstance().engine.baseCore()).getChapterNameCur());
            ttsSaveBean.setCurChapterIndex(((core) getInstance().engine.baseCore()).getChapIndexCur());
            ttsSaveBean.setForbid(getInstance().ttsSession.saveBean.isForbid());
            return ttsSaveBean;
        }
        return null;
    }

    public static void goToPosition(String pos) {
        if (getInstance() != null) {
            getInstance().ttsController.goToPosition(pos);
        }
    }

    public static void goToPositionFromSentenceStart(String pos) {
        if (getInstance() != null) {
            getInstance().ttsController.goToPositionFromSentenceStart(pos);
        }
    }

    /**
     * Compares against the preference bean, not the live session, so it stays true after release
     * until the bean is cleared.
     */
    public static boolean isCurrentBook(String bookKey) {
        if (UtilTools.getTTSBeanFromSp() == null) {
            return false;
        }
        if (TextUtils.isEmpty(bookKey)) {
            return false;
        }
        if (bookKey.equals(UtilTools.getTTSBeanFromSp().getFilePath())) {
            return true;
        }
        return false;
    }

    /**
     * True when the no-argument isTTSStatus() returns true and the session book's file equals the
     * key; an empty key gives false.
     */
    public static boolean isCurrentBookIsInTTS(String bookKey) {
        if ((getInstance() != null) && getInstance().ttsController.isTTSStatus()) {
            if (TextUtils.isEmpty(bookKey)) {
                return false;
            }
            if (bookKey.equals(getInstance().ttsSession.book.getBookItem().mFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same book match as isCurrentBookIsInTTS, but only in the Play status.
     */
    public static boolean isCurrentBookTTSPlaying(String bookKey) {
        if ((getInstance() != null) && getInstance().ttsController.isTTSStatus(TTSStatus.Play)) {
            if (TextUtils.isEmpty(bookKey)) {
                return false;
            }
            if (bookKey.equals(getInstance().ttsSession.book.getBookItem().mFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same book match, but only in the Pause status.
     */
    public static boolean isCurrentTTSPause(String bookKey) {
        if ((getInstance() != null) && getInstance().ttsController.isTTSStatus(TTSStatus.Pause)) {
            if (TextUtils.isEmpty(bookKey)) {
                return false;
            }
            if (bookKey.equals(getInstance().ttsSession.book.getBookItem().mFile)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHasSaveBean() {
        return UtilTools.getTTSBeanFromSp() != null;
    }

    public static boolean isInTTS() {
        return (getInstance() != null) && getInstance().ttsController.isTTSStatus();
    }

    public static boolean isTTSPause() {
        return (getInstance() != null) && getInstance().ttsController.isTTSStatus(TTSStatus.Pause);
    }

    /**
     * True only when the current activity is an ActivityBase whose cover fragment manager has the
     * TTS player fragment on top.
     */
    public static boolean isTTSPlayerFragment() {
        if (AppState.getCurrActivity() == null) {
            return false;
        }
        if (!(AppState.getCurrActivity() instanceof ActivityBase)) {
            return false;
        }
        if (ReflexUtil.checkIsTTSPlayerFragment(((ActivityBase) AppState.getCurrActivity())
                .getCoverFragmentManager().getTopFragment())) {
            return true;
        }
        return false;
    }

    public static boolean isTTSPlaying() {
        return (getInstance() != null) && getInstance().ttsController.isTTSStatus(TTSStatus.Play);
    }

    /**
     * Marks, on the reading page, the content piece at the saved position. Uses the engine's core
     * when an instance is running, and otherwise the page's own UICore, which the assignment below
     * shows is a core.
     */
    public static void markCurtTTSPlay(UICore ui) {
        if (ui == null) {
            return;
        }
        TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
        if (bean == null) {
            return;
        }
        LogUtil.E("tts_plug::pos", String.format("markCurtTTSPlay:%s", bean.getCurPositon()));
        core jniCore = ui;
        if ((getInstance() != null) && (getInstance().engine != null) && (getInstance().engine.jniCore != null)) {
            jniCore = getInstance().engine.jniCore;
        }
        // One error holder is shared by both lookups; the returned array is what decides the
        // outcome.
        ZLError errorCode = new ZLError();

        JNIPositionContent[] contents = jniCore.getTTSContent(
                bean.getCurPositon(),
                LoadDirction.next_here.ordinal(),
                1,
                1,
                false,
                errorCode
        );
        // Nothing found forward from the position, so the lookup is retried in the pre direction.
        if (contents == null || contents.length == 0) {
            contents = jniCore.getTTSContent(
                    bean.getCurPositon(),
                    LoadDirction.pre.ordinal(),
                    1,
                    1,
                    false,
                    errorCode
            );
        }
        if (contents != null && contents.length != 0) {
            JNIPositionContent content = contents[0];
            // The last flag is false only when the saved position is off this page but the piece's
            // end is on it; both other cases pass true.
            if (ui.isPositionInCurPage(bean.getCurPositon())) {
                ui.addTTSMark(content.posStart, content.posEnd, true);
            } else if (ui.isPositionInCurPage(content.posEnd)) {
                ui.addTTSMark(content.posStart, content.posEnd, false);
            } else {
                ui.addTTSMark(content.posStart, content.posEnd, true);
            }
        }
    }

    public static void pauseTTS() {
        if ((getInstance() != null) && getInstance().ttsController != null) {
            getInstance().ttsController.pause();
        }
    }

    /**
     * Changes only the in-memory open bean; the stored preference bean is not touched.
     */
    public static void refreshCover(String coverPath) {
        if (TextUtils.isEmpty(coverPath) || getInstance() == null || getInstance().ttsSession == null
                || getInstance().ttsSession.getOpenBean() == null
        ) {
            return;
        }
        getInstance().ttsSession.getOpenBean().setBookCoverPath(coverPath);
    }

    /**
     * Progress is saved before the engine is released, because getTTSCurtBean reads the engine
     * core. The instance is nulled last, so getInstance stays valid during teardown.
     */
    public static synchronized void releaseInstance() {
        if (getInstance() == null) return;
        saveCurtInstanceBean();
        getInstance().ttsController.release();
        getInstance().engine.release();
        instance = null;
        LogUtil.D("tts_log", String.format("releaseInstance"));
    }

    /**
     * No-op without an instance; otherwise releases, then lets UtilTools exit audio or TTS.
     */
    public static synchronized void releaseWhenSpecialStatusIsOccured() {
        if (getInstance() == null) return;
        releaseInstance();
        UtilTools.exitAudioOrTTS();
    }

    public static void resumeTTS() {
        if ((getInstance() != null) && getInstance().ttsController != null) {
            getInstance().ttsController.resume();
        }
    }

    /**
     * Without an instance, the bean is only stored. With one, a paused session is first stopped
     * with notRecord, then the new bean overwrites the stored one; a playing session is not
     * stopped.
     */
    public static void saveBean(TTSSaveBean bean) {
        if (bean == null) {
            return;
        }
        if (getInstance() == null) {
            UtilTools.saveTTSBeanToSp(bean);
        } else {
            LogUtil.E("tts_plug", String.format("saveBean"));
            if (isTTSPause()) {
                stopTTS(UtilTools.TTSStopBy.notRecord);
            }
            UtilTools.saveTTSBeanToSp(bean);
        }
    }

    /**
     * Snapshots the live position; does nothing when getTTSCurtBean returns null.
     */
    public static void saveCurtInstanceBean() {
        if (getInstance() == null) {
            return;
        }
        saveBeanAndBookProgress(getTTSCurtBean());
    }

    /**
     * Same as the overload, but the snapshot's position is replaced with pos before saving.
     */
    public static void saveCurtInstanceBean(String pos) {
        if (getInstance() == null) {
            return;
        }

        TTSSaveBean curtBean = getTTSCurtBean();
        if (curtBean != null) {
            curtBean.setCurPositon(pos);
            saveBeanAndBookProgress(curtBean);
        }
    }

    /**
     * Registers even without an instance. Attaches to the live session only when the key matches
     * the preference bean's path; clearEntryCallback instead compares with the session's open
     * bean.
     */
    public static void setEntryCallback(String bookKey, TtsViewListener entryCallback) {
        entryCallbacks.put(bookKey, entryCallback);
        if (getInstance() == null || getInstance().ttsSession == null) {
            return;
        }
        if (isCurrentBook(bookKey)) {
            getInstance().ttsSession.listener = entryCallback;
        }
    }

    /**
     * Releases the old manager only when a different object is installed; reinstalling the same
     * one skips release. releaseInstance stores the old book's bean, so tryDeleteBookResource
     * compares against the previous book. Afterwards saveCurtInstanceBean overwrites preferences
     * with the new instance's position. A null argument clears the slot.
     */
    public static synchronized void setInstance(TtsManager oInstance) {
        if ((instance != null) && (oInstance != instance)) {
            releaseInstance();
        }
        tryDeleteBookResource(oInstance);
        instance = oInstance;
        saveCurtInstanceBean();
    }

    /**
     * Stops with the given reason, the true flag and a NORMAL exit code.
     */
    public static void stopTTS(UtilTools.TTSStopBy stopBy) {
        if ((getInstance() != null) && getInstance().ttsController != null) {
            getInstance().ttsController.stop(stopBy, true, ReflexUtil.ExitCode.NORMAL);
        }
    }

    /**
     * Returns early when no bean is saved or when the new instance plays the same file as the
     * saved bean. Otherwise, if the new book has no database row (init deletes rows for books not
     * on the shelf), that book's file resources are deleted.
     */
    public static void tryDeleteBookResource(TtsManager oInstance) {
        if (oInstance == null) return;
        final TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
        if (bean == null) return;

        if (bean.getFilePath().equals(oInstance.ttsSession.getOpenBean().getFilePath())) return;

        BookItem bookItem = DBAdapter.getInstance().queryBookByPath(oInstance.ttsSession.getOpenBean().getFilePath());
        if (bookItem == null) {
            // The deletion runs on the thread pool, off the caller's thread.
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    BaseBook.deleteBookFileResource(oInstance.ttsSession.book.getBookItem());
                }
            });
        }

    }

    /**
     * Reads this object's controller, unlike getChapterVersionId and getNextChapterPosition, which
     * go through the static instance.
     */
    public int getCatalogId() {
        if(ttsController != null){
            return ttsController.getCurChapterItemId();
        }
        return -1;
    }

    public int getChapterVersionId(int chapterIndex) {
        if ((getInstance() != null) && (getInstance().ttsController != null)) {
            return getInstance().ttsController.getChapterVersionId(chapterIndex);
        }
        return -1;
    }

    /**
     * Mode 1 reads the online voice; every other mode reads the offline one. When the stored id
     * equals the literal "##_##_##" and the controller lists voices of that kind, the first listed
     * id replaces it. Otherwise the stored value is returned unchanged.
     */
    public String getCurVoiceId() {
        String voiceId;
        if (PluginBridge.getTTSMode() == 1) {
            voiceId = PluginBridge.getCurOnlineVoice();
            if (ttsController != null && "##_##_##".equals(voiceId)) {
                if (!Util.isEmpty(ttsController.getOnlineVoiceIds())) {
                    voiceId = ttsController.getOnlineVoiceIds()[0];
                }
            }
        } else {
            voiceId = PluginBridge.getCurOfflineVoice();
            if (ttsController != null && "##_##_##".equals(voiceId)) {
                if (!Util.isEmpty(ttsController.getLocalVoiceIds())) {
                    voiceId = ttsController.getLocalVoiceIds()[0];
                }
            }
        }
        return voiceId;
    }

    /**
     * The name comes from the read config, but the "##_##_##" test is on the config's voice id
     * field. For example, a stored online id of "##_##_##" with online names ["A","B"] returns
     * "A".
     */
    public String getCurVoiceName() {
        String voiceName;
        if (PluginBridge.getTTSMode() == 1) {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameOnline;
            if (ttsController != null && "##_##_##".equals(ReadSettingsManager.getInstance().getReadConfig().ttsVoiceOnline)) {
                if (!Util.isEmpty(ttsController.getOnlineVoiceNames())) {
                    voiceName = ttsController.getOnlineVoiceNames()[0];
                }
            }
        } else {
            voiceName = ReadSettingsManager.getInstance().getReadConfig().ttsVoiceNameLocal;
            if (ttsController != null && "##_##_##".equals(ReadSettingsManager.getInstance().getReadConfig().ttsVoiceLocal)) {
                if (!Util.isEmpty(ttsController.getLocalVoiceNames())) {
                    voiceName = ttsController.getLocalVoiceNames()[0];
                }
            }
        }
        return voiceName;
    }

    public String getNextChapterPosition(int chapterIndex) {
        if ((getInstance() != null) && (getInstance().ttsController != null)) {
            return getInstance().ttsController.getNextChapterPosition(chapterIndex);
        }
        return null;
    }

    public TtsStayTimeTracker getTTSDuration() {
        if (ttsController != null) {
            return ttsController.getTTSDuration();
        }
        return null;
    }

    /**
     * With a session already present, init only rebinds bean, listener and start position and
     * returns true without building an engine. On the first call it returns false when the book
     * cannot be created. In that case ttsSession is set but engine and ttsController stay null.
     */
    public boolean init(TTSSaveBean bean) {
        if (ttsSession != null) {
            ttsSession.setOpenBean(bean);
            ttsSession.listener = getEntryCallback(bean.getFilePath());
            ttsSession.setStartPos(bean.getCurPositon());
            return true;

        }

        ttsSession = new TtsReadState();
        ttsSession.listener = getEntryCallback(bean.getFilePath());
        ttsSession.setOpenBean(bean);
        ttsSession.setStartPos(bean.getCurPositon());
        boolean isInBookshelf = PluginBridge.isExistInBookshelf(bean.getFilePath(), String.valueOf(bean.getBookID()));

        ttsSession.book = BaseBook.createBookByPath(bean.getFilePath(), "");

        if (ttsSession.book == null) return false;
        // For books not on the bookshelf, the database record is removed right after the book
        // object is created, before the player reads the shelf state; the files are cleaned up on
        // the pool.
        if (!isInBookshelf) {
            DBAdapter.getInstance().deleteBookByBookId((int) ttsSession.book.getBookItem().mID);
            BaseBook.deleteBookByBookItem(ttsSession.book.getBookItem(), false);
        }

        // The engine must exist before the controller, which is built on engine.baseCore().
        engine = new TtsJniEngine(ttsSession);

        ttsController = new TtsController(AppState.getAppContext(), engine.baseCore(),ttsSession.book.getBookItem(), this);
        ttsController.initVoice();
        return true;
    }

    /**
     * Every msgId is forwarded through AppState.sendEmptyMessage; only 8800000 first updates the
     * controller's voice fields. Text that does not split into exactly three parts leaves the
     * voice unchanged, but the message is still sent.
     */
    public void sendMessageToTTS(int msgId, String text) {
        // voice switch: text is "<offline|online>|<offline voice>|<online voice>"
        if (msgId == 8800000) {
            String[] parts = text.split("\\|");
            int voiceIndex;
            if (parts.length == 3) {
                // Any first part other than "offline" selects index 1.
                if (parts[0].equals("offline")) {
                    voiceIndex = 0;
                } else {
                    voiceIndex = 1;
                }
                ttsController.voiceIndex = voiceIndex;
                ttsController.voiceId = parts[1];
                ttsController.voiceName = parts[2];
                String voiceIds[] = null;
                if (voiceIndex == 0) {
                    voiceIds = ttsController.getLocalVoiceIds();
                } else {
                    voiceIds = ttsController.getOnlineVoiceIds();
                }
                String voiceNames[] = null;
                if (voiceIndex == 0) {
                    voiceNames = ttsController.getLocalVoiceNames();
                } else {
                    voiceNames = ttsController.getOnlineVoiceNames();
                }
                // "offline|a|b" looks up a in the local ids; "online|a|b" looks up b in the online
                // ids. voiceId and voiceName are set to a and b either way.
                String id = null;
                if (voiceIndex == 0) {
                    id = parts[1];
                } else {
                    id = parts[2];
                }
                // voiceType becomes the name at the matching index, which relies on the id and
                // name arrays being parallel. With no match it keeps its previous value.
                for (int i = 0; i < voiceIds.length; i++) {
                    if (voiceIds[i].equals(id)) {
                        ttsController.voiceType = voiceNames[i];
                        break;
                    }
                }
            }
        }
        AppState.sendEmptyMessage(msgId);
    }
}
