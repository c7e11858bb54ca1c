/*
 * Connects a BookBrowserFragment to an IBookMarkPresenter. Lifecycle, highlight, dictionary and
 * TTS-entry calls are forwarded to the presenter, while book, core and handler state is read live
 * from the fragment. The class builds and owns the HighLighter and ReadGestureManager from that
 * fragment state. It also manages two overlay views inside mBookView: a TTS tips view that is
 * replaced by a return-to-TTS button after a timeout or a close click, and that button itself,
 * whose visibility depends on whether the TTS position is on the current page.
 */
package com.torbedor.ReadComponent.ReadModule.Mark

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookMarkPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookMarkView
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.ReadModule.util.ReadGestureManager
import com.torbedor.ReadComponent.TtsModule.Tts.TtsViewListener
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSDoubleClickTipsView
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSReturnToTTSView
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.JNI.runtime.HighLighter
import com.torbedor.iReader.JNI.runtime.ReaderController
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.window.WindowReadHighlight

/**
 * Acts as both view and presenter, so callers holding either interface reach the same object, and
 * most calls end up at markPresenter.
 */
class BookMarkView(bookBrowserFragment: BookBrowserFragment, markPresenter: IBookMarkPresenter) : IBookMarkView, IBookMarkPresenter, IBookFragment {


    /**
     * Target of every forwarding method below; the constructor parameter is kept unchanged here.
     */
    private val markPresenter: IBookMarkPresenter = markPresenter

    /**
     * Created and configured by initHighLighter, released by recycleHighLighter, and handed to
     * ReadGestureManager when initReadGuestureManager runs.
     */
    override var mHighLighter: HighLighter? = null
    /**
     * Passes a different view to the presenter, replacing the registration made in init.
     */
    override fun setView(view: IBookViewBase) {
        markPresenter.setView(view)
    }

    private val bookBrowserFragment: BookBrowserFragment

    init {
        this.bookBrowserFragment = bookBrowserFragment
        // Registers this wrapper as the presenter's view, so presenter callbacks come back here,
        // where the fragment state and TTS views are reachable.
        markPresenter.setView(this)
    }



    fun getBookBrowserFragment() = bookBrowserFragment




    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        markPresenter.onViewCreated(view, savedInstanceState)

    }

    override fun onStart() {
        markPresenter.onStart()
    }

    override fun onStop() {
        markPresenter.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        markPresenter.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBookOpen() {
        markPresenter.onBookOpen()
    }

    override fun onBookClose() {
        markPresenter.onBookClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        markPresenter.onCreate(savedInstanceState)
    }

    override fun onResume() {
        markPresenter.onResume()
    }

    override fun onPause() {
        markPresenter.onPause()
    }


    override fun onDestroyView() {
        markPresenter.onDestroyView()
    }

    override fun onDestroy() {
        markPresenter.onDestroy()
    }

    override fun ttsEvent(eventType: Boolean) {
        markPresenter.ttsEvent(eventType)
    }

    override fun trackDoubleClickEvent(elements: String) {
        markPresenter.trackDoubleClickEvent(elements)
    }

    override fun registerApplicationLifeCallback() {
        markPresenter.registerApplicationLifeCallback()
    }

    override fun clearDictReaources() {
        markPresenter.clearDictReaources()
    }

    override fun setEnableTTSPageTurn(isEnable: Boolean) {
        markPresenter.setEnableTTSPageTurn(isEnable)
    }

    override fun initDict() {
        markPresenter.initDict()
    }

    override fun cancelHighlight(changePage: Boolean, deleteReplys: Boolean) {
        markPresenter.cancelHighlight(changePage, deleteReplys)
    }




    override fun createHighlight(bookHighlightBean: BookHighLight?) {
        markPresenter.createHighlight(bookHighlightBean)
    }



    /**
     * Does nothing here, and the call is not forwarded to the presenter.
     */
    override fun highlightDelete() {

    }

    override fun releaseHighlight() {
        markPresenter.releaseHighlight()
    }

    override fun setDictText(highLight: WindowReadHighlight, boxText: String?) {
        markPresenter.setDictText(highLight, boxText)
    }

    override fun addFloatViewIfNeed() {

    }

    override fun highlightByColorInner(color: Int, deleteOld: Boolean) {

    }

    override fun setHighlightWindowListener(highLight: WindowReadHighlight, from: Int) {
        markPresenter.setHighlightWindowListener(highLight, from)
    }

    override fun maybeInitTTSMark() {
        markPresenter.maybeInitTTSMark()
    }

    override fun getTTSEntryCallback(): TtsViewListener {
        return markPresenter.getTTSEntryCallback()
    }

    /**
     * Read-only view of the presenter's value; writes go through setTmpBookHighlightId.
     */
    override val mTmpBookHighlightId: Long
        get() = markPresenter.mTmpBookHighlightId

    override fun setTmpBookHighlightId(id: Long) {
        markPresenter.setTmpBookHighlightId(id)
    }


    /**
     * These properties read through to the fragment on every access, so they reflect its current
     * state rather than a copy taken at construction.
     */
    override val bookBrowserPresenter: BookBrowserPresenter get() = bookBrowserFragment.bookBrowserPresenter


    override val mBook: BaseBook?
        get() = bookBrowserFragment.mBook

    override val mBookId: String?
        get() = bookBrowserFragment.mBookId

    override val mCore: ReaderController
        get() = bookBrowserFragment.mCore

    override var mIsFromDelivery: Boolean?
        get() = bookBrowserFragment.mIsFromDelivery
        set(isFromDelivery) {
            bookBrowserFragment.mIsFromDelivery = isFromDelivery
        }

    override fun isCoreInited(): Boolean {
        return bookBrowserFragment.isCoreInited()
    }

    override fun bookMarkAnimation() {
        // The cast throws ClassCastException if the fragment is not a BaseFragment; the same cast
        // is used wherever the handler is needed below.
        val handler = (bookBrowserFragment as BaseFragment<*>).handler

        // The animation is started only when the handler has no pending message with that what
        // code and the book view is currently shifted vertically (translationY not 0).
        if (!handler.hasMessages(910038) && bookBrowserFragment.mBookView != null && bookBrowserFragment.mBookView!!.translationY != 0f) {

            if (mReadGestureManager != null) {
                mReadGestureManager?.onBookViewAnimation()

            }
        }
    }

    override fun onBookViewAnimation(updatetype: Int) {
        if (mReadGestureManager != null) {

            mReadGestureManager?.onBookViewAnimation()

        }


    }

    /**
     * Only arg1 and scale are passed on to the gesture manager.
     */
    override fun onBookViewScrollV(message: Int, arg1: Int, scale: Float) {
        mReadGestureManager?.onBookViewScrollV(arg1, scale)
    }


    /**
     * The runnable runs 200 ms later on the fragment's handler, and it reads mReadGestureManager
     * at that moment, not when it was posted.
     */
    override fun onBookViewGoBack() {
        (bookBrowserFragment as BaseFragment<*>).handler.postDelayed(Runnable {
            if (mReadGestureManager != null) {

                mReadGestureManager?.onBookViewGoBack()

            }
        }, 200)
    }


    override fun initReadGuestureManager() {
        // The gesture manager receives the current values of mHighLighter, mBookView, mCore and
        // mBook, so initHighLighter should already have run if a non-null highlighter is wanted
        // here.
        this.mReadGestureManager = ReadGestureManager(bookBrowserFragment.mBookActivity, bookBrowserFragment.mBookView, mHighLighter, bookBrowserFragment.mCore, bookBrowserFragment.mBook)
    }


    var mReadGestureManager: ReadGestureManager? = null


    override fun initRestMindAndOffScreen() {
        markPresenter.initRestMindAndOffScreen()
    }

    override fun initHighLighter() {
        // A HighLighter is set up only when a book is loaded and the core is initialised;
        // otherwise the call leaves everything unchanged.
        if (bookBrowserFragment.mBook != null && bookBrowserFragment.isCoreInited()) {


            // An existing instance is reused and only reconfigured, so repeated calls do not
            // create new highlighters.
            if (mHighLighter == null) {
                mHighLighter = HighLighter((bookBrowserFragment as BaseFragment<*>).handler);
            }
            mHighLighter?.setIsVertical(false);
            mHighLighter?.setIdeaManager(bookBrowserFragment.browserPresenter.mIdeaDataManager);
            mHighLighter?.setCore(bookBrowserFragment.mCore);
            // mBook was checked non-null by the guard above; the book's mark list is handed to the
            // highlighter.
            mHighLighter?.setBookMarks(bookBrowserFragment.mBook!!.getBookMarkList());
            (bookBrowserFragment.mCore as UICore).setCoreDrawCallback(mHighLighter);
            // The fragment itself serves as the insert-ad listener.
            mHighLighter?.setInsertAdListener(bookBrowserFragment)
        }
    }

    override fun recycleHighLighter() {
        // mHighLighter stays assigned after recycle, so a later initHighLighter reconfigures this
        // same instance instead of creating a new one.
        if (mHighLighter != null) {
            mHighLighter?.recycle();
        }
    }


    /*********tts******************************************************/

    private val TIP_DISMISS_TIME = 30 * 1000
    var mTtsReturnToTTsView: TTSReturnToTTSView? = null  // 前往听书显示
    var mTtsDoubleClickTipsView: TTSDoubleClickTipsView? = null  //听书入口提示
    /**
     * Kept in a field so removeTtsTipsView can cancel a pending timed dismissal.
     */
    var mRunnableForTipsDismiss: java.lang.Runnable? = null


    /**
     * A view counts as shown only if it exists and is attached to a parent.
     */
    private fun checkViewValid(view: View?): Boolean {
        return view != null && view.parent != null
    }

    /**
     * Refreshes the day/night look only while the button is attached.
     */
    fun refreshReturnToTTSViewTheme() {
        if (mTtsReturnToTTsView != null && mTtsReturnToTTsView?.parent != null) {
            mTtsReturnToTTsView?.refreshNightDay()
        }
    }


    /**
     * Detaches the tips view but keeps the object, so mayBeAddTtsTipsViewWhenMenuClosed will not
     * add it again.
     */
    override fun removeTtsTipsView() {
        if (mTtsDoubleClickTipsView != null && mTtsDoubleClickTipsView?.parent != null) {
            ((mTtsDoubleClickTipsView?.parent) as ViewGroup).removeView(mTtsDoubleClickTipsView)
        }
        val handler = (bookBrowserFragment as BaseFragment<*>).handler
        if (mRunnableForTipsDismiss != null && handler != null) {
            // Cancels the pending 30-second dismissal so it cannot fire after a manual close.
            handler.removeCallbacks(mRunnableForTipsDismiss!!)
        }
    }

    /**
     * 显示或隐藏  进入听书的提示
     * @param isShow
     */
    override fun showOrHideReturnToTtsView(isShow: Boolean) {
        // Despite the parameter name, true hides the attached button. The checks run in order and
        // the first that matches decides: isShow true, then tips visible, then saved position
        // while not playing, then live playback, then hide.
        if (isShow && checkViewValid(mTtsReturnToTTsView)) {
            if (mTtsReturnToTTsView != null) {
                mTtsReturnToTTsView?.visibility = View.GONE
            }
            return
        }
        // While the tips view is visible, the return button is kept hidden so the two overlays
        // never show together.
        if ((checkViewValid(mTtsDoubleClickTipsView) && mTtsDoubleClickTipsView?.visibility != null && mTtsDoubleClickTipsView?.visibility == View.VISIBLE) && checkViewValid(mTtsReturnToTTsView)) {
            if (mTtsReturnToTTsView != null) {
                mTtsReturnToTTsView?.visibility = View.GONE
            }
            return
        }
        // The core is in TTS mode but no TtsManager is running, so the position saved by UtilTools
        // decides visibility.
        if (bookBrowserFragment.isCoreInited() && (bookBrowserFragment.mCore as UICore).isInTTS) {
            if (checkViewValid(mTtsReturnToTTsView)) {
                val ttsBean = UtilTools.getTTSBeanFromSp()

                if (TtsManager.getInstance() == null && ttsBean != null && !TextUtils.isEmpty(ttsBean.getCurPositon())) {
                    //进入听书则根据当前显示页面，判断是否显示按钮
                    val isShowTTsPositionView = !(bookBrowserFragment.mCore as UICore).isPositionInCurPage(ttsBean.getCurPositon())
                    // Visible only when the saved position is off the current page, so the button
                    // offers a jump back.
                    mTtsReturnToTTsView!!.visibility = if (isShowTTsPositionView) View.VISIBLE else View.GONE
                    return
                }
            }
        }
        if (bookBrowserFragment.isCoreInited() && mTtsReturnToTTsView != null && mTtsReturnToTTsView?.parent != null) {
            if (TtsManager.getInstance() != null) { //听书中
                // During playback the button shows when neither end of the marked TTS range is on
                // the page. For example, a mark on page 5 with page 7 displayed gives false for
                // both checks, so the button becomes VISIBLE.
                val isMarkInCurPage: Boolean = (bookBrowserFragment.mCore as UICore).isPositionInCurPage(TtsManager.getMarkStartPosition()) //当前tts标记行
                        || (bookBrowserFragment.mCore as UICore).isPositionInCurPage(TtsManager.getMarkEndPosition())
                // Visibility is assigned only when it actually changes.
                if (!isMarkInCurPage && !(mTtsReturnToTTsView != null && mTtsReturnToTTsView?.visibility == View.VISIBLE)) {
                    if (mTtsReturnToTTsView != null) {
                        mTtsReturnToTTsView?.visibility = View.VISIBLE
                    }
                } else if (isMarkInCurPage && !(mTtsReturnToTTsView != null && mTtsReturnToTTsView?.visibility == View.GONE)) {
                    if (mTtsReturnToTTsView != null) {
                        mTtsReturnToTTsView?.visibility = View.GONE
                    }
                }
                return
            }
        }
        // Fallback for every case not handled above: the attached button is hidden.
        if (mTtsReturnToTTsView != null && mTtsReturnToTTsView?.parent != null) {
            if (mTtsReturnToTTsView != null) {
                mTtsReturnToTTsView?.visibility = View.GONE
            }
        }
    }

    /**
     * 添加听书引导页  进入听书的按钮
     */
    override fun addReturnToTTSProgressView() {
        // The button is added only when TTS belongs to the book this fragment shows.
        if (!TtsManager.isCurrentBook(bookBrowserFragment.bookPath)) {
            return
        }
        // The view and its click listener are created once and reused on every call.
        if (mTtsReturnToTTsView == null) {
            mTtsReturnToTTsView = TTSReturnToTTSView((bookBrowserFragment as Fragment).context)
            mTtsReturnToTTsView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Jumps to the live TTS position if there is one, otherwise to the saved one;
                    // after the jump, showOrHideReturnToTtsView(true) hides the button.
                    if (!TextUtils.isEmpty(TtsManager.getCurtTTSPosition())) {
                        (bookBrowserFragment.mCore as UICore).onGotoPosition(TtsManager.getCurtTTSPosition())
                    } else {
                        val ttsBean = UtilTools.getTTSBeanFromSp()

                        if (ttsBean != null && !TextUtils.isEmpty(ttsBean.getCurPositon())) {
                            (bookBrowserFragment.mCore as UICore).onGotoPosition(ttsBean.getCurPositon())
                        }
                    }
                    showOrHideReturnToTtsView(true)
                }
            })
        }
        // Added at the bottom centre of mBookView, 22 dp tall with an 11 dp bottom margin;
        // mBookView!! throws if the book view is null.
        if (!checkViewValid(mTtsReturnToTTsView)) {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    Util.dipToPixel(22))
            params.bottomMargin = Util.dipToPixel(11)
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bookBrowserFragment.mBookView!!.addView(mTtsReturnToTTsView, params)
        }
        // False makes the full visibility check run.
        showOrHideReturnToTtsView(false)
    }

    /**
     * 听书入口提示
     */
    override fun addTtsTipsView() {
        // Without a book view there is nowhere to attach either overlay.
        if (bookBrowserFragment.mBookView == null) {
            return
        }
        // The tips view is not shown while the return button is already visible.
        if (checkViewValid(mTtsReturnToTTsView) && mTtsReturnToTTsView!!.visibility == View.VISIBLE) {
            return
        }
        // When UtilTools says tips are due, they are shown; otherwise the flow goes straight to
        // the return button.
        if (UtilTools.isShowTTSTips(bookBrowserFragment.mBook)) {
            if (mTtsDoubleClickTipsView == null) {
                mTtsDoubleClickTipsView = TTSDoubleClickTipsView((bookBrowserFragment as Fragment).context)
                if (mTtsDoubleClickTipsView?.closeContainer != null) {
                    // Closing the tips replaces them with the return button.
                    mTtsDoubleClickTipsView?.closeContainer?.setOnClickListener(View.OnClickListener {
                        removeTtsTipsView() // 关闭提示
                        addReturnToTTSProgressView()
                    })
                }
            }
            if (!checkViewValid(mTtsDoubleClickTipsView)) {
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT)
                params.bottomMargin = Util.dipToPixel(4)
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                if (bookBrowserFragment.mBookView != null) {
                    bookBrowserFragment.mBookView?.addView(mTtsDoubleClickTipsView, params)
                }
            }
            if ((bookBrowserFragment as BaseFragment<*>).handler != null) {
                // After TIP_DISMISS_TIME, 30 * 1000 = 30000 ms, the tips are removed and the
                // return button is added, the same result as a close click.
                mRunnableForTipsDismiss = Runnable {
                    removeTtsTipsView()
                    addReturnToTTSProgressView()
                }
                val runnable = mRunnableForTipsDismiss
                if (runnable != null) {
                    ((bookBrowserFragment as BaseFragment<*>).handler.postDelayed(runnable, TIP_DISMISS_TIME.toLong()))
                }
            }
            // Hides the return button while the tips are shown.
            showOrHideReturnToTtsView(true)
        } else {
            addReturnToTTSProgressView()
        }
    }

    /**
     * 当收起目录等关闭的时候，是否需要添加听书提示
     */
    override fun mayBeAddTtsTipsViewWhenMenuClosed() {
        // Runs only if the tips view was never created; once it exists, even detached, nothing is
        // added.
        if (mTtsDoubleClickTipsView == null) {
            addTtsTipsView()
        }
    }

    /**
     * Each overlay is refreshed only while it is attached.
     */
    override fun refreshTTSTipsViewNightMode() {
        if (mTtsDoubleClickTipsView?.parent != null && mTtsDoubleClickTipsView != null) {
            mTtsDoubleClickTipsView?.refreshNightDay()
        }
        if (mTtsReturnToTTsView?.parent != null && mTtsReturnToTTsView != null) {
            mTtsReturnToTTsView?.refreshNightDay()
        }
    }
}
