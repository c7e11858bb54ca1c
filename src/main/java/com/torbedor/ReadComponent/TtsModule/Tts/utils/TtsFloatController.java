/*
 * Manages a small floating play button shown over app screens, either for text-to-speech reading
 * (float type 1) or for audio-book playback (float type 2). getFloatType picks the mode from the
 * live voice task, the saved preferences and the TTS plugin. getFloatView builds a PlayFloatView
 * for an activity and wires its cover, play and close clicks, and refreshView then syncs the cover
 * and play state. Tapping play when no TtsManager exists creates one, opens the book and passes
 * the results to a PlayStateObserver through a MsgLiveData, which releaseView detaches again. The
 * static initializing flag blocks a second start while one is pending, and a blacklist of class
 * names keeps the view off certain screens.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.utils;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsProgressListener;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayRotateView;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.DB.PluginPreferences;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.plugin.ZipPlugin2;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.AudioPlayEntry;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayController;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through instance(), so its fields are shared by every activity
 * that shows the float.
 */
public class TtsFloatController {

    /**
     * Name of the fragment currently on screen, as set by callers. A null or empty name counts as
     * blacklisted, which stops saveAndShowFloat from broadcasting.
     */
    private String curFragmentName;
    /**
     * Size and margins are converted from dp once, when the singleton is built;
     * getFloatViewLPParams uses them to pin the view to the bottom-left corner.
     */
    public int floatWidth=Util.dipToPixel(127);
    public int floatHeight=Util.dipToPixel(48);
    public int floatMarginLeft=Util.dipToPixel(20);
    public int floatMarginBottom=Util.dipToPixel(74);

    /**
     * The field is volatile so that the double-checked locking in instance() publishes a fully
     * built object.
     */
    private static volatile TtsFloatController sInstance;
    // pages and activities on which the float view is not shown
    private static final Set

<String> blackList = new HashSet<>();

    /**
     * (-1,-1) means no saved drag offset, so getFloatView leaves the view at its default layout
     * position.
     */
    public Point floatLocation=new Point();//悬浮窗位置
    public boolean guideShown=false;
    static {
        // Entries are matched against getSimpleName() of the activity or of its top cover
        // fragment, and against curFragmentName.
        blackList.add("TTSPlayerFragment");
        blackList.add("LoginActivity");
        blackList.add("Activity_BookBrowser_TXT");
        blackList.add("Activity_BookBrowser_HTML");
        blackList.add("TTSPlayerFragment");
        blackList.add("ActivityFee");
        blackList.add("ActivityReFee");
        blackList.add("ShowAdActivity");
        blackList.add("ActivityCartoon");
        blackList.add("NewPlayerFragment");
        blackList.add("ActivityPDF2");
    }

    /**
     * The outer null check skips the lock once the singleton exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static TtsFloatController instance() {
        if (sInstance == null) {
            synchronized (TtsFloatController.class) {
                if (sInstance == null) {
                    sInstance = new TtsFloatController();
                }
            }
        }
        return sInstance;
    }

    public void setCurFragmentName(String name) {
        this.curFragmentName = name;
    }

    public String getCurFragmentName() {
        return this.curFragmentName;
    }

    /**
     * Returns null when the activity is null or finishing, or when getFloatType() is neither 1 nor
     * 2. Unless isStartRead is set, it also returns null when the activity or its top fragment is
     * blacklisted, so isStartRead lets a caller force the view onto a blacklisted screen.
     */
    public PlayFloatView getFloatView(ActivityBase activity, boolean isStartRead, boolean needAutoAdjustLocation){
        if (activity == null || activity.isFinishing() || getFloatType() != 1 && getFloatType() != 2) {
            return null;
        }
        if (!isStartRead && checkIsInBlackList(activity)) {
            return null;
        }
        PlayFloatView ttsView = new PlayFloatView(activity);
        // Setting any click listener makes the view clickable, so taps on its background are
        // consumed instead of reaching the screen below.
        ttsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ttsView.setOnDragFinishListener(new PlayFloatView.DragFinishListener() {
            @Override
            public void onDragFinish() {
                reportClickEvent(TtsManager.getBookId(), "button", "悬浮窗拖拽");
            }
        });

        ttsView.setFocusable(true);

        ttsView.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePopupManager.instance().hideGuidePop();
                // The guide popup is hidden before the debounce check, so even a tap that is
                // ignored still closes it; the play icon instead checks the debounce first.
                if (Util.inQuickClick()) {
                    return;
                }
                // The float type is read again at click time, so a view created for TTS opens the
                // audio page if a valid audio task has appeared since.
                if (getFloatType() == 1) {
                    reportClickEvent(TtsManager.getBookId(), "book", "none");
                    TtsManager.entryTTSPlayScreen();
                } else if (getFloatType() == 2) {
                    reportClickEvent(getAudioBookId() + "", "book", "none");
                    gotoAudioPage();
                }
            }
        });

        ttsView.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                GuidePopupManager.instance().hideGuidePop();
                togglePlay(ttsView);
            }
        });
        ttsView.closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the location to (-1,-1) makes the next view start at the default
                // position. The view is released before the player itself is shut down.
                TtsFloatController.instance().setFloatLocation(-1,-1);
                GuidePopupManager.instance().hideGuidePop();
                releaseView(ttsView);
                if (getFloatType() == 1) {
                    reportClickEvent(TtsManager.getBookId(), "button", "关闭");
                    // exitInstance is called only when the manager, its session and its controller
                    // all exist.
                    if (TtsManager.getInstance() != null && TtsManager.getInstance().ttsSession != null && TtsManager.getInstance().ttsController != null) {
                        TtsManager.exitInstance();
                    }
                } else if (getFloatType() == 2) {
                    // With no current activity the audio data is left untouched and no exit
                    // broadcast is sent, although the view has already been released.
                    if (AppState.getCurrActivity() == null) {
                        return;
                    }
                    reportClickEvent(getAudioBookId() + "", "button", "关闭");
                    UtilTools.clearAudioData();
                    // The exit action is prefixed with the package name, like the play actions
                    // sent by togglePlay.
                    AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media.exit"));
                }
            }
        });
        refreshView(ttsView);
        checkIsShowTTSGuide(ttsView, activity);
    	// A saved drag offset is reapplied as a translation only when the caller asks for it and
    	// neither coordinate is -1.
    	if(needAutoAdjustLocation && floatLocation!=null&&floatLocation.x !=-1 &&floatLocation.y !=-1){//位置有变化
            ttsView.setTranslationX(floatLocation.x);
            ttsView.setTranslationY(floatLocation.y);
        }
        return ttsView;
    }

    /**
     * Type 1 needs a saved TTS bean: it binds the progress listener, registers the status receiver
     * and sets the cover only when the URL differs from the current one. Type 2 uses the last
     * saved audio cover. Any other type clicks the close button, so the close handler tears the
     * view down.
     */
    public void refreshView(PlayFloatView playFloatView) {
        if (getFloatType() == 1 && UtilTools.getTTSBeanFromSp() != null) {
            bindProgressListener(playFloatView);
            playFloatView.registerStatusChangeReceiver();
            String coverUrl = UtilTools.getTTSBeanFromSp().getBookCoverPath();
            if (TextUtils.isEmpty(playFloatView.coverUrl) || (!TextUtils.isEmpty(playFloatView.coverUrl) && !playFloatView.coverUrl.equals(coverUrl))) {
                playFloatView.setCoverUrl(coverUrl);
            }
            if (isTtsSessionReady()) {
                // The state is first mapped from the current TTS status and then overridden with
                // the Play or Pause mapping. When the status is not Play, refreshCurtPosition also
                // updates the reading position.
                playFloatView.changeControlToState(UtilTools.transferPlayState(TtsManager.getInstance().ttsController.getTTSStatus()));
                if (TtsManager.getInstance().ttsController.getTTSStatus() != null && TtsManager.getInstance().ttsController.getTTSStatus() == TTSStatus.Play) {
                    playFloatView.changeControlToState(UtilTools.transferPlayState(TTSStatus.Play));
                } else {
                    playFloatView.changeControlToState(UtilTools.transferPlayState(TTSStatus.Pause));
                    TtsManager.getInstance().ttsController.refreshCurtPosition();
                }
            } else {
                playFloatView.changeControlToState(4);
            }
        } else if (getFloatType() == 2) {
            String url = getLastCoverUrl();
            if (TextUtils.isEmpty(playFloatView.coverUrl) || (!TextUtils.isEmpty(playFloatView.coverUrl) && !playFloatView.coverUrl.equals(url))) {
                playFloatView.setCoverUrl(url);
            }
            playFloatView.registerStatusChangeReceiver();
            // If only a saved task exists and no live voice task, the cover and receiver are set
            // but the control state is left unchanged.
            if (!isVoiceTaskActive()) {
                return;
            }
            if (AudioPlayEntry.currentVoiceTask.playing) {
                playFloatView.changeControlToState(3);
            } else {
                playFloatView.changeControlToState(4);
            }
        } else {
            playFloatView.closeContainer.performClick();
        }
    }


    private boolean isTtsSessionReady() {
        return TtsManager.getInstance() != null && TtsManager.getInstance().ttsController != null;
    }


    /**
     * Sends the show-or-hide local broadcast with the close flag set. It is used each time invalid
     * audio data has just been cleared.
     */
    private void sendCloseFloatBroadcast() {
        Intent intent = new Intent();
        intent.setAction("broadcast_play_show_or_hide");
        intent.putExtra("broadcast_tts_close_float", true);
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The audio branch also needs a current activity; in every other case, including type 2 with
     * no activity, the TTS branch runs.
     */
    private void togglePlay(final PlayFloatView view) {
        if (getFloatType() == 2 && AppState.getCurrActivity() != null) {
            if (!isAudioDataValid()) {
                UtilTools.clearAudioData();
                sendCloseFloatBroadcast();
                return;
            }
            // With no current play task, the book id comes from the live voice task or else from
            // the saved preference. If it stays at -1, neither source is usable, so the data is
            // cleared and the float closed.
            if (PlayController.getInstance().getCurPlayTasker() == null) {
                int bookId = -1;
                if (isVoiceTaskActive()) {
                    bookId = AudioPlayEntry.currentVoiceTask.bookId;
                } else if (hasLastVoiceTask()) {
                    bookId = PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
                }
                if (bookId == -1) {
                    UtilTools.clearAudioData();
                    sendCloseFloatBroadcast();
                    return;
                }
                ChapterBean bean = PlayController.getInstance().getLastPlayTasker(bookId);
                // Playback resumes directly only when there is a last chapter with a non-empty
                // name and the play list is valid; otherwise the audio page is opened.
                if (bean!=null &&!TextUtils.isEmpty(bean.mChapterName)&& PlayController.getInstance().isValidPlayList()) {
                    PlayController.getInstance().play(bean);
                } else {
                    gotoAudioPage();
                }
                reportClickEvent(getAudioBookId() + "", "button", "播放");
            } else if (PlayController.getInstance().getPlayState() != 5 && PlayController.getInstance().getPlayState() != 5 && PlayController.getInstance().getPlayState() != 1) {
                reportClickEvent(getAudioBookId() + "", "button", PlayController.getInstance().getPlayState() != 3 ? "播放" : "暂停");
                AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.voice.media.play"));
            }
        } else {
            // In TTS mode nothing happens without a saved bean, and a forbidden book only shows a
            // toast.
            TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
            if (bean == null) {
                return;
            } else if (bean.isForbid()) {
                AppState.showToast(R.string.book_forbiden_tts);
                return;
            }
            // A TtsManager is created only when none exists and no start is pending. initializing
            // stays true until PlayStateObserver receives message 1 or 3, or until init fails, so
            // repeated taps during openBook are ignored.
            if (TtsManager.getInstance() == null && !initializing) {
                initializing = true;
                TtsManager ttsManager = new TtsManager();
                if (ttsManager.init(bean)) {
                    // A new live data and observer replace any earlier pair. observeForever keeps
                    // the observer attached regardless of any lifecycle, so releaseView has to
                    // remove it.
                    stateLiveData = new MsgLiveData<Object>();
                    stateObserver = new PlayStateObserver(this, ttsManager, view);
                    stateLiveData.observeForever(stateObserver);
                    ttsManager.engine.openBook(stateLiveData);
                } else {
                    initializing = false;
                    PluginBridge.showToast(R.string.str_tts_failed);
                }

            } else {
                // When a manager already exists, the play/pause toggle is handed off by broadcast.
                reportClickEvent(TtsManager.getBookId(), "button", TtsManager.isTTSPlaying() ? "暂停" : "播放");
                AppState.application.sendBroadcast(new Intent(AppState.getPackageName() + "com.torbedor.iReader.tts.play"));
            }
        }
    }

    /**
     * Shared with PlayStateObserver, which clears the flag once opening the book finishes or
     * fails.
     */
    static boolean initializing = false;

    /**
     * Saves the album id and type only for a positive id with type 26 or 27. For example, albumId
     * 0 skips the save but can still broadcast. The show-or-hide broadcast, sent without the close
     * flag, is skipped when curFragmentName is empty or blacklisted.
     */
    private void saveAndShowFloat(int albumId, int reqType) {
        if (albumId > 0 && (reqType == 27 || reqType == 26)) {
            PluginPreferences.getInstance().setInt("SP_TING_LAST_TASK_BOOKID", albumId);
            PluginPreferences.getInstance().setInt("SP_TING_LAST_ALBUM_TYPE", reqType);
        }
        if (checkIsInBlackListByName(curFragmentName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("broadcast_play_show_or_hide");
        LocalBroadcastManager.getInstance(AppState.getAppContext()).sendBroadcast(intent);
    }


    /**
     * Kept as fields so that releaseView can detach the observer from the live data it was
     * registered on.
     */
    private MsgLiveData<Object> stateLiveData = null;
    private Observer<MsgLiveData.Msg<Object>> stateObserver = null;

    /**
     * Leaves any listener the controller already holds for this view in place, so repeated
     * refreshView calls do not replace it. Otherwise it installs one that rounds progress onto the
     * cover ring.
     */
    private void bindProgressListener(final PlayFloatView playFloatView) {
        if (TtsManager.getInstance() == null || TtsManager.getInstance().ttsController == null) {
            return;
        }
        TtsProgressListener progressListener = TtsManager.getInstance().ttsController.getTTSManagerListener(playFloatView);
        if (progressListener != null) {
            return;
        }
        TtsManager.getInstance().ttsController.setPlayProgressListener(playFloatView, new TtsProgressListener() {
            @Override
            public void onSpeakProgress(float progress, int playedTime, int totalTime, boolean reloaded) {
                PlayRotateView coverView = playFloatView.coverView;
                if (coverView != null) {
                    coverView.setProgress(Math.round(progress));
                }
            }

            @Override
            public void onCatalogIndexChange(int index) {
            }
        });
    }

    /**
     * Audio takes priority: the result is 2 when a live or saved audio task is valid, 1 when the
     * plugin_tts plugin is installed and a TTS bean is saved, and -1 otherwise. A new ZipPlugin2
     * is constructed on each call that reaches the TTS check.
     */
    public int getFloatType() {
        int floatType = -1;
        if (isAudioDataValid()) {//有听书
            floatType = 2;
        } else {
            ZipPlugin2 plugin = new ZipPlugin2("plugin_tts");
            if (plugin.isInstall(0D, false) && UtilTools.getTTSBeanFromSp() != null) {
                floatType = 1;
            }
        }
        return floatType;
    }

    /**
     * For a non-null view, this clears the controller's progress listener for it and detaches the
     * singleton's state observer. The view is then removed from its parent ViewGroup, or else from
     * the current activity's window manager, but only when it has a parent and a current activity
     * exists. The guide popup is hidden even when the view is null.
     */
    public static void releaseView(PlayFloatView floatView) {
        GuidePopupManager.instance().hideGuidePop();
        if (floatView == null) {
            return;
        }
        if (TtsManager.getInstance() != null && TtsManager.getInstance().ttsController != null) {
            TtsManager.getInstance().ttsController.setPlayProgressListener(floatView, null);
        }
        if (sInstance != null && sInstance.stateLiveData != null) {
            sInstance.stateLiveData.removeObserver(sInstance.stateObserver);
            sInstance.stateLiveData = null;
            sInstance.stateObserver = null;
        }
        if (floatView.getParent() != null && AppState.getCurrActivity() != null) {
            floatView.release();
            if (floatView.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatView.getParent()).removeView(floatView);
            } else {
                AppState.getCurrActivity().getWindowManager().removeView(floatView);
            }
        }
    }

    /**
     * Checks the activity's simple class name first, then the top fragment of its cover fragment
     * manager if there is one.
     */
    public boolean checkIsInBlackList(ActivityBase base) {
        if (blackList.contains(base.getClass().getSimpleName())) {
            return true;
        }
        if (base.getCoverFragmentManager() != null && base.getCoverFragmentManager().getTopFragment() != null) {
            return blackList.contains(base.getCoverFragmentManager().getTopFragment().getClass().getSimpleName());
        }
        return false;
    }

    /**
     * A null or empty name is treated as blacklisted.
     */
    public boolean checkIsInBlackListByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (blackList.contains(name)) {
            return true;
        }
        return false;
    }


    /**
     * Because && binds tighter than ||, the two blacklist checks apply only to the third
     * condition. A missing play task, or one for another album (for example albumId 123 while the
     * task's book id is "456"), calls saveAndShowFloat directly, and that method still checks
     * curFragmentName. The cast is reached only when the current activity is an ActivityBase.
     */
    public void checkIsToRefresh(int albumId, int reqType){
        if ((PlayController.getInstance().getCurPlayTasker() == null) ||
                (PlayController.getInstance().getCurPlayTasker() != null && !String.valueOf(albumId).equals(PlayController.getInstance().getCurPlayTasker().getBookId())) ||
                (AppState.getCurrActivity() instanceof ActivityBase && (((ActivityBase) AppState.getCurrActivity()).mPlayFloatView == null || (((ActivityBase) AppState.getCurrActivity()).mPlayFloatView.getParent() == null))) &&
                !checkIsInBlackList((ActivityBase) AppState.getCurrActivity()) &&
                !checkIsInBlackListByName(curFragmentName)) {
            saveAndShowFloat(albumId, reqType);
            AudioPlayEntry.hideView();
        }
    }

    /**
     * Returns null unless both the saved type and the saved book id are non-negative; both default
     * to -1 when nothing has been saved.
     */
    private String getLastCoverUrl() {
        int bookid = PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
        int reqType = PluginPreferences.getInstance().getInt("SP_TING_LAST_ALBUM_TYPE", -1);
        if (reqType >= 0 && bookid >= 0) {
            return BookImageUrls.getBookImageUrl(reqType, bookid);
        }
        return null;
    }

    /**
     * A live task counts only if its album type is 26 or 27 and its book id is positive.
     */
    private boolean isVoiceTaskActive() {
        if (AudioPlayEntry.currentVoiceTask != null && (AudioPlayEntry.currentVoiceTask.albumType == 27 || AudioPlayEntry.currentVoiceTask.albumType == 26) && AudioPlayEntry.currentVoiceTask.bookId > 0) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule to the saved task: type 26 or 27 and a positive saved book id.
     */
    private boolean hasLastVoiceTask() {
        int albumType = PluginPreferences.getInstance().getInt("SP_TING_LAST_ALBUM_TYPE", -1);
        if (27 != albumType && 26 != albumType) {
            return false;
        }
        int bookId = PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
        if (bookId > 0) {
            return true;
        }
        return false;
    }

    /**
     * Prefers a positive live book id without checking its album type; otherwise it returns the
     * saved id, or -1 if none was saved.
     */
    public int getAudioBookId() {
        if (AudioPlayEntry.currentVoiceTask != null && AudioPlayEntry.currentVoiceTask.bookId > 0) {
            return AudioPlayEntry.currentVoiceTask.bookId;
        }
        return PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
    }

    public boolean isAudioDataValid() {
        if (isVoiceTaskActive()) {
            return true;
        }
        return hasLastVoiceTask();
    }

    /**
     * Type and id come from the live task when it is active, otherwise from preferences. A type
     * other than 26 or 27 clears the data and closes the float. On the login or new-player
     * fragment nothing happens; otherwise the router opens the club player activity with playback
     * requested and a bottom slide-in animation.
     */
    public void gotoAudioPage() {
        if (AppState.getCurrActivity() == null) {
            return;
        }
        if (!isAudioDataValid()) {
            UtilTools.clearAudioData();
            sendCloseFloatBroadcast();
            return;
        }
        int albumType = -1;
        int bookId = -1;
        if (isVoiceTaskActive()) {
            albumType = AudioPlayEntry.currentVoiceTask.albumType;
            bookId = AudioPlayEntry.currentVoiceTask.bookId;
        } else {
            albumType = PluginPreferences.getInstance().getInt("SP_TING_LAST_ALBUM_TYPE", -1);
            bookId = PluginPreferences.getInstance().getInt("SP_TING_LAST_TASK_BOOKID", -1);
        }
        if (27 != albumType && 26 != albumType) {
            UtilTools.clearAudioData();
            sendCloseFloatBroadcast();
            return;
        }
        if ("LoginFragment".equals(getCurFragmentName()) || "NewPlayerFragment".equals(getCurFragmentName())) {
            return;
        } else {
            Postcard card = Router.getInstance().build("/readcomponent/ClubPlayerActivity");

            card.withInt("reqType", albumType);
            card.withInt("albumId", bookId);
            card.withBoolean("isPlay", Boolean.TRUE);
            card.navigation(AppState.getCurrActivity(), 8452);
            Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, 0);
        }
    }

    public Point getFloatLocation() {
        return floatLocation;
    }

    /**
     * Recreates the point if it was set to null, so callers can always store a location.
     */
    public void setFloatLocation(int x, int y) {
        if(floatLocation==null){
            floatLocation=new Point();
        }
        floatLocation.set(x,y);
    }

    /**
     * The bottom margin adds the navigation bar height. For example, if dipToPixel(74) is 148 and
     * the bar is 96 px, the margin is 244 px.
     */
    public ViewGroup.LayoutParams getFloatViewLPParams(ActivityBase activity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(floatWidth, floatHeight);
        lp.leftMargin=floatMarginLeft;
        lp.bottomMargin=floatMarginBottom+Util.getNavigationBarHeight(activity);
        lp.gravity=Gravity.LEFT|Gravity.BOTTOM;
        return lp;
    }

    /**
     * Returns early if the guide is not allowed, the view or activity is missing or finishing,
     * there is no handler, or another activity is current.
     */
    public void checkIsShowTTSGuide(final PlayFloatView view,final ActivityBase base){
        if(!UtilTools.isCanShowTTSGuide() || view==null || base==null || ((AppCompatActivity)base).isFinishing()){
            return;
        }
        if (AppState.getHandler() == null) {
            return;
        }
        if (AppState.getCurrActivity() != null && AppState.getCurrActivity() != base) {
            return;
        }
        // After 400 ms the runnable checks again that the view is attached and visible, records
        // the guide showing, and anchors the popup 10 dp above the view's top on screen.
        AppState.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == null || view.getVisibility()!=View.VISIBLE) {
                    return;
                }
                UtilTools.saveTTSGuideDayAndTimes();
                int[] location=new int[2];
                view.getLocationOnScreen(location);
                GuidePopupManager.instance().showTTSRoute(base,base.getWindow().getDecorView(),location[0],location[1]-view.getHeight()- Util.dipToPixel(10));
            }
        }, 400);

    }

    /**
     * Builds an object with point id 914 and a one-element contents array holding the content,
     * content type and book id, with content_number fixed to none. Any exception while building it
     * is logged.
     */
    private void reportClickEvent(String bookId, String contentType, String content) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("pointId", "914");
            JSONArray jsonArray = new JSONArray();
            JSONObject contentObject = new JSONObject();
            contentObject.put("content", content);
            contentObject.put("content_type", contentType);
            contentObject.put("content_id", bookId);
            contentObject.put("content_number", "none");
            jsonArray.put(contentObject);
            jsonObject.put("contents", jsonArray);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
