/*
 * Drives the reader fragment's text-to-speech page following, selection highlights and their
 * window, dictionary lookup and screen timeout setup. All book, engine and window state is read
 * through the BookBrowserFragment given to the constructor, and each engine call casts its core to
 * UICore. setView must run before any lifecycle or TTS callback, because those use the lateinit
 * curtView. On the TTS side, the foreground listener, onBookOpen and maybeInitTTSMark bring the
 * page back to the spoken position and register an entry callback, while setEnableTTSPageTurn
 * decides whether the engine follows speech. On the highlight side, createHighlight opens a
 * WindowReadHighlight, setHighlightWindowListener turns its buttons into mark actions, and
 * cancelHighlight ends the selection.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.TtsModule.Tts.TtsViewListener
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.JNI.runtime.ReaderController
import com.torbedor.iReader.Plug.Tts.LoadDirction
import com.torbedor.iReader.Plug.Tts.TTSStatus
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.common.R
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.dict.DictFacade
import com.torbedor.iReader.plugin.DictPlugin
import com.torbedor.iReader.plugin.ZipPlugin
import com.torbedor.iReader.plugin.PluginFactory
import com.torbedor.iReader.plugin.PluginBridge
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.read.Config.ReadSettingsManager
import com.torbedor.iReader.tools.FileUtil
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.activity.ClubPlayerActivity
import com.torbedor.iReader.ui.view.widget.dialog.CustomDialogBuilder
import com.torbedor.iReader.ui.window.WindowReadHighlight
import com.torbedor.iReader.utils.ReflexUtil

import java.util.Locale

class BookMarkPresenter : IBookFragment, IBookMarkPresenter {
    /**
     * Owner fragment; this presenter keeps no book state of its own and reaches the book, core and
     * window control through it.
     */
    val bookBrowserFragment: BookBrowserFragment
    /**
     * Assigned only by setView; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var curtView: IBookMarkView
    /**
     * Set on return to foreground; the next maybeInitTTSMark clears it instead of calling
     * setEnableTTSPageTurn(true), so that one resume leaves page following as it is.
     */
    var isOnResumeByForeground = false
    /**
     * Created by initDict only when the plugin_dict2 branch is not taken; isCbInstall treats null
     * as not installed.
     */
    var mCbFiled: ZipPlugin? = null
    /**
     * Kept so onDestroy can remove the same listener instance it added.
     */
    var mOnApplicationLifeCallback: com.torbedor.iReader.app.AppStateListener? = null
    /**
     * Id of the tapped mark the highlight window was opened for, or 0 for a fresh selection;
     * tappedHighlight looks it up.
     */
    override var mTmpBookHighlightId: Long = 0
    /**
     * Set by initDict; clearDictReaources and isYdInstall use it.
     */
    var mYdField: DictPlugin? = null
    /**
     * Cache for getTTSEntryCallback, so repeated calls return one listener.
     */
    var ttsEntryCallback: TtsViewListener? = null
    /**
     * Whether the engine turns pages to follow speech; starts true and is checked when the app
     * returns to foreground.
     */
    var mEnableTTSPageTurn = true

    constructor(bookBrowserFragment: BookBrowserFragment) {
        this.bookBrowserFragment = bookBrowserFragment
    }

    /**
     * This getter and the ones below read the fragment on every access, so they always reflect its
     * current book and core.
     */
    override val mBookId: String?
        get() {
            return bookBrowserFragment.mBookId
        }

    override val mBook: BaseBook?
        get() {
            return bookBrowserFragment.mBook
        }

    override val mCore: ReaderController
        get() {
            return bookBrowserFragment.mCore
        }

    override var mIsFromDelivery: Boolean?
        get() {
            return bookBrowserFragment.mIsFromDelivery
        }
        set(b) {
            bookBrowserFragment.mIsFromDelivery = b
        }

    override fun isCoreInited(): Boolean {
        return bookBrowserFragment.isCoreInited()
    }

    override val bookBrowserPresenter: BookBrowserPresenter
        get() {
            return bookBrowserFragment.bookBrowserPresenter
        }

    override fun setView(view: IBookViewBase) {
        // Throws ClassCastException if the view is not an IBookMarkView.
        this.curtView = view as IBookMarkView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Replays the bookmark animation on every resume.
        curtView.bookMarkAnimation()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the listener added by registerApplicationLifeCallback; when none was registered,
        // nothing happens.
        mOnApplicationLifeCallback?.let {
            ReflexUtil.removeOnApplicationLifeCallback(it)
        }
    }

    override fun registerApplicationLifeCallback() {
        // Each call builds a new listener and stores it in mOnApplicationLifeCallback.
        this.mOnApplicationLifeCallback = object : com.torbedor.iReader.app.AppStateListener {
            override fun onApplicationForground() {
                this@BookMarkPresenter.isOnResumeByForeground = true
                // Jumps only when page following is on, a book is loaded, this file is the one in
                // TTS, the core is ready, and the TTS position is non-empty but off the current
                // page.
                if (this@BookMarkPresenter.mEnableTTSPageTurn && this@BookMarkPresenter.mBook != null) {
                    if (TtsManager.isCurrentBookIsInTTS(mBook!!.bookItem.mFile)
                            && this@BookMarkPresenter.isCoreInited()
                            && !TextUtils.isEmpty(TtsManager.getCurtTTSPosition())
                            && !(this@BookMarkPresenter.mCore as UICore).isPositionInCurPage(
                            TtsManager.getCurtTTSPosition()
                        )
                    ) {
                        (this@BookMarkPresenter.mCore as UICore).onGotoPosition(
                            TtsManager.getCurtTTSPosition()
                        )
                        // The return-to-TTS view is shown right after jumping to the spoken
                        // position.
                        this@BookMarkPresenter.curtView.showOrHideReturnToTtsView(true)
                    }
                }
            }

            override fun onApplicationBackgroud() {}
        }
        ReflexUtil.addOnApplicationLifeCallback(this.mOnApplicationLifeCallback)
    }

    /**
     * mBook must be set here; the !! throws otherwise.
     */
    override fun onBookOpen() {
        super.onBookOpen()
        this.curtView.initReadGuestureManager()
        // When TTS is already on this file, the engine restarts its TTS state and the current play
        // mark is drawn.
        if (TtsManager.isCurrentBook(mBook!!.bookItem.mFile)) {
            (mCore as UICore).startTTS()
            TtsManager.markCurtTTSPlay(mCore)
        }
        TtsManager.setEntryCallback(
            mBook!!.bookItem.mFile,
            this.bookBrowserFragment.browserPresenter.getTTSEntryCallback()
        )
        // The tips view is added only while the window menu is hidden.
        if (!this.bookBrowserFragment.isWindowMenuIsShowing()) {
            this.bookBrowserFragment.browserPresenter.addTtsTipsView()
        }
    }

    override fun onBookClose() {
        super.onBookClose()
    }

    override fun maybeInitTTSMark() {
        var mCallOnJNIEventBookOpenSuccess =
            this.bookBrowserFragment.mCallOnJNIEventBookOpenSuccess
        // Acts only after the fragment has seen the engine's book-open success and the core is
        // ready; otherwise nothing is marked or registered.
        if (mCallOnJNIEventBookOpenSuccess && isCoreInited()) {
            if (TtsManager.isCurrentBook(mBook!!.bookItem.mFile)) {
                TtsManager.markCurtTTSPlay(mCore)
                if (!this.isOnResumeByForeground) {
                    setEnableTTSPageTurn(true)
                } else {
                    this.isOnResumeByForeground = false
                }
            }
            // The entry callback comes from the fragment's browserPresenter and is registered for
            // this file whether or not it is the TTS book.
            TtsManager.setEntryCallback(
                mBook!!.bookItem.mFile,
                this.bookBrowserFragment.browserPresenter.getTTSEntryCallback()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setEnableTTSPageTurn(enable: Boolean) {
        // Without a ready core, or when this book is not the one in TTS, the call changes nothing,
        // not even the flag.
        if (isCoreInited() && TtsManager.isCurrentBook(this.bookBrowserFragment.bookPath)) {
            if (enable && this.bookBrowserFragment.browserPresenter.mIdeaMenu != null) {
                val mControl = this.bookBrowserFragment.mControl
                // leave page turning as it is while the idea menu is showing
                if (mControl != null && mControl.isShowing(900000002)) {
                    return
                }
            }
            // The flag is stored and pushed to the engine; enabling hides the return-to-TTS view
            // because the page now follows speech.
            this.mEnableTTSPageTurn = enable
            (mCore as UICore).setEnableTTSPageTurn(this.mEnableTTSPageTurn)
            if (this.mEnableTTSPageTurn) {
                this.curtView.showOrHideReturnToTtsView(false)
            }
        }
    }

    override fun getTTSEntryCallback(): TtsViewListener {
        // Built once and reused, so TtsManager always holds the same listener for this presenter.
        if (this.ttsEntryCallback != null) {
            return this.ttsEntryCallback!!
        }
        this.ttsEntryCallback = object : TtsViewListener {
            override fun addTTSMark(posS: String, posE: String, flag: Boolean) {
                // Posted to the UI thread and skipped when the UI is not ready; the return view is
                // shown if either end of the span is on the current page.
                AppState.runOnUiThread {
                    if (AppState.isUiReady) {
                        (bookBrowserFragment.mCore as UICore).addTTSMark(posS, posE, flag)
                        val startInPage = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(posS)
                        val endInPage = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(posE)
                        if (startInPage || endInPage) {
                            curtView.showOrHideReturnToTtsView(true)
                        }
                    }
                }
            }

            // Example: start on page, end off page, current position off page, then the mark is
            // drawn (if the UI is ready) and 3 is returned; with the current position on page it
            // returns 2; every other case, including both ends on page, returns 1.
            override fun addTTSMarkFlipPage(posS: String, posE: String, posCurt: String): Int {
                val startInPage = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(posS)
                val endInPage = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(posE)
                val curtInPage = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(posCurt)
                if (startInPage || endInPage) {
                    curtView.showOrHideReturnToTtsView(true)
                }
                if (startInPage && !endInPage) {
                    if (!curtInPage) {
                        if (AppState.isUiReady) {
                            (bookBrowserFragment.mCore as UICore).addTTSMark(posS, posE, false)
                        }
                        return 3
                    }
                    return 2
                }
                return 1
            }

            override fun onEnterTTS() {
                (bookBrowserFragment.mCore as UICore).startTTS()
            }

            override fun onExitTTS() {
                (bookBrowserFragment.mCore as UICore).stopTTS()
                // Leaving TTS shows the return view on every exit.
                curtView.showOrHideReturnToTtsView(true)
            }

            override fun onStateChange(status: TTSStatus) {
                // Play stops auto-scroll and Stop removes the tips view; every other status is
                // ignored.
                when (status) {
                    TTSStatus.Play -> bookBrowserFragment.onStopAutoScroll()
                    TTSStatus.Stop -> curtView.removeTtsTipsView()
                    else -> {}
                }
            }
        }
        return ttsEntryCallback!!
    }

    /**
     * Shows the highlight window over the engine's selection (HighLighter.showWindow, message
     * 2000) and looks the selected text up in the dictionary; for a tapped mark (highlight not
     * null) the line button erases it.
     */
    override fun createHighlight(highlight: BookHighLight?) {
        // Without selection points or a book view the window is not opened.
        val points = curtView.mHighLighter?.twoPointF ?: return
        val bookView = bookBrowserFragment.mBookView ?: return
        val window = WindowReadHighlight(bookBrowserFragment.activity, points, 0, bookView.width, bookView.width, bookView.height, 0)
        window.setShowRubber(highlight != null)
        // A fresh selection stores 0, so erase, share and idea find no tapped mark.
        setTmpBookHighlightId(highlight?.id ?: 0)
        // The listener is attached before the control shows the window.
        setHighlightWindowListener(window, 900000003)
        bookBrowserFragment.mControl.show(900000003, window)
        // The menu spans the page less a 10dp margin on each side; the page's width is its right limit.
        val margin = Util.dipToPixel(bookView.context, 10)
        window.setParams(0, bookView.height, bookView.width - 2 * margin, 0, points, bookView.width, bookView.height, 0, margin, 0)
        setDictText(window, (mCore as UICore).getHighlightContent(-1, 0))
    }

    /**
     * A line or color button marks the selection in that color, the erase button deletes the mark
     * of mTmpBookHighlightId, copy and share hand on the text; each closes the window and ends the
     * selection. The idea button does so once its note is sent; the dictionary button asks to
     * install or update the dictionary plugin (WindowReadHighlight.dictPluginState 3 asks to
     * update, 4 has it ready).
     */
    override fun setHighlightWindowListener(
        highLightWin: WindowReadHighlight,
        highLightWinType: Int
    ) {
        highLightWin.setListener(WindowReadHighlight.HighlightClickListener { btnType ->
            val colors = intArrayOf(-36352, -11093194, -12408335, -6004769)
            if (btnType in 1..4 || btnType == 11) {
                mBook?.createBookHighlight(null, if (btnType == 11) SocketPreferences.getInstance().getInt("HighlightColor", -36352) else colors[btnType - 1])
            } else if (btnType == 5) {
                tappedHighlight()?.let { mBook?.deleteBookHighlight(it) }
            } else if (btnType == 6) {
                highlightIdea(highLightWinType)
            } else if (btnType == 7) {
                highlightCopy()
            } else if (btnType == 9) {
                bookBrowserPresenter.highlightShare(tappedHighlight())
            } else if (btnType == 10 && WindowReadHighlight.dictPluginState == 3) {
                bookBrowserPresenter.alertDictUpdate()
            } else if (btnType == 10 && WindowReadHighlight.dictPluginState != 4) {
                bookBrowserPresenter.alertDictInstall()
            }
            // Buttons 6 and 10 leave the window open; the idea editor closes it on send, and the
            // dictionary buttons only show prompts.
            if (btnType in 1..5 || btnType == 7 || btnType == 9 || btnType == 11) {
                bookBrowserFragment.mControl.dissmiss(highLightWinType)
                cancelHighlight(true, false)
            }
        })
    }

    /** The tapped mark the window was opened for (createHighlight with a highlight), or null. */
    private fun tappedHighlight(): BookHighLight? {
        return mBook?.getBookHighLight()?.firstOrNull { it.id == mTmpBookHighlightId }
    }

    override fun cancelHighlight(refresh: Boolean, ideaMenu: Boolean) {
        // Without the fragment's window control the selection is left as it is.
        if (this.bookBrowserFragment.mControl == null) return
        // Clears the drawn selection, then leaves engine highlight mode; the page is redrawn only
        // when refresh is true.
        curtView.mHighLighter?.clearPicture()
        (this.bookBrowserFragment.mCore as UICore).exitHighlight()
        if (refresh) {
            this.bookBrowserFragment.refreshPage()
        }
    }

    override fun trackDoubleClickEvent(pagePosition: String) {
        // Asks the engine for TTS content at pagePosition in the next_here direction; engine
        // errors go into mCoreErr.
        if (mBook != null && mBook!!.bookItem != null && isCoreInited()) {
            val mCoreErr = ZLError()
            (this.bookBrowserFragment.mCore as UICore).getTTSContent(
                pagePosition, LoadDirction.next_here.ordinal,
                1, 1, false, mCoreErr
            )
        }
    }

    override fun ttsEvent(isStop: Boolean) {
        if (mBook != null && mBook!!.bookItem != null) {
            val isTTSPlaying = TtsManager.isTTSPlaying()
            // Nothing is recorded unless TTS is playing.
            if (!isTTSPlaying) {
                return
            }
            // The duration tracker is touched only when it exists, and only while this fragment's
            // activity or a ClubPlayerActivity is in front.
            if (TtsManager.getInstance() != null
                && TtsManager.getInstance().ttsDuration != null
            ) {
                val activity = this.bookBrowserFragment.activity
                val currActivity = AppState.getCurrActivity()
                val equals = activity === currActivity
                val isPlayerActivity = currActivity is ClubPlayerActivity
                if (equals || isPlayerActivity) {
                    if (isStop) {
                        // On stop the page fields are reset to none and the event becomes reading;
                        // otherwise the page key is the book name for local books and the book id
                        // for the others.
                        actionSensorTTS("none", "none", "none", "reading")
                    } else {
                        actionSensorTTS(
                            "\u9605\u8bfb\u5668",
                            if (this.bookBrowserFragment.isLocalBook) this.bookBrowserFragment.bookName
                            else this.bookBrowserFragment.bookId,
                            "reading", "none"
                        )
                    }
                }
            }
        }
    }

    /**
     * Writes page, key and type onto the shared ttsDuration object; callers check that it exists
     * first.
     */
    private fun actionSensorTTS(page: String, pageKey: String, pageType: String, eventValue: String) {
        TtsManager.getInstance().ttsDuration.page = page
        TtsManager.getInstance().ttsDuration.pageKey = pageKey
        TtsManager.getInstance().ttsDuration.pageType = pageType
        TtsManager.getInstance().ttsDuration.setPageTypeAndEvent(eventValue)
    }

    /**
     * Opens a one-field editor for a note on the selection (prefilled with a tapped mark's remark).
     * Its send action saves the mark with the note, uploads it when it is public, refreshes the
     * info bar, then closes the window and ends the selection.
     */
    private fun highlightIdea(highLightWinType: Int) {
        // A detached fragment has no activity, so no editor is opened.
        val activity = bookBrowserFragment.activity ?: return
        val editor = EditText(activity)
        editor.inputType = InputType.TYPE_CLASS_TEXT
        editor.imeOptions = EditorInfo.IME_ACTION_SEND
        editor.setHint(R.string.high_line_idea)
        editor.setText(tappedHighlight()?.remark)
        val dialog = CustomDialogBuilder.newDialog(activity)
            .setTheme(R.style.DialogYesDimEnabled)
            .setContent(editor)
            .setCanceledOnTouchOutside(true)
            .setCancelable(true)
            .setHideNavigationBar(ReadSettingsManager.getInstance().readConfig.isImmersive)
            .setBackgroundResource(R.drawable.bg_new_idea)
            .create()
        // Other editor actions return false, so the editor handles them normally.
        editor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEND) return@setOnEditorActionListener false
            dialog.dismiss()
            val remark = editor.text.toString()
            val mark = tappedHighlight()
            mark?.let { mBook?.editBookHighlightRemark(it, remark) }
            // A tapped mark keeps its id after its remark is edited; otherwise a new mark is
            // created with the note in the saved color, and its returned id is used.
            val id = mark?.id ?: mBook?.createBookHighlight(remark, SocketPreferences.getInstance().getInt("HighlightColor", -36352))
            // The mark is read back from the book's list, so the upload gets the saved object.
            val saved = mBook?.getBookHighLight()?.firstOrNull { it.id == id }
            // Only public marks are uploaded; the second argument is true when the note is empty.
            if (saved != null && !saved.isPrivate) {
                bookBrowserPresenter.mIdeaDataManager?.uploadAdd(saved, TextUtils.isEmpty(saved.remark), null)
            }
            (mCore as UICore).onRefreshInfobar()
            bookBrowserFragment.mControl.dissmiss(highLightWinType)
            cancelHighlight(true, false)
            true
        }
        dialog.show()
    }

    private fun highlightSelect() {}

    /** Only a book that allows copying puts the selection on the clipboard. */
    private fun highlightCopy() {
        if (mBook?.canCopy() == true) {
            val clipboard = AppState.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = (mCore as UICore).getHighlightContent(-1, 0)
            AppState.showToast("已复制")
        }
    }

    override fun releaseHighlight() {}

    override fun setDictText(view: WindowReadHighlight, title: String?) {
        // A null title leaves the window unchanged.
        if (title != null) {
            var word: String = title
            // isWord comes from the engine's participle check on the original title.
            val isWord = (mCore as UICore).isStringParticiple(title)
            val isEnglish = isCbInstall() || isYdInstall()
            // Lowercasing uses the default locale and happens only when a dictionary plugin is
            // installed, so "Apple" becomes "apple" for lookup; the shown title keeps its case.
            if (isEnglish) {
                try {
                    val locale = Locale.getDefault()
                    word = title.lowercase(locale)
                } catch (e: Throwable) {
                    LogUtil.e(e)
                }
            }
            view.setDictText(title, null, true, false)
            view.setShowDictText(word, null, isWord, false)
        }
    }

    override fun clearDictReaources() {
        // Only the plugin_dict2 engine is cleared.
        if (this.mYdField != null) {
            this.mYdField!!.clearDictEngine()
        }
    }

    fun isYdInstall(): Boolean {
        val mYdField = this.mYdField
        // Installed means the plugin object exists, plugin.meta is in its plugin directory, and
        // isInstall(0.0, false) agrees; isCbInstall checks plugin_dict the same way.
        val equals = mYdField != null
                && FileUtil.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && mYdField.isInstall(0.0, false)
        return equals
    }

    fun isCbInstall(): Boolean {
        val mCbFiled = this.mCbFiled
        val equals = mCbFiled != null
                && FileUtil.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && mCbFiled.isInstall(0.0, false)
        return equals
    }

    override fun initDict() {
        // The cast throws if the factory returns something else; plugin_dict2 is tried first.
        this.mYdField = PluginFactory.createPlugin("plugin_dict2") as DictPlugin
        // Both branches need the sdk_manager_dictionary_status preference, which defaults to true;
        // with it off, plugin_dict is created but not loaded.
        if (this.isYdInstall() && PluginBridge.getSPBoolean("sdk_manager_dictionary_status", true)) {
            this.mYdField!!.initDict()
        } else {
            this.mCbFiled = PluginFactory.createPlugin("plugin_dict") as ZipPlugin
            if (this.isCbInstall() && PluginBridge.getSPBoolean(
                    "sdk_manager_dictionary_status",
                    true
                )
            ) {
                DictFacade.initDict(PluginUtil.getPlugDir("plugin_dict"), true)
                // The engine is pointed at dict.utf8.xdb inside the plugin_dict directory.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb")
            }
        }
    }

    override fun initRestMindAndOffScreen() {
        try {
            // Reads the system screen_off_timeout into the book activity before restScreenOn; a
            // missing setting or null activity is logged and swallowed.
            this.bookBrowserFragment.mBookActivity!!.mScreenTimeOut = Settings.System.getInt(
                this.bookBrowserFragment.activity!!.contentResolver,
                "screen_off_timeout"
            )
            this.bookBrowserFragment.mBookActivity!!.restScreenOn()
        } catch (th: Throwable) {
            LogUtil.e(th)
        }
    }

    override fun setTmpBookHighlightId(id: Long) {
        this.mTmpBookHighlightId = id
    }
}
