/*
 * Hosts a single book in the reader screen and connects it to the native ReaderController (mCore)
 * and to BookBrowserPresenter, which does most of the reader's work. onCreateView builds mBook
 * from the fragment arguments, onStart creates mCore and its main view, and the view-size callback
 * passes the surface size to the core. After that, onJNIEventSurfaceReady opens the book and
 * onJNIEventBookOpenSuccess moves to the start position and installs the gesture and key
 * listeners. Touch, key, lifecycle and native callbacks are all routed to the core or the
 * presenter through these shared fields. Closing runs through finish, exitReader and onDestroy,
 * while open failures go through setOpenFail and showOpenFailMessage.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.collection.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DrmTokenTask
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook
import com.torbedor.ReadComponent.ReadModule.Catalog.ExpandableAdapterChaps
import com.torbedor.ReadComponent.ReadModule.util.BookUtil
import com.torbedor.ReadComponent.ReadModule.util.OpenResult
import com.torbedor.ReadComponent.ReadModule.util.ReadColorSupportUtil
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter
import com.torbedor.ReadComponent.Utils.ReaderTrackUtils
import com.torbedor.base.router.IDeliveryProvider
import com.torbedor.iReader.DB.TmpBookPreferences
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.JNI.JNIHandler
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.JNI.runtime.ReaderController
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNIHtmlItem
import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.app.AppConfig
import com.torbedor.iReader.app.AppPaths
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.IntentKeys
import com.torbedor.iReader.app.NightChangeNotifier
import com.torbedor.iReader.app.ReadParams
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.SystemBarTint
import com.torbedor.iReader.cloud3.vo.BookAnnotations
import com.torbedor.iReader.common.R
import com.torbedor.iReader.fileDownload.FileDownloadManager
import com.torbedor.iReader.idea.bean.IdeaBean
import com.torbedor.iReader.newidea.NewIdeaWindow
import com.torbedor.iReader.online.BookDownloadInfo
import com.torbedor.iReader.read.Config.ReadSettingsManager
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.tools.StringUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.bookCityWindow.JSReOrderCallback
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener
import com.torbedor.iReader.ui.window.WindowReadMenu
import com.torbedor.iReader.ui.window.WindowUIChapList
import com.torbedor.report.ReportManager
import com.torbedor.report.collector.CollectChecker
import com.torbedor.report.collector.OpenBookSilentUploader
import com.torbedor.report.report.ReportField
import com.torbedor.router.api.Router
import com.torbedor.utils.event.SensorDataManager
import org.json.JSONObject
import java.io.File
import java.io.FileFilter
import java.lang.reflect.Field
import java.util.ArrayList
import kotlin.math.sqrt

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), NightChangeNotifier.EpubFontSwitchObserver,
    JNIEventCallback, JNITokenLoader, Listener_InsertAd, JNIChapterGraphKeywordCallback, IBookFragment {
    /**
     * Created here with the fragment itself and handed to setPresenter, so mPresenter, presenter
     * and bookBrowserPresenter are this same object.
     */
    val browserPresenter = BookBrowserPresenter(this)
    /**
     * Assigned in setPresenter, which the init block calls, so it holds browserPresenter before
     * any other member runs.
     */
    override lateinit var bookBrowserPresenter: BookBrowserPresenter
    /**
     * Kotlin runs property initializers and init blocks in source order, so this block has to stay
     * below browserPresenter; otherwise setPresenter would receive an uninitialized value.
     */
    init {
        setPresenter(browserPresenter)
    }
    /**
     * Read from the fragment arguments in initBook. mCurrentReadPosition and its percent are taken
     * from the core in onPause and exitReader, just before the book is saved.
     */
    var mReadPosition: String? = null
    var mCurrentReadPosition: String? = null
    var mCurrentReadPositionPercent: Float? = null
    private var mLocation: IntArray? = null
    var mPath: String? = null
    override var mIsFromDelivery: Boolean? = null
    override var mBookId: String? = null
    override var mBook: BaseBook? = null
    /**
     * Created once in initBookView. Reading it earlier throws
     * UninitializedPropertyAccessException, so paths that can run before onStart check
     * isCoreInited first.
     */
    override lateinit var mCore: ReaderController
    var mOnSerializedEpubPackOrder = false
    var mBookTypeString = ""
    var mGotoChapter = 0
    val TAG = "nihao"
    /**
     * Stays 0 until onCreateView reads the system touch slop. dispatchTouchEvent compares the
     * finger's travel against this value to tell a drag from a press.
     */
    var mTouchSlop //最小滑动距离
            = 0
    var mIsFromWeb = false
    var mHasWillGoToPosition = false
    var mHasSetFreeOrigin = false
    var mGstDetector: GestureDetector? = null //手势识别
    var mIsClose = false
    var mDownX = 0f
    var mTouchY = 0f
    /**
     * Set when a move goes past mTouchSlop. Reset on every ACTION_DOWN.
     */
    var mNeedHandleUpEvent = false

    //用户是否手动停止自动滚屏
    var stopAutoScrollByUser = false
    val mResShareMaps = ArrayMap<String, String>()

    //数据和渲染初始化成功
    var mCallOnJNIEventBookOpenSuccess = false
    /**
     * One-shot request handled by checkShouldSetConfigEnableKeyTouchEvent the next time a touch
     * ends or is cancelled.
     */
    var isShouldSetConfigEnableKeyTouchEvent = false

    //是否触摸屏幕
    var isTouching = false

    var isShowSingleBtn = false

    var backupImgRect: RectF? = null
    var mBookView: BookView? = null
    var mBrowserLayout: FrameLayout? = null
    var mDividePageListener: JNIDividePageCallback? = null
    var mKeyListener: View.OnKeyListener? = null
    private var mFragmentId = 0
    var mIsRefreshing = false
    val mOpenResult = OpenResult()
    var mTintManager: SystemBarTint? = null
    /**
     * Both stay -1 until the first positive size arrives, so the first real layout always passes
     * the size-change check in initBookView.
     */
    var mWidth = -1
    var mHeight = -1
    var mRootView: FrameLayout? = null
    var mAlreadySyncCloud = false

    var isBackReadPage = false
    var mIsFinishByChapterTail = false
    var mIsReOrder = true
    var mIsCallBack = false
    var pauseFee = false

    //是否出现的删除的弹窗 默认没有弹
    var mDeleteBookIsShow = false

    var mOpenBookFailByChapList = false

    //用户取消加载，就不报请求错误
    var mCancelByUser = false

    var mSerializedEpubChapListOk = false
    /**
     * Looked up by router path and may be null. Every use goes through a safe call, so delivery
     * reporting is skipped when no provider is registered.
     */
    private val deliveryProviderApi: IDeliveryProvider? =
        Router.getInstance().getProvider("/main/main/DeliveryProviderImpl") as IDeliveryProvider?
    val mBottomInforBarAdd = Util.dipToPixel(6)
    var mDiffScreenPaddingArray = intArrayOf(0, 0, 0, 0)
    /**
     * 1-based chapter number taken from the core at open success. It is -1 before the book opens.
     */
    var mCurrentChapter = -1

    //跳转
    var justJumpFlag = false
    var chapterIds: List<Int> = ArrayList()
    /**
     * Clearing mIsRefreshing here is what lets refreshPage accept the next request. The flag stays
     * set until this runnable has run.
     */
    private val mRefreshPageRunable = Runnable {
        (mCore as UICore).onRefreshPage(true)
        mIsRefreshing = false
    }

    /**
     * Reset again in onJNIEventBookOpenSuccess, so timing after a successful open starts from that
     * moment rather than from construction.
     */
    var mOpenBookBeginTime = SystemClock.uptimeMillis() // 打开书籍的开始时间
    var mCRestoreRsp: BookAnnotations? = null
    /**
     * Parses the callback JSON. A missing or empty "url" turns off both mIsReOrder and
     * mIsCallBack; any other url sets mIsCallBack. For example, {"url":""} clears both flags.
     * Malformed JSON is logged and leaves all flags as they were.
     */
    val mIJSReOrderCallbk: JSReOrderCallback = object : JSReOrderCallback {
        override fun onJSReOrderCallbk(jsonStr: String) {
            try {
                val reOrderJson = JSONObject(jsonStr)
                mReOrderUrl = reOrderJson.optString("url", "")
                if (TextUtils.isEmpty(mReOrderUrl)) {
                    mIsReOrder = false
                    mIsCallBack = false
                    return
                }
                mIsCallBack = true
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }
    var mReOrderUrl: String? = null

    /**
     * onResume reloads its data if a load was still in progress, then resumes it.
     */
    var newIdeaWindow: NewIdeaWindow = NewIdeaWindow(this)

    var mchapIndexCur = -1

    var mleaveChapIndex = -1
    var mCloseBookAnimation = false
    var mBookActivity: Activity_BookBrowser_TXT? = null
    var mDownEventGallery: MotionEvent? = null
    var mMutilDownEventGallery: MotionEvent? = null
    var mMutilDownEvent: MotionEvent? = null
    var mNavigationCallback: JNINavigationCallback? = null
    var mOpenBookHasLoadFreeBookStatus = false
    var mOpenPositionFailForChapCount = 0
    var mSurfaceReady = false
    /**
     * Created lazily by checkForLongClick and reused for every press. Holding the same instance is
     * what lets removeLongPressCallback cancel it.
     */
    var mCheckLongClickRunnable: CheckForLongPress? = null
    var mIsLongClick = false
    var mSetOpenResult = false
    var mIsPageTager = false
    var mIsOnPause = false
    var mPagingNum = 0
    /**
     * Int.MIN_VALUE marks these as not yet set, since 0 is a valid catalog or page index.
     */
    var mPagingNumCatalogIndex = Int.MIN_VALUE
    var mPagingNumPageIndex = Int.MIN_VALUE

    override fun getLocation(): IntArray? =
        mLocation

    /**
     * Clears the flag before posting, so a burst of up and cancel events queues only one call.
     * postAtFrontOfQueue makes the presenter re-enable key and touch handling ahead of other
     * pending messages.
     */
    fun checkShouldSetConfigEnableKeyTouchEvent() {
        if (isShouldSetConfigEnableKeyTouchEvent) {
            isShouldSetConfigEnableKeyTouchEvent = false
            if (handler != null) {
                handler!!.postAtFrontOfQueue { browserPresenter.setConfigEnableKeyTouchEvent(true) }
            }
        }
    }

    /**
     * 返回按钮
     *
     * @return
     */
    override fun onBackPress(): Boolean {
        finish()
        return true
    }

    /**
     * Without a book, key handling falls through to the base class. With a book, any key down
     * restarts the screen-on timer. Back in immersive mode, while window 900000000 is shown as a
     * read menu with its bottom layout visible, dismisses the menu, finishes 100 ms later and
     * consumes the key. Otherwise mControl gets the key before the base class does.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mBook == null) {
            return super.dispatchKeyEvent(event)
        }
        if (event.action == KeyEvent.ACTION_DOWN) {
            mBookActivity!!.restScreenOn()
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            stopAutoScrollByUser = true
            if (mControl != null) {
                if (mControl.isShowing(900000000)) {
                    if (isEnableImmersive) {
                        val readMenu = mControl.getWindow(900000000) as WindowReadMenu
                        if (readMenu.isBottomLayoutVisible) {
                            mControl.dissmiss(900000000)
                            handler!!.postDelayed({ finish() }, 100)
                            return true
                        }
                    }
                }
            }
        }
        if (mControl != null && mControl.dispathKey(event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Tracks the touch for long-press and drag detection, then always passes the event to the base
     * class. ACTION_DOWN stores the start point, restarts the screen-on timer and arms the
     * long-press timer. A move past mTouchSlop cancels the timer and marks the gesture as a drag.
     * Up and cancel end the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                mTouchY = ev.y
                mDownX = ev.x
                mBookActivity!!.restScreenOn()
                mNeedHandleUpEvent = false
                mIsLongClick = false
                checkForLongClick()
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = ev.x
                val endY = ev.y
                // Straight-line distance from the down point. For example, down at (100,100) and
                // move to (103,104) gives sqrt(9+16) = 5, which keeps the long press alive when
                // the slop is 8.
                val tan = sqrt(((endX - mDownX) * (endX - mDownX) + (endY - mTouchY) * (endY - mTouchY)).toDouble())
                if (tan > mTouchSlop) {
                    removeLongPressCallback()
                    mNeedHandleUpEvent = true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                checkShouldSetConfigEnableKeyTouchEvent()
                removeLongPressCallback()
            }
            MotionEvent.ACTION_UP -> {
                isTouching = false
                checkShouldSetConfigEnableKeyTouchEvent()
                removeLongPressCallback()
            }
        }
        // If message 8000 is still queued when the finger lifts, it is dropped and the presenter's
        // highlight is cancelled with both flags set to true.
        if (ev.action == MotionEvent.ACTION_UP) {
            if (handler != null && handler!!.hasMessages(8000)) {
                handler!!.removeMessages(8000)
                browserPresenter.cancelHighlight(true, true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Does nothing before the handler exists or before any press has created the runnable.
     */
    fun removeLongPressCallback() {
        if (handler == null) {
            return
        }
        val checkLongClickRunnable = mCheckLongClickRunnable
        if (checkLongClickRunnable != null) {
            handler!!.removeCallbacks(checkLongClickRunnable)
        }
    }

    /**
     * 判断下是否是serialize epub
     *
     * @return
     */
    val isSerializedEpub: Boolean
        get() = mBook != null && mBook!!.bookItem != null && mBook!!.bookItem.mType == 24

    /**
     * 判断当前是否支持沉浸式显示
     *
     * @return 返回沉浸式状态，关闭了返回false
     */
    val isEnableImmersive: Boolean
        get() = ReadSettingsManager.getInstance().readConfig.isImmersive

    /**
     * Runs the given runnable right away when it is not null.
     */
    fun checkRemoveAd(runnable: Runnable?) {
        runnable?.run()
    }

    /**
     * Finishes the activity directly when there is no book. If the core exists but has neither
     * opened the book nor received a surface, the request is ignored, so the reader cannot be
     * closed halfway through opening. Any exception during shutdown clears the book state and
     * finishes the activity anyway.
     */
    override fun finish() {
        if (mBook == null && activity != null) {
            activity!!.finish()
            return
        }
        try {
            if (isCoreInited() && !(mCore as UICore).isBookOpened && !mSurfaceReady) {
                return
            }
            BookDownloadInfo.getInstance().closeBook()
            BookBrowserPresenter.mCacheReadOrders.clear()
            exitReader()
        } catch (e: Exception) {
            AppState.clearBookStatus()
            activity!!.finish()
        }
    }

    /**
     * Reads the position from the core first because the core is closed further down. The steps
     * then run in order: report progress and stay time, mark the fragment closed, notify the
     * presenter, clear the pending jump positions, save and close. Failures while saving or
     * closing are only logged, so the background tasks are still cancelled and the activity still
     * finishes.
     */
    fun exitReader() {
        mCurrentReadPositionPercent = (mCore as UICore).positionPercent
        mCurrentReadPosition = (mCore as UICore).position
        if (mBookActivity != null) {
            mBookActivity!!.uploadReadProgress(this)
            // 打开退出书籍
            mBookActivity!!.trackStayTime(this, false)
        }
        mIsClose = true
        browserPresenter.onBookClose()
        browserPresenter.removeTtsTipsView()
        BookOpener.clearJumpPosition()
        BookOpener.clearReadMoreJumpPosition()
        ReadParams.getInstance().setItems(null)
        AppState.clearBookStatus()
        try {
            if (mBook != null) {
                // Saving comes before cancelOpen and close, while the core can still report the
                // current position.
                mBook!!.save(0.0f, 0.0f)
                (mCore as UICore).cancelOpen()
            }

            browserPresenter.recycleHighLighter()
            if (isCoreInited()) {
                (mCore as UICore).close()
            }
        } catch (e: Exception) {
            LogUtil.I("LOG", "===iReader Browser exitReader sava book===")
        }
        SerializedEpubUtils.cancelAllBackgroundTask(getBookID())
        DrmTokenTask.clearSerialEpubDrmFileLock()
        LogUtil.D("CloseOrder", "finish act=$activity")
        activity!!.finish()
    }

    /**
     * Null when there is no book or no book item. KeyListener_Read uses it to check whether TTS is
     * playing this particular book.
     */
    val bookPath: String?
        get() {
            if (mBook != null) {
                if (mBook!!.bookItem != null) {
                    return mBook!!.bookItem.mFile
                }
            }
            return null
        }

    fun backToRead() {
        if (mControl.isShowing(900000000)) {
            mControl.dissmiss(900000000)
        }
    }

    fun getBook(): BaseBook? {
        return mBook
    }

    /**
     * Returns 0 when there is no book or item. That 0, and the matching "0" from bookId, is the
     * value getCurBookId and isLocalBook test for.
     */
    fun getBookID(): Int {
        var id = 0
        if (mBook != null) {
            if (mBook!!.bookItem != null) {
                id = mBook!!.bookItem.mBookID.toInt()
            }
        }
        return id
    }

    val bookId: String
        get() {
            var id = "0"
            if (mBook != null) {
                if (mBook!!.bookItem != null) {
                    id = mBook!!.bookItem.mBookID.toString()
                }
            }
            return id
        }

    val bookName: String
        get() {
            var name = ""
            if (mBook != null) {
                if (mBook!!.bookItem != null) {
                    name = mBook!!.bookItem.mName
                }
            }
            return name
        }

    val isFineBook: Boolean
        get() {
            if (mBook != null) {
                if (mBook!!.isFineBook) {
                    return true
                }
            }
            return false
        }

    /**
     * A fine book follows the user's system-font setting. Every other book is forced to use the
     * system font. Does nothing until both the book and the core exist.
     */
    private fun setCoreForFineBook() {
        if (mBook != null && isCoreInited()) {
            mCore.setFineBook(mBook!!.isFineBook)
            if (mBook!!.isFineBook) {
                (mCore as UICore).setIsMainTextUseSystemFont(ReadSettingsManager.getInstance().readConfig.useSystemFont)
            } else {
                (mCore as UICore).setIsMainTextUseSystemFont(true)
            }
        }
    }

    /**
     * Runs on every start. If building the view or the highlighter throws, the activity is closed
     * instead of showing a broken reader.
     */
    override fun onStart() {
        LogUtil.D("BookFragment", "onStart")
        super.onStart()
        try {
            initBookView() //初始化阅读Frame
            browserPresenter.initHighLighter()
        } catch (e: Throwable) {
            activity!!.finish()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Once the book is open its own layout wins. Before that, the saved horizontal/vertical
     * setting is used.
     */
    fun isFinalVerticalLayout(): Boolean {
        return if (mBook != null && mBook!!.isOpened) mBook!!.isFinalVerticalLayout else ReadSettingsManager.getInstance().readConfig.hvLayout
    }

    /**
     * The isCoreInited guard means the core and its main view are built only once per fragment.
     * The core gets its Handler from this fragment and sends events and token requests back here.
     */
    fun initBookView() {
        mBookView = mRootView!!.findViewById<View>(R.id.bookview) as BookView
        if (!isCoreInited()) {
            mCore = ReaderController(object : JNIHandler {
                override fun getHandler(): Handler {
                    // Throws if the core asks for the handler while the fragment has none.
                    return this@BookBrowserFragment.handler!!
                }
            })
            (mCore as UICore).setEventCallback(this)
            (mCore as UICore).setTokenLoader(this)
            val mainView: MainView = (mCore as UICore).createMainView(context)
            browserPresenter.disableLongPressInTeenagersMode(mainView)
            mBookView!!.addView(mainView)
            mPresenter.initConfigMgr()
        }
        setCoreForFineBook()
        // Every size change cancels the highlight. Reconfiguration runs only when the size really
        // changed and both sides are positive. For example, a first call with 1080x2340 against
        // -1x-1 goes through, and a repeat with 1080x2340 only cancels the highlight.
        mBookView!!.addViewSizeChangedCallback { w, h ->
            browserPresenter.cancelHighlight(false, false)
            if ((mWidth != w || mHeight != h) && w > 0 && h > 0) {
                mPresenter.dismissWhenScreenSizeChanged()
                mWidth = w
                mHeight = h
                mPresenter.initConfigMgr()
                initFullCoverStatus()
                (mCore as UICore).onSurfaceChange(w, h)
                // Marks the surface as ready. finish checks this flag to decide whether closing is
                // allowed before the book has opened.
                mSurfaceReady = true
            }
        }
    }

    override fun isCoreInited(): Boolean {
        return ::mCore.isInitialized
    }

    /**
     * Builds the detector every time, but the touch listener is attached only when both the book
     * and its view exist. This is why onJNIEventBookOpenSuccess and onJNIEventSurfaceReady call it
     * after the book is set.
     */
    fun initDetector() {
        mGstDetector = GestureDetector_Read(OnGestureListener_Read())

        if (mBook != null && mBookView != null) {
            mBookView!!.isLongClickable = true
            mBookView!!.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View, ev: MotionEvent): Boolean {
                    var res = false
                    // Masking strips the pointer index bits, so ACTION_POINTER_DOWN matches for
                    // whichever finger is added.
                    val action = ev.action and MotionEvent.ACTION_MASK
                    val pointerCount = ev.pointerCount
                    if (pointerCount > 1) {
                        // An image-transfer gesture in progress takes over every multi-finger
                        // event before the core sees it.
                        if (browserPresenter.isInterceptTouchByTransferImage()) {
                            return browserPresenter.interceptTouchByTransferImage(v, ev, action)
                        }
                        if (action == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2 && (mCore as UICore).onTwoFingerPress(
                                ev.getX(0).toInt(),
                                ev.getY(0).toInt(),
                                ev.getX(1).toInt(),
                                ev.getY(1).toInt()
                            )
                        ) {
                            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                // The incoming event is changed to CANCEL so the gesture detector
                                // drops the single-finger gesture it was tracking. The copies
                                // below reset their action to POINTER_DOWN because obtain copies
                                // the changed action.
                                ev.action = MotionEvent.ACTION_CANCEL
                                mGstDetector!!.onTouchEvent(ev)
                            }
                            mMutilDownEvent = MotionEvent.obtain(ev)
                            mMutilDownEvent?.action = MotionEvent.ACTION_POINTER_DOWN

                            //多事件处理机事件
                            mMutilDownEventGallery = MotionEvent.obtain(ev)
                            mMutilDownEventGallery?.action = MotionEvent.ACTION_POINTER_DOWN
                            return true
                        }
                    }
                    if (pointerCount == 1) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            if (pointerCount == 1) {
                                // The inner pointerCount check repeats the outer one. The stored
                                // copy keeps the first finger's down event for later use.
                                mDownEventGallery = MotionEvent.obtain(ev)
                                mDownEventGallery?.action = MotionEvent.ACTION_DOWN
                            }
                        }
                    }
                    // While a book image is shown the detector gets nothing and the listener
                    // returns false, so the event goes to the views underneath.
                    if (!browserPresenter.isBookImageIsShow()) {
                        res = mGstDetector!!.onTouchEvent(ev)
                    }
                    return res
                }
            })
        }
    }

    fun initKeyListener() {
        mKeyListener = KeyListener_Read()
    }

    /**
     * Each callback offers the gesture to the core first and falls back to the
     * SimpleOnGestureListener default, which returns false, when the core declines. An exception
     * from the core during a fling or scroll is logged and treated as not handled.
     */
    inner class OnGestureListener_Read : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (e == null) {
                return false
            }
            return if ((mCore as UICore).onSingleTap(e.x.toInt(), e.y.toInt())) {
                true
            } else super.onSingleTapUp(e)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var res = false
            if (e1 == null || e2 == null) {
                return false
            }
            try {
                res =
                    (mCore as UICore).onFliping(e1.x.toInt(), e1.y.toInt(), e2.x.toInt(), e2.y.toInt(), velocityX, velocityY)
            } catch (t: Throwable) {
                LogUtil.e(t)
            }
            return if (res) {
                res
            } else super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onLongPress(e: MotionEvent) {
            if (e == null) {
                return
            }
            if (!(mCore as UICore).onLongPress(e.x.toInt(), e.y.toInt())) {
                super.onLongPress(e)
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            var res = false
            if (e1 == null || e2 == null) {
                return false
            }
            try {
                res = (mCore as UICore).onScroll(
                    e1.x.toInt(),
                    e1.y.toInt(),
                    e2.x.toInt(),
                    e2.y.toInt(),
                    distanceX,
                    distanceY
                )
            } catch (t: Throwable) {
                LogUtil.e(t)
            }
            return if (res) {
                res
            } else super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    /**
     * The core sees each event twice: before gesture detection, where consuming it skips the
     * detector, and after, but only when the detector did not handle it. x and y are
     * view-relative. lastX and lastY add the view's translation; for example, x=200 with
     * translationX=-50 gives lastX=150.
     */
    inner class GestureDetector_Read(listener: GestureDetector.OnGestureListener) : GestureDetector(activity, listener) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event == null) {
                return false
            }
            val action = Util.getJNIMotionEventAction(event)
            val x = event.x.toInt()
            val y = event.y.toInt()
            val lastX = (x + getViewTranslation(mBookView, true)).toInt()
            val lastY = (y + getViewTranslation(mBookView, false)).toInt()
            if ((mCore as UICore).onTouchEventBeforeGST(x, y, lastX, lastY, action)) {
                return true
            }
            var res = false
            try {
                res = super.onTouchEvent(event)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
            if (res) {
                return true
            }
            (mCore as UICore).onTouchEventAfterGST(x, y, lastX, lastY, action)
            return false
        }
    }

    /**
     * -----------key event involved------------
     */
    inner class KeyListener_Read : View.OnKeyListener {
        /**
         * While any control window is shown, or TTS is playing this book, volume keys return false
         * so the system still changes the volume. All other keys are converted to the core's code
         * and action values.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if ((mControl != null && mControl.hasShowWindow() || TtsManager.isCurrentBookTTSPlaying(bookPath))
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            ) {
                //当前已经显示了不响应音量键
                return false
            }
            val code = Util.getJNIKeyEventCode(event)
            val action = Util.getJNIKeyEventAction(event)
            return (mCore as UICore).onKey(code, action)
        }
    }

    override fun onPageEventChange(screenFlag: Int, reloadPageCount: Int, turnNext: Int, chapDataLoading: Int, mainPageIndex: Int) {
        browserPresenter.onPageEventChange(
            screenFlag,
            reloadPageCount,
            turnNext,
            chapDataLoading,
            mainPageIndex
        )
    }

    /**
     * Debounces refreshes: the first call schedules one refresh 200 ms later, and further calls
     * are ignored until that runnable clears the flag. For example, three calls within 50 ms
     * produce a single refresh about 200 ms after the first.
     */
    fun refreshPage() {
        if (mIsRefreshing) {
            return
        }
        mIsRefreshing = true
        handler!!.removeCallbacks(mRefreshPageRunable)
        handler!!.postDelayed(mRefreshPageRunable, 200)
    }

    /**
     * Removing before posting restarts the delay, so repeated calls with the same runnable within
     * 200 ms collapse into one run 200 ms after the last call.
     */
    fun refreshPage(runnable: Runnable) {
        handler!!.removeCallbacks(runnable)
        handler!!.postDelayed(runnable, 200)
    }

    fun refreshBookView() {
        mBookView!!.requestLayout()
    }

    /**
     * 书籍打开成功
     */
    fun onJNIEventBookOpenSuccess() {
        if (mBook != null) {
            mBookActivity!!.onBookOpenSuccess()
        }
        // Delivery opens report success only when a book id is known and a provider is registered.
        if (mIsFromDelivery == true) {
            val bookId = mBookId
            if (bookId != null) {
                deliveryProviderApi?.saveDeliveryBookInfo(bookId, true)
                deliveryProviderApi?.openBookSuccess(bookId)
            }
        }
        mOpenBookFailByChapList = false
        mCancelByUser = false
        mOpenBookBeginTime = SystemClock.uptimeMillis()
        // A serialized fine book whose chapter list the presenter manages to apply takes its
        // completed flag from the book and copies it into mBookOverStatus as 1 or 0. Other books
        // already marked 1 are shown with a complete catalog.
        if (isSerializedEpub) {
            if (mBook!!.isFineBook && mPresenter.applySerializedEpubChapList()) {
                (mCore as UICore).setCatalogStatus((mBook as SerializedEpubBook).isCompleted)
                if (mBook!!.bookItem != null) {
                    mBook!!.bookItem.mBookOverStatus =
                        if ((mBook as SerializedEpubBook).isCompleted) 1 else 0
                }
            }
        } else if (mBook!!.bookItem != null && mBook!!.bookItem.mBookOverStatus == 1) {
            (mCore as UICore).setCatalogStatus(true)
        }

        if (mBook is BookBase) {
            if ((mBook as BookBase).bookChapterFooterManager != null) {
                (mBook as BookBase).bookChapterFooterManager.setFragment(this, mBook)
            }
        }
        (mCore as UICore).setAdItemCallback(browserPresenter.jniItemCallBack)
        // A jump needs both a start and an end. The read-more jump is applied afterwards, so when
        // both are pending the read-more position is used for opening while the highlight still
        // covers the jump range.
        if (BookOpener.jumpPending && !TextUtils.isEmpty(BookOpener.jumpStartPosition) && !TextUtils.isEmpty(
                BookOpener.jumpEndPosition
            )
        ) {
            mBook!!.setOpenBookPosition(BookOpener.jumpStartPosition)
        }
        if (BookOpener.readMoreJumpPending && !TextUtils.isEmpty(BookOpener.readMoreJumpPosition)) {
            mBook!!.setOpenBookPosition(BookOpener.readMoreJumpPosition)
        }

        // 书籍是否打开
        val isOpen = mBook!!.openPosition()
        if (isOpen) {
            if (BookOpener.jumpPending) {
                (mCore as UICore).highlightSelectBetween(BookOpener.jumpStartPosition, BookOpener.jumpEndPosition)
                BookOpener.jumpPending = false
            }
            if (BookOpener.readMoreJumpPending) {
                BookOpener.readMoreJumpPending = false
            }
        } else {
            browserPresenter.resolveWhenOpenBookFail()
            return
        }
        // Stored 1-based, so chapter index 0 becomes 1.
        mCurrentChapter = (mCore as UICore).chapIndexCur + 1
        initDetector()
        initKeyListener()
        mCallOnJNIEventBookOpenSuccess = true
        readerExpose()
        if (mBookView != null) {
            mBookView!!.setCallOnJNIEventBookOpenSuccess(true)
        }
        if (mBook != null && mBook!!.bookItem != null && mBook!!.bookItem.mNewChapCount > 0) {
            (mCore as UICore).setNetMaxChapterIndex(mBook!!.bookItem.mNewChapCount)
        }
        browserPresenter.onBookOpen()
        alertDeleteBook()

        // 菜单尚未显示过时显示菜单
        if (mBookActivity != null && !mBookActivity!!.mMenuHasShow) {
            mBookActivity!!.mMenuHasShow = true
            presenter.showMenu()
        }
    }

    /**
     * 曝光埋点
     */
    fun readerExpose() {
        if (mBookActivity == null ||
            !mBookActivity!!.isCurrentFragment(this) ||
            TextUtils.isEmpty(mBookActivity!!.groupBookBean.groupName) ||
            !mCallOnJNIEventBookOpenSuccess
        ) {
            return
        }
        mBookActivity!!.isOpenFragmentExpose = true
        val eleSource = arguments?.getString(IntentKeys.sourceKey)
        ReaderTrackUtils.readerExpose(
            eleSource,
            mBookActivity!!.groupBookBean.groupId.toString(),
            mBookActivity!!.groupBookBean.groupName,
            bookName,
            mBookActivity!!.groupBookBean.getCurIndexByBookId(mBookId!!.toInt()),
            mBookId
        )
    }

    /**
     * Called when the native surface is ready. A book that is not yet open is opened here, and its
     * open-success callback installs the listeners later. For a book that is already open,
     * reopening is skipped, so the listeners are installed here directly.
     */
    fun onJNIEventSurfaceReady() {
        if (mBook != null) {
            mBook!!.setCore(mCore)
            if (!mBook!!.isOpened) {
                mBook!!.openBook()
            } else {
                initDetector()
                initKeyListener()
            }
        }
        if (mBook is BookBase) {
            if ((mBook as BookBase).bookChapterFooterManager != null) {
                (mBook as BookBase).bookChapterFooterManager.setCore(mCore)
            }
        }
    }

    /**
     * Media-key handling in the presenter comes first, then the reader's key listener, then the
     * default handling. onKeyUp below follows the same order but checks the presenter's video
     * handler first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (browserPresenter.onKeyDownByMedia(keyCode, event)) {
            return true
        }
        val keyListener = mKeyListener
        if (keyListener != null) {
            val handled = keyListener.onKey(null, keyCode, event)
            if (handled) {
                return handled
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (browserPresenter.onKeyUpByVideo(keyCode, event)) {
            return true
        }
        val keyListener = mKeyListener
        if (keyListener != null) {
            val handled = keyListener.onKey(null, keyCode, event)
            if (handled) {
                return handled
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Freezes reading when the fragment leaves the foreground: video stops, auto-scroll is
     * suspended, the selection highlight ends, and the position is captured and saved. The close
     * time stored in preferences is written in wall-clock milliseconds.
     */
    override fun onPause() {
        mIsOnResume = false
        super.onPause()
        mIsOnPause = true
        pauseFee = true
        browserPresenter.stopVideo()
        if (isCoreInited()) {
            (mCore as UICore).onSuspendAutoScroll()
            (mCore as UICore).exitHighlight()
        }
        if (mBook != null) {
            mCurrentReadPositionPercent = (mCore as UICore).positionPercent
            mCurrentReadPosition = (mCore as UICore).position
            mBook!!.save(0f, 0f)
        }
        SocketPreferences.getInstance()
            .setLong("state_recover_close_book_time", System.currentTimeMillis())
        browserPresenter.ttsEvent(false)
    }

    /**
     * Nothing is restored while the activity is finishing or the storage check fails.
     * isSDCardException also finishes the activity in that case.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.D("BookFragment", "onResume")
        if (isFinishing) {
            return
        }
        val newIdeaWindow: NewIdeaWindow = this.newIdeaWindow
        if (newIdeaWindow.loading) {
            newIdeaWindow.reloadData()
        }
        browserPresenter.maybeInitTTSMark()
        mIsOnPause = false
        browserPresenter.initDict()
        if (isSDCardException()) {
            return
        }

        browserPresenter.initRestMindAndOffScreen()
        mBookView!!.isEnabled = true
        mBookActivity!!.setBrightnessToConfig()
        if (isCoreInited()) {
            if (mControl != null) {
                // Auto-scroll resumes only while window 900000001 is not shown.
                if (!mControl.isShowing(900000001)) {
                    (mCore as UICore).onResumeAutoScroll()
                }
            }
        }
        browserPresenter.ttsEvent(true)
        if (mCallOnJNIEventBookOpenSuccess && !isWindowMenuIsShowing()) {
            browserPresenter.addTtsTipsView()
        }
        browserPresenter.addFloatViewIfNeed()
        newIdeaWindow.resume()

        // onPause clears mIsOnResume, so the exposure event below fires once for each pause and
        // resume cycle rather than on every repeated onResume.
        if (mIsOnResume) {
            return
        }
        mIsOnResume = true
        readerExpose()
    }

    /**
     * 是否是菜单
     */
    fun isWindowMenuIsShowing(): Boolean {
        return mControl != null && mControl.isShowing(900000000)
    }

    fun onGlobalLayoutChanged(view: View?) {
        browserPresenter.onGlobalLayoutChanged(view)
    }

    fun setStatusBarTintColor() {
        if (mTintManager != null) {
            mTintManager!!.setStatusBarTintColor(ReadColorSupportUtil.getStatusBarTintColor())
        }
    }

    /**
     * In multi-window mode the book image is dismissed and video stops; otherwise the video is
     * only resized. Touch and key input are replaced with no-ops, message 910038 follows after 100
     * ms, and the real listeners come back after 500 ms, so input during the relayout is dropped.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!mBookActivity!!.isInMultiWindow) {
            browserPresenter.resizeVideo()
        } else {
            browserPresenter.dismissBookImage()
            browserPresenter.stopVideo()
        }
        //Disable key and touch event when not reinitialize view
        clearTouchAndKeyListener()
        handler!!.sendEmptyMessageDelayed(910038, 100)
        handler!!.postDelayed(
            {
                initKeyListener()
                initDetector()
            },
            500
        )
        browserPresenter.hideVideoControler(0)
        browserPresenter.cancelHighlight(true, true)
        if (AppState.isInMultiWindow && mPresenter.uiChapListManager != null) {
            mPresenter.uiChapListManager!!.onConfigurationChanged(newConfig)
        }
        refreshFeeHtml(-1)
        super.onConfigurationChanged(newConfig)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        resetWindowMenuBar()
    }

    /**
     * Both replacements consume nothing and return false, so events fall through without reaching
     * the core.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun clearTouchAndKeyListener() {
        if (mBookView != null) {
            mBookView!!.setOnTouchListener { _, _ -> false }
            mKeyListener = View.OnKeyListener { _, _, _ -> false }
        }
    }

    /**
     * Only acts when a control window is currently shown.
     */
    fun resetWindowMenuBar() {
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isEnableImmersive)
            mControl.onMultiWindowModeChanged(AppState.isInMultiWindow)
        }
    }

    fun refreshFeeHtml(eventType: Int) {}

    /**
     * Sets up a new reader view from the arguments, or returns null after finishing when the path
     * is empty (fail code 5), storage is unavailable, or no book can be built (fail code 4).
     * initBook must run before the storage check, because isSDCardException decides from mBook's
     * file whether the book is internal.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SocketPreferences.getInstance().setString("sp_tts_isaddshelf", null)
        mAlreadySyncCloud = false
        mIsClose = false
        mBookActivity = activity as Activity_BookBrowser_TXT
        mOpenPositionFailForChapCount = 0
        OpenBookSilentUploader.getInstance().clearErrorRecord()
        mPath = arguments!!.getString(IntentKeys.filePathKey)
        if (mPath == null || "" == mPath) {
            ActivityBase.mLoadChaping = false
            setOpenFail(5)
            activity!!.finish()
            return null
        }
        initBook()
        mBookActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        mRootView = View.inflate(activity, R.layout.browser_txt, null) as FrameLayout
        mBrowserLayout = mRootView!!.findViewById<FrameLayout>(R.id.brower_txt_id)
        ReadSettingsManager.getInstance().changed = false
        if (isSDCardException()) {
            finish()
            return null
        }
        if (mBook == null) {
            AppState.showToast(R.string.tip_openbook_fail)
            setOpenFail(4)
            finish()
            return null
        }
        FileDownloadManager.getInstance()
            .removeRecommedDb(mPath, mBook!!.bookItem.mType, getBookID())
        val openPos = mBook!!.openBookPosition
        if (!StringUtil.isEmpty(openPos)) {
            core.getPositionChapIndex(openPos)
        }
        mBookTypeString = BookUtil.getBookTypeString(mBook!!.bookItem.mType)
        // Before API 23, devices whose Build.BRAND matches the string tested here get the
        // navigation bar hidden on the browser layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val brand = Build.BRAND
            if (!TextUtils.isEmpty(brand) && "Meizu".equals(brand, ignoreCase = true)) {
                mBrowserLayout?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
        BookDownloadInfo.getInstance().setOpenBookId(mBook!!.bookItem.mID)
        // These statics are shared by every chapter list window. Resetting them makes each newly
        // opened book start its catalog on the default tab, scrolled to the top.
        WindowUIChapList.sCurrTab = WindowUIChapList.sDefaultTab
        WindowUIChapList.sChapScrollIndex = 0
        WindowUIChapList.sChapScrollTop = 0
        WindowUIChapList.sMarkScrollIndex = 0
        WindowUIChapList.sMarkScrollTop = 0
        NightChangeNotifier.getInstance().registerEpubFontSwitchObserver(this)
        browserPresenter.initIdeaManager(mBook)
        val filter = IntentFilter("action_delete_idea")
        filter.addAction("action_plugin_install")

        mTouchSlop = ViewConfiguration.get(context!!).scaledTouchSlop
        val curBookId = getCurBookId()
        // Any real book id, meaning non-empty and not "0", marks the free-book status as already
        // loaded.
        if (!TextUtils.isEmpty(curBookId) && "0" != curBookId) {
            mOpenBookHasLoadFreeBookStatus = true
        }
        browserPresenter.registerApplicationLifeCallback()
        return mRootView
    }

    /**
     * Runs only while mBook is null. A chapter index greater than 0 sets mHasWillGoToPosition, and
     * any index of 0 or more sets the open position, so chapter 0 moves the book without raising
     * the flag. An argument id of -1 becomes "-1" and is then replaced by the book item's own id.
     */
    private fun initBook() {
        if (mBook == null) {
            val args = arguments!!
            mPath = args.getString(IntentKeys.filePathKey)
            mBookId = args.getInt(IntentKeys.bookIdKey, -1).toString()
            val chapterIndex = args.getInt(IntentKeys.chapIndexKey, -1)
            if (chapterIndex > 0) {
                mHasWillGoToPosition = true
            }
            args.getBoolean(IntentKeys.onlineReadKey, false)
            val shelfHide = args.getBoolean(IntentKeys.shelfHideKey, false)
            mGotoChapter = args.getInt(IntentKeys.gotoChapterKey, 0)
            mReadPosition = args.getString(IntentKeys.readPositionKey, null)
            mBook = BaseBook.createBookByPath(mPath, args.getInt(IntentKeys.bookGroupIdKey, -1).toString())
            if (mBook != null) {
                mBook!!.setOpenByOnlineRead(mIsFromWeb)
                if (mBook!!.bookItem != null && (TextUtils.isEmpty(mBookId) || "-1" == mBookId)) {
                    mBookId = mBook!!.bookItem.mBookID.toString()
                }
            }
            if (mBook != null && chapterIndex >= 0) {
                val position = core.createPosition(chapterIndex, 0, false)
                if (position != null) {
                    mBook!!.setOpenBookPosition(position)
                }
            }
            if (mBook != null) {
                if (mBook!!.bookItem != null && shelfHide) {
                    mBook!!.bookItem.mShelfHide = true
                }
            }
            ActivityBase.mLoadChaping = false
            mIsFromDelivery = args.getBoolean(IntentKeys.fromDeliveryKey, false)
            // A delivery open adds the book to the shelf and reports the jump. The sensor event is
            // sent only when no delivery provider is registered.
            if (mIsFromDelivery == true) {
                if (deliveryProviderApi == null) {
                    eventReprt(100, "success")
                }
                (activity as Activity_BookBrowser_TXT).addToBookShelf()
                deliveryProviderApi?.jumpTOBookSuccess(mBookId)
            }
        }
    }

    /**
     * Sends a "task_launch_active" sensor event with a fixed point id and position plus the given
     * request id and result. A JSON failure is logged under TAG.
     */
    private fun eventReprt(requestId: Int, requestResult: String, extra: String = "", extraCode: Int = -1) {
        try {
            val params = JSONObject()
            params.put("pointId", "3507")
            params.put("position", "open_book_active")
            params.put("request_id", requestId)
            params.put("ad_request_result", requestResult)
            SensorDataManager.trackEvent("task_launch_active", params)
        } catch (e: Exception) {
            LogUtil.E(TAG, e.message)
        }
    }

    /**
     * 展示序列化EPUB章节受限导致无法阅读的提示
     */
    fun alertDeleteBook() {
        if (mDeleteBookIsShow) {
            return
        }
        if (!TmpBookPreferences.getInstance()
                .getBoolean("chapter_content_delete_dialog" + getBookID(), false)
        ) {
            return
        }
        if (activity == null || activity !is ActivityBase || mBook !is SerializedEpubBook) {
            return
        }
        if ((mBook as SerializedEpubBook).isFineBook) {
            return
        }
        mDeleteBookIsShow = true
        val alertDialogController: AlertDialogManager = (activity as ActivityBase).alertDialogController
        val root: ViewGroup = View.inflate(activity, R.layout.delete_content_check, null) as ViewGroup
        Util.applyAlertDialogCenterMargin(root)
        val exit = root.findViewById<View>(R.id.delete_content_show) as TextView
        exit.setText(R.string.read_chap_error_delete_content)

        // checkbox选择框
        val checkBox = root.findViewById<View>(R.id.delete_source_checkbox) as CheckBox
        checkBox.setOnClickListener {
            if (checkBox.isChecked) {
                clickEventDeleteBook("unshow")
            }
        }
        // Tapping the row toggles the box, so the whole row acts as the checkbox.
        root.findViewById<View>(R.id.checkbox_container)!!.setOnClickListener {
            if (!checkBox.isChecked) {
                clickEventDeleteBook("unshow")
            }
            checkBox.isChecked = !checkBox.isChecked
        }
        alertDialogController.setListenerResult(object : DialogEventListener {
            override fun onEvent(eventType: Int, extra: Any?) {
                if (eventType == 1) {
                    return
                }
                if (eventType == 11) { // 直接删除
                    finish()
                    //删除本地该书的内容
                    val fileDel = File(AppPaths.getSerializedEpubBookDir(getBookID()))
                    if (fileDel.isDirectory) {
                        // The filter keeps regular files only, so subdirectories of the book
                        // folder are not deleted.
                        val subFile: Array<File> = fileDel.listFiles(FileFilter { it.isFile })
                        for (df in subFile) {
                            df.delete()
                            if (fileDel.isFile && fileDel.exists()) {
                                fileDel.delete()
                            }
                        }
                    }
                    TmpBookPreferences.getInstance()
                        .removeKey("chapter_content_delete_dialog" + getBookID())
                    clickEventDeleteBook("confirm") // 确认
                } else { // 不删除
                    if (checkBox.isChecked) {
                        TmpBookPreferences.getInstance()
                            .removeKey("chapter_content_delete_dialog" + getBookID())
                    }
                    clickEventDeleteBook("cancel") // 取消
                }
            }

        })
        alertDialogController.showDialogSingle(
            activity,
            root,
            AppState.getString(R.string.ask_tital),
            AppState.getString(R.string.btn_cancel),
            "",
            AppState.getString(R.string.btn_ok),
            false,
            true
        )
    }

    /**
     * Falls back to the argument id when the book reports "0". isLocalBook is therefore true only
     * when both the book's id and mBookId are "0".
     */
    fun getCurBookId(): String? {
        val bookId = bookId
        return if ("0" == bookId) {
            mBookId
        } else {
            bookId
        }
    }

    /**
     * 是否是本地书
     *
     * @return
     */
    val isLocalBook: Boolean
        get() = "0" == getCurBookId()

    /**
     * 是否是最后一章
     *
     * @return
     */
    val isLastChapter: Boolean
        get() = (mCore as UICore).catalogCount <= curChapterItemId

    /**
     * 当前阅读的章节
     *
     * @return 从1开始的章节号，取不到时返回-1
     */
    val curChapterItemId: Int
        get() {
            // Non-chapter catalog items and a missing item both give -1.
            val item = (mCore as UICore).catalogItemCur
            if (item != null && item is ChapterItem) {
                return item.id + 1
            }
            return -1
        }

    fun getCurChapterName(): String {
        var name = ""
        val item = (mCore as UICore).catalogItemCur
        if (item != null && item is ChapterItem) {
            name = item.name
        }
        return name
    }

    /**
     * Accepts indexes from 0 up to catalogCount inclusive. An index out of range, or an item that
     * is not a ChapterItem, gives an empty name.
     */
    fun getChapterNameByCatalogIndex(chapIndex: Int): String {
        var name = ""
        if (chapIndex >= 0 && chapIndex <= (mCore as UICore).catalogCount) {
            val catalogItem = (mCore as UICore).getCatalogItemByPositon(chapIndex)
            if (catalogItem != null && catalogItem is ChapterItem) {
                val chapterItem = catalogItem
                name = chapterItem.name
            }
        }
        return name
    }

    fun clickEventDeleteBook(resType: String) {
        if (mBook != null) {
            mBook!!.bookItem
        }
    }

    /**
     * Looks up the platform's status bar dimension by name and returns 0 when the resource does
     * not exist.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Joins the two indexes with '#'. For example, chapter 3 and page 12 give "3#12".
     */
    fun getSavePos(chapIndex: Int, pageIndex: Int): String {
        return "$chapIndex#$pageIndex"
    }

    /**
     * Builds a one-line diagnostic comparing the old and new resource files. The paths are
     * included only before the rename; the hidden, exists, readable and writable flags are always
     * appended.
     */
    fun getSerialEpubPublicResOpenBookError(resFilePath: String, newResPath: String, beforeRename: Boolean): String {
        val errorMsg = StringBuilder()
        errorMsg.append(if (beforeRename) "Rename Before, " else "Rename After, ")
        val fileZero = File(resFilePath)
        errorMsg.append("fileZero=")
        if (beforeRename) {
            errorMsg.append(resFilePath)
        }
        errorMsg.append(", isHidden=")
        errorMsg.append(fileZero.isHidden)
        errorMsg.append(", exists=")
        errorMsg.append(fileZero.exists())
        errorMsg.append(", canRead=")
        errorMsg.append(fileZero.canRead())
        errorMsg.append(", canWrite=")
        errorMsg.append(fileZero.canWrite())
        val fileNew = File(newResPath)
        errorMsg.append(" \uff1b fileNew=")
        if (beforeRename) {
            errorMsg.append(newResPath)
        }
        errorMsg.append(", isHidden=").append(fileNew.isHidden).append(", exists=").append(fileNew.exists())
            .append(", canRead=").append(fileNew.canRead()).append(", canWrite=").append(fileNew.canWrite())
        return errorMsg.toString()
    }

    /**
     * Releases the resources tied to the book: the TTS entry callback, the font observer, the
     * highlighter, the core, the control windows, audio and dictionary. It also hands brightness
     * back to the system. The footer manager and the book are released only when the book has a
     * footer manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        mIsClose = true
        if (mBook != null) {
            if (mBook!!.bookItem != null) {
                if (mBook!!.bookItem.mFile != null) {
                    TtsManager.clearEntryCallback(mBook!!.bookItem.mFile)
                }
            }
        }
        NightChangeNotifier.getInstance().unRegisterEpubFontSwitchObserver(this)
        browserPresenter.recycleHighLighter()
        if (isCoreInited()) {
            (mCore as UICore).close()
        }
        if (mControl != null) {
            mControl.clear()
        }
        browserPresenter.stopAudio()
        mBookActivity!!.setBrightnessToSystem()
        browserPresenter.clearDictReaources()
        if (mBook != null && mBook is BookBase) {
            if ((mBook as BookBase).bookChapterFooterManager != null) {
                (mBook as BookBase).bookChapterFooterManager.release()
                (mBook as BookBase).release()
            }
        }
    }

    override fun onDrawPageAdItem(pageView: PageView, adItem: JNIAdItem?) {
        browserPresenter.onDrawPageAdItem(pageView, adItem)
    }

    /**
     * The copy constructor keeps the backup independent of later changes to the caller's RectF.
     */
    override fun activeAdImageRect(rect: RectF?) {
        LogUtil.E("activeAdImageRect: ", "activeAdImageRect")
        backupImgRect = if (rect != null) RectF(rect) else null
    }

    override fun onEpubFontSwitchRefresh(isCommitFont: Boolean) {
        if (isCoreInited()) {
            if (mBook is SerializedEpubBook && (mBook as SerializedEpubBook).isFineBook) {
                (mCore as UICore).setIsMainTextUseSystemFont(isCommitFont)
            } else {
                (mCore as UICore).setIsMainTextUseSystemFont(isCommitFont)
            }
        }
    }

    /**
     * False until the core exists.
     */
    fun isHtmlPageRender(): Boolean {
        return if (isCoreInited()) {
            (mCore as UICore).isPatchPageCur
        } else false
    }

    /**
     * True only when the chapter and page indexes are both at or below 0 and the core reports no
     * earlier page.
     */
    fun isFirstPage(): Boolean {
        return (mCore as UICore).chapIndexCur <= 0 && (mCore as UICore).pageIndexCur <= 0 && !(mCore as UICore).hasPrevPage()
    }

    fun setDiffScreenPaddingArray(diffScreenPaddingArray: IntArray) {
        mDiffScreenPaddingArray = diffScreenPaddingArray
    }

    fun getTopView(): ArrayList<View> {
        return mPresenter.topViews
    }

    /**
     * An empty list is returned as null.
     */
    fun getBottomViews(): ArrayList<View>? {
        return if (mPresenter.bottomViews.isNotEmpty()) mPresenter.bottomViews else null
    }

    /**
     * The view must not be null. The flag picks translationX when true and translationY when
     * false.
     */
    @TargetApi(11)
    fun getViewTranslation(v: View?, isXTranslation: Boolean): Float {
        v!!
        return if (isXTranslation) v.translationX else v.translationY
    }

    /**
     * Counts as finished when there is no book or item, the book is a fine book, its over status
     * is 1, or its id is 0.
     */
    fun isOverStatus(): Boolean {
        return if (mBook == null || mBook!!.bookItem == null) {
            true
        } else mBook!!.isFineBook || mBook!!.bookItem.mBookOverStatus == 1 || mBook!!.bookItem.mBookID.toInt() == 0
    }

    override fun toString(): String {
        return "BookBrowserFragment[$mFragmentId]"
    }

    /**
     * The cancelled object must be the download task key String. Cancelling stops auto-scroll and
     * tells the core the chapter download did not finish.
     */
    inner class Listener_DownProgress : AppState.DialogCancelListener {
        override fun onCancel(obj: Any?) {
            ChapDownloadManager.getInstance().cancelTask(obj as String)
            mCore.onStopAutoScroll()
            (mCore as UICore).notifyDownLoadChapFinish(false)
        }
    }

    /**
     * Called by the core to get a chapter's DRM token. Error text collected during the fetch is
     * posted to the UI thread for the presenter, while the token is returned right away.
     */
    override fun loadToken(bookId: Int, chapterId: Int): ByteArray {
        val tempSb = StringBuilder()
        val token: ByteArray = DrmTokenTask.getDrmToken(bookId, chapterId, tempSb)
        AppState.runOnUiThread(Runnable { mPresenter.setMDrmErrorInfo(tempSb.toString()) })
        return token
    }

    /**
     * The core reports -1 for an expired token. Both overloads return false until the core exists.
     */
    fun isTokenExpireTime(): Boolean {
        //Token在Native返回有效期
        if (isCoreInited()) return (mCore as UICore).getTokenExpireTime(
            (mCore as UICore).chapIndexCur
        ) == -1L
        return false
    }

    fun isTokenExpireTime(chapIndexCur: Int): Boolean {
        //Token在Native返回有效期
        if (isCoreInited()) return (mCore as UICore).getTokenExpireTime(chapIndexCur) == -1L
        return false
    }

    fun setOpenFail(flag: Int) {
        setOpenFail(flag, null)
    }

    fun setOpenFail(failCode: Int, failMessage: String?) {
        setOpenFail(failCode, failMessage, "")
    }

    /**
     * Sets activity result 4, or 0 when the close animation flag is set, and records the code and
     * message in mOpenResult before showing the toast. A delivery open reports the fail message,
     * or detailMsg when no message was given.
     */
    fun setOpenFail(failCode: Int, failMessage: String?, detailMsg: String) {
        var resultCode = 4
        if (mCloseBookAnimation) {
            resultCode = 0
        }
        val intent = Intent()
        intent.putExtra("OpenFailCode", failCode)
        intent.putExtra("OpenFailMessage", failMessage)
        setResult(resultCode, intent)
        mOpenResult.failCode = failCode
        mOpenResult.failMessage = failMessage
        mSetOpenResult = true
        showOpenFailMessage(detailMsg)
        if (mIsFromDelivery == true) {
            val bookId = mBookId
            if (bookId != null) {
                if (TextUtils.isEmpty(failMessage)) {
                    deliveryProviderApi?.openBookFail(
                        bookId,
                        detailMsg,
                        failCode
                    )
                } else {
                    deliveryProviderApi?.openBookFail(
                        bookId,
                        failMessage,
                        failCode
                    )
                }
            }
        }
    }

    /**
     * Keeps bookBrowserPresenter in sync with the presenter held by the base class.
     */
    override fun setPresenter(presenter: BookBrowserPresenter) {
        super.setPresenter(presenter)
        bookBrowserPresenter = presenter
    }

    /**
     * Turns the recorded fail code into a toast; code 0 shows nothing. Codes 1 and 9 choose the
     * text by network type and may also report diagnostics. Code 20706 keeps the recorded message,
     * 20704 supplies a default only when there is none, and unknown codes on an opened serialized
     * book use the chapter-failure text.
     */
    fun showOpenFailMessage(detailMsg: String?) {
        val failCode = mOpenResult.failCode
        if (failCode == 0) {
            return
        }
        var failMsg: String? = mOpenResult.failMessage
        when (failCode) {
            1, 9 -> {
                failMsg = if (AppConfig.getNetType() == -1) getString(R.string.refresh_tip_error) else getString(R.string.tip_openbook_fail)
                // Diagnostics are skipped when the user cancelled loading or the collector turns
                // this path down. Serialized books report the last core error together with their
                // 1-based chapter; other books report the open error.
                if (!mCancelByUser && CollectChecker.shouldCollect(mPath)) {
                    val openParams = ArrayMap<String, String?>()
                    openParams["book_id"] = bookId
                    openParams["bookPath"] = mPath
                    val lastError: ZLError?
                    if (isSerializedEpub) {
                        lastError = (mCore as UICore).lastError
                        openParams["serialized_epub_mark"] = "1"
                        openParams["chapter_id"] =
                            (core.getPositionChapIndex((mCore as UICore).position) + 1).toString()
                    } else {
                        lastError = (mCore as UICore).openError
                    }
                    if (lastError != null) {
                        val errorCode = lastError.code
                        if (errorCode > 0) {
                            when (errorCode) {
                                // Code 408 only marks the item for re-download. Every other
                                // positive code is reported, with scene reason "6" for fail code 1
                                // and "7" for 9.
                                408 -> AppState.setReDownloadBookItem(mBook!!.bookItem)
                                else -> {
                                    openParams["scene_reason_code"] =
                                        errorCode.toString()
                                    var errorMsg = lastError.toString()
                                    if (isSerializedEpub) {
                                        errorMsg =
                                            "getLastError=" + errorMsg + " ; getOpenError=" + if ((mCore as UICore).openError == null) "" else (mCore as UICore).openError.toString()
                                    }
                                    openParams["error_msg"] =
                                        if (detailMsg == null) errorMsg else detailMsg + errorMsg
                                    openParams["scene_reason"] =
                                        if (failCode == 1) "6" else "7"
                                    openParams["isOpenBook"] =
                                        if (mCallOnJNIEventBookOpenSuccess) "0" else "1"
                                    // Failures after a successful open go to the silent uploader;
                                    // failures during opening go to ReportManager.
                                    if (mCallOnJNIEventBookOpenSuccess) {
                                        OpenBookSilentUploader.getInstance().post(openParams)
                                    } else {
                                        ReportManager.report(ReportField.OPEN_BOOK, openParams)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            2, 3 -> failMsg = getString(R.string.tip_openbook_fail)
            4 -> {
                failMsg = getString(R.string.tip_openbook_fail_nosupport)
            }
            20706 -> Unit
            20704 -> if (TextUtils.isEmpty(failMsg)) {
                failMsg = getString(R.string.tip_openbook_fail_drm_expired)
            }
            600002 -> failMsg = getString(R.string.tip_openbook_copyright_fail)
            20707 -> failMsg =
                getString(R.string.tip_openbook_fail_drm_usr_invalid)
            6 -> failMsg =
                getString(R.string.tip_openbook_fail_drm_net_invalid)
            7 -> failMsg =
                getString(R.string.tip_openbook_fail_drm_no_timestamp)
            8 -> failMsg =
                getString(R.string.tip_openbook_fail_drm_invalid)
            10 -> {
                failMsg = getString(R.string.tip_net_error)
            }
            else -> failMsg = if (isSerializedEpub && mCallOnJNIEventBookOpenSuccess) getString(R.string.chapter_accept_fail) else getString(R.string.tip_openbook_fail)
        }
        if (!TextUtils.isEmpty(failMsg)) {
            AppState.showToast(failMsg)
        }
    }

    /**
     * Landscape launches ask the next screen to skip its exit animation. startActivityForResult
     * below does the same.
     */
    override fun startActivity(intent: Intent) {
        intent.putExtra(
            "disable_exit_anim",
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        )
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        intent.putExtra(
            "disable_exit_anim",
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        )
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Marks the return to the reading page and lets the presenter handle the result first. A close
     * position returned for request 12294 then moves the core to that position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isBackReadPage = true
        mPresenter.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 12294 && data != null && data.getStringExtra(TTSPlayerPresenter.CLOSE_WITH_POSITION_KEY) != null) {
            (mCore as UICore).onGotoPosition(data.getStringExtra(TTSPlayerPresenter.CLOSE_WITH_POSITION_KEY))
        }
        refreshFeeHtml(-2)
    }

    // The TTS player screen (request 12294) is a page of this activity's fragment stack and
    // returns its close position here.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12294 && data != null && data.getStringExtra(TTSPlayerPresenter.CLOSE_WITH_POSITION_KEY) != null) {
            (mCore as UICore).onGotoPosition(data.getStringExtra(TTSPlayerPresenter.CLOSE_WITH_POSITION_KEY))
        }
    }

    override fun onLoadPageAdHtml(
        chapterIndex: Int,
        page: Int,
        pageRect: RectF,
        adRect: RectF,
        drawOrder: Int,
        cacheInvalid: Boolean
    ): JNIHtmlItem? {
        return null
    }

    override fun onLoadPageAdItem(
        chapterIndex: Int,
        page: Int,
        x: Int,
        y: Int,
        pageRect: RectF,
        layoutRect: RectF,
        drawOrder: Int,
        cacheInvalid: Boolean
    ): JNIAdItem? {
        return null
    }

    override fun onLoadFeeHtml(payedChapterCount: Int): JNIHtmlItem? {
        return null
    }

    override fun loadChapterGraphKeyword(chapterIndex: Int): List<String>? {
        return null
    }

    override fun onLoadInformationIdeaCountEvent(
        chapterIndex: Int,
        chapterBeginPercent: Float,
        page: Int,
        chapterPercent: Float
    ): String {
        return ""
    }

    /**
     * 正文顶 底 广告加载
     *
     * @return
     */
    override fun onLoadPagePatchAdItem(
        sourceIndex: Int,
        sourcePage: Int,
        confine: Int,
        localIndex: Int,
        isCacheInvalid: Boolean,
        pageScroll: Boolean
    ): Array<JNIAdItem>? {
        return browserPresenter.getLoadPagePatchAdItem(
            sourceIndex,
            sourcePage,
            confine,
            localIndex,
            isCacheInvalid,
            pageScroll
        )
    }

    override fun onLoadPagePatchHtml(
        chapterIndex: Int,
        chapterSourceIndex: Int,
        hasNextAd: Boolean,
        hasPreAd: Boolean
    ): JNIHtmlItem? {
        return null
    }

    override fun enableGesture(): Boolean {
        return false
    }

    /**
     * The presenter gets the first chance to handle each message. Unhandled messages go to the
     * base class.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (mPresenter.jniHandleMessage(msg)) {
            return true
        }
        return super.handleMessage(msg)
    }

    /**
     * 适配系统非全屏
     */
    fun initFullCoverStatus() {
        if (mBookActivity!!.isScreenPortrait && !(mHeight * 1.0f / mWidth >= 1.89f)) {
            (mCore as UICore).setForceFullscreenBgContainLayout(false)
        } else {
            (mCore as UICore).setForceFullscreenBgContainLayout(true)
        }
    }

    fun setFragmentId(fragmentId: Int) {
        mFragmentId = fragmentId
    }

    /**
     * Books stored internally skip the storage check. For other books, a failed check finishes the
     * reader and returns true so callers stop.
     */
    fun isSDCardException(): Boolean {
        val isInternalBook = mBook != null && AppPaths.isInternalBook(mBook!!.bookItem.mFile)
        if (!isInternalBook && Util.toastSdcard()) {
            finish()
            return true
        }
        return false
    }

    fun setLocation(location: IntArray) {
        mLocation = location
    }

    /**
     * Stops auto-scroll only while it is running.
     */
    fun onStopAutoScroll() {
        if (mCore.autoScrolling) {
            mCore.onStopAutoScroll()
        }
    }

    fun refreshChapAssets(assets: ExpandableAdapterChaps.ChapAsset?) {
        val uiChapList = mPresenter.uiChapListManager
        uiChapList?.refreshChapAssets(assets)
    }

    fun notifyDownLoadChapFinishDrmSync() {
        (mCore as UICore).notifyDownLoadChapFinish(true)
    }

    fun saveBookReadPercent() {
        mBook?.save(0f, 0f)
    }

    /**
     * Marks a long press once the system timeout passes with the finger still down. A move past
     * the slop, lifting or cancelling removes it before it runs.
     */
    inner class CheckForLongPress : Runnable {
        override fun run() {
            mIsLongClick = true
        }
    }

    /**
     * Posts the shared runnable with the system long-press timeout on each press. Without a
     * handler, long presses are not tracked.
     */
    private fun checkForLongClick() {
        if (handler == null) {
            return
        }
        if (mCheckLongClickRunnable == null) {
            mCheckLongClickRunnable = CheckForLongPress()
        }
        handler!!.postDelayed(mCheckLongClickRunnable!!, ViewConfiguration.getLongPressTimeout().toLong())
    }

    /**
     * Resolves WindowManager.LayoutParams.buttonBrightness by reflection once and caches the
     * Field. setButtonBrightness does nothing until findField has succeeded, and it logs
     * reflection errors instead of throwing.
     */
    object ButtonBrightness {
        var sField_buttonBrightness: Field? = null

        fun findField(): Boolean {
            if (sField_buttonBrightness != null) {
                return true
            }
            try {
                val layoutParamsClass = Class.forName("android.view.WindowManager\$LayoutParams")
                sField_buttonBrightness = layoutParamsClass.getField("buttonBrightness")
                return true
            } catch (e: ClassNotFoundException) {
                LogUtil.e(e)
            } catch (e: NoSuchFieldException) {
                LogUtil.e(e)
            }
            return false
        }

        fun setButtonBrightness(params: WindowManager.LayoutParams?, brightness: Float) {
            val field = sField_buttonBrightness ?: return
            try {
                field.setFloat(params, brightness)
            } catch (e: IllegalArgumentException) {
                LogUtil.e(e)
            } catch (e: IllegalAccessException) {
                LogUtil.e(e)
            }
        }
    }

    interface UpdateUIListener {
        fun loadMoreAgain()

        fun updateListViewUI(listView: ListView?, ideas: ArrayList<IdeaBean>?)
    }

    companion object {
        const val DICT = "dict"
        const val DICT_PPL_NAME = "dict.utf8.xdb"
        var mLastOverScrollTime = -1L

        /**
         * Trims and parses each entry, storing -1 for any entry that is not an integer. For
         * example, ["3", " 7 ", "x"] becomes [3, 7, -1]. Null or empty input gives null.
         */
        fun convertToArrayInt(ss: Array<String>?): IntArray? {
            if (ss != null && ss.isNotEmpty()) {
                val result = IntArray(ss.size)
                for (i in ss.indices) {
                    try {
                        result[i] = ss[i].trim().toInt()
                    } catch (e: NumberFormatException) {
                        result[i] = -1
                    }
                }
                return result
            }
            return null
        }
    }
}
