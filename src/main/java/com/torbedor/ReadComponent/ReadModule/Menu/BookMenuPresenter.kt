/*
 * Configures the reading core of a book browser fragment and handles the reading menu's book
 * lifecycle events and like votes. The class implements the menu presenter contract and hands the
 * rest of IBookFragment to the wrapped fragment through Kotlin delegation. It reads and writes
 * that fragment's core, activity and presenter directly. initConfigMgr loads the saved settings
 * and pushes layout, font, padding, progress and behavior options into the core, and updateConfig
 * reapplies a smaller set once the book has opened. Like data is fetched when a book opens and
 * changed after a vote, and each network result is posted to the current handler before the shared
 * ReaderLikeInfo changes and the window menu is refreshed.
 */
package com.torbedor.ReadComponent.ReadModule.Menu

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import com.torbedor.ReadComponent.ReadModule.bean.ReaderLikeInfo
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetListener
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetUtil
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.DeviceInforPlugin
import com.torbedor.iReader.app.ReadParams
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.app.ui.ReadMenuFactory
import com.torbedor.iReader.common.R
import com.torbedor.iReader.read.Config.ConfigChangeDispatcher
import com.torbedor.iReader.read.Config.ReadSettingsManager
import com.torbedor.iReader.tools.DisplayConfig
import com.torbedor.iReader.tools.Util

class BookMenuPresenter(val bookBrowserFragment: BookBrowserFragment) : IBookMenuPresenter,
    IBookFragment by bookBrowserFragment {

    /**
     * Set only by setView. onBookOpen and onResume read it, so calling either before setView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var curtView: IBookMenuView
    /**
     * Holds the like count and like state. A fetched result replaces this object, and a vote edits
     * it in place. likeNum is kept as a string and parsed for each vote.
     */
    var mReaderLikeInfo: ReaderLikeInfo = ReaderLikeInfo()

    override var mConfigChanger: ConfigChangeDispatcher? = null
    override var mIsNightMode: Boolean = false
    override fun getReaderLikeInfo(): ReaderLikeInfo {
        return mReaderLikeInfo
    }


    /**
     * Loads the settings from disk and writes every render option into mCore. It also creates a
     * fresh ConfigChangeDispatcher around the same core. It needs the fragment to be attached to
     * an activity, because activity!! and mBookActivity!! throw otherwise.
     */
    override fun initConfigMgr() {
        val bookBrowserFragment = this.bookBrowserFragment
        val readConfigMgr = ReadSettingsManager.getInstance() // 读阅读器配置信息
        readConfigMgr.load()
        val config = readConfigMgr.readConfig
        val renderConfig = config.buildRenderConfig()


        bookBrowserFragment.mCore.setHighlighterTurnPageCountLimit(4)
        // 设置滑动阀值
        bookBrowserFragment.mCore.setTouchMinMoveDistance((ViewConfiguration.get(bookBrowserFragment.activity!!).scaledTouchSlop * 1.5).toInt())
        // 设置翻页效果
        bookBrowserFragment.mCore.setConfigEffectMode(config.bookEffectMode)
        bookBrowserFragment.mCore.setConfigEnableFlag(config.enableFlag)
        bookBrowserFragment.mCore.setConfigBg(
            renderConfig.bgColor,
            renderConfig.bgImgPath,
            false
        )
        // 文字颜色
        bookBrowserFragment.mCore.setConfigFontColor(
            renderConfig.fontColor
        )
        // The inner line spacing is half the configured line spacing. For example, mLineSpace 1.2
        // gives 0.6 here and 1.2 below.
        bookBrowserFragment.mCore.setConfigLineSpaceInnerPer(
            config.style.mLineSpace * 0.5F
        )
        bookBrowserFragment.mCore.setConfigLineSpacePer(
            config.style.mLineSpace
        )
        bookBrowserFragment.mCore.setConfigSectSpaceInnerPer(
            config.style.mSectSpace
        )
        bookBrowserFragment.mCore.setEnableHighlight(false)
        bookBrowserFragment.mCore.setConfigSectSpacePer(
            config.style.mSectSpace
        )
        bookBrowserFragment.mCore.setConfigScrollMode(
            config.autoScrollMode
        )
        bookBrowserFragment.mCore.setConfigScrollSpeed(config.autoScrollSpeed)
        bookBrowserFragment.mCore.setConfigFontFamily(
            config.dayFontFamily
        ) // 字体
        bookBrowserFragment.mCore.setConfigFontEnFamily(
            if ("跟随中文" == config.dayFontEnFamily) config.dayFontFamily else config.dayFontEnFamily
        )

        bookBrowserFragment.mCore.setConfigDefFontSize(renderConfig.defFontSize)
        // The default and current sizes are also stored in ReadParams, so code outside the core
        // sees the same values.
        ReadParams.getInstance().defaultFont = renderConfig.defFontSize
        bookBrowserFragment.mCore.setConfigFontSize(renderConfig.fontSize)
        ReadParams.getInstance().font = renderConfig.fontSize
        bookBrowserFragment.mCore.setConfigInfobarFontSize(
            renderConfig.infobarFontSize
        )
        bookBrowserFragment.mCore.setConfigActiveImageBorder(3.0f)
        // 边距
        bookBrowserFragment.mCore.setConfigMargin(
            renderConfig.marginLeft,
            0,
            renderConfig.marginRight,
            renderConfig.marginBottom
        )
        val bookActivity = bookBrowserFragment.mBookActivity
        var isScreenPortrait =
            bookActivity!!.isScreenPortrait // 是否竖屏状态
        // 判断设备是否有虚拟按键
        var hasNav = false
        val activity = bookBrowserFragment.activity!!
        if (activity is ActivityBase) {
            hasNav = activity.phoneHasNav()
            // For an ActivityBase, the orientation comes from AppState instead of the book
            // activity.
            isScreenPortrait = AppState.isScreenPortrait
        }

        // The top space is trimmed only when padding adjustment is enabled, no top bar or system
        // bar is shown, and the book is not a fine book. In addition, the screen must be portrait,
        // or full-screen top adjustment must be on and not disabled.
        val removeTopSpaceFlagWhenFullScreen =
            DisplayConfig.enablePaddingAdjust && !config.showTopInfoBar && !config.showSysBar && !bookBrowserFragment.isFineBook && (isScreenPortrait || AppState.fullScreenTopAdjust && !AppState.fullScreenTopAdjustDisabled)

        //控制信息栏是否隐藏时，底部有更大的padding
        val removeBottomSpaceFlagWhenFullScreen =
            DisplayConfig.enablePaddingAdjust && !config.showBottomInfoBar && !hasNav && !bookBrowserFragment.isFineBook && isScreenPortrait

        // The top padding is either DisplayConfig.paddingOffset or the status bar height plus 50
        // dp. The bottom padding is either that offset or the configured bottom padding.
        bookBrowserFragment.mCore.setConfigPadding(
            renderConfig.paddingLeft,
            if (removeTopSpaceFlagWhenFullScreen) DisplayConfig.paddingOffset else Util.getStatusBarHeight() + Util.dipToPixel(
                50
            ),
            renderConfig.paddingRight,
            if (removeBottomSpaceFlagWhenFullScreen) DisplayConfig.paddingOffset else renderConfig.paddingBottom
        )

        bookBrowserFragment.mCore.setConfigLowMemory(
            DeviceInforPlugin.isLowMemory(
                bookBrowserFragment.activity
            )
        )

        //VIVO信息栏下移
        if (DisplayConfig.enablePaddingAdjust && Util.isVivoPhone() && isScreenPortrait && !hasNav) {
            bookBrowserFragment.mCore.setConfigInfobarH(
                0,
                renderConfig.infoBarHeight + bookBrowserFragment.mBottomInforBarAdd
            )
        } else {
            bookBrowserFragment.mCore.setConfigInfobarH(
                0,
                renderConfig.infoBarHeight
            )
        }
        bookBrowserFragment.mCore.setConfigIsVerticalLayout(false)
        bookBrowserFragment.browserPresenter.mHighLighter?.setIsVertical(false)
        bookBrowserFragment.browserPresenter.mHighLighter?.setCurrentWidth(
            bookBrowserFragment.mWidth,
            bookBrowserFragment.mHeight
        )

        mConfigChanger = ConfigChangeDispatcher(bookBrowserFragment.mCore)
        // This centers a strip of txt_idea_bottom_width across the view. It falls back to the
        // display size when the measured size is still 0. Example: width 1080 and dimen 600 give
        // left (1080-600)/2=240 and right 840. A height of 1920 and an info bar of 60 give top
        // 1860 and bottom 1920.
        val left =
            (((if (bookBrowserFragment.mWidth <= 0) DeviceInforPlugin.DisplayWidth(
                bookBrowserFragment.activity
            ) else bookBrowserFragment.mWidth) - AppState.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2).toFloat()
        val right = AppState.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left
        val bottom = (if (bookBrowserFragment.mHeight <= 0)
            DeviceInforPlugin.DisplayHeight(
                bookBrowserFragment.activity
            )
        else
            bookBrowserFragment.mHeight).toFloat()
        val top = bottom - renderConfig.infoBarHeight
        bookBrowserFragment.mCore.setInformationIdeaRectParam(
            RectF(
                left,
                top,
                right,
                bottom
            )
        )
        bookBrowserFragment.mCore.setEnableSerialFullProgress(true)
        if (ReadMenuFactory.isSetReadProgPercent()) {
            bookBrowserFragment.mCore.setEnableBgDivide(false)
            bookBrowserFragment.mCore.setEnableAdMode(true)
        }
        // The flag is reset first, so it stays true only while page-number progress is selected.
        // If both progress modes report true, the page mode's background divide setting wins.
        ReadSettingsManager.getInstance().readConfig.showPositionByPage = false
        if (ReadMenuFactory.isSetReadProgPage()) {
            bookBrowserFragment.mCore.setEnableBgDivide(true)
            ReadSettingsManager.getInstance().readConfig.showPositionByPage = true
        }
        bookBrowserFragment.mCore.setEnablePageTurnScrollAction(true)
        bookBrowserFragment.mCore.setUseNewHighLighterStyle(true)
        bookBrowserFragment.mCore.setHighlighterTurnPageTime(650)
        bookBrowserFragment.mCore.setConfigLanguage(if (config.reservedFlag) 1 else 0)
        bookBrowserFragment.mCore.setEnableFlingInTTSMode(true)
        bookBrowserFragment.mCore.setEnableSkipCopyRightPage(true)
        bookBrowserFragment.mCore.setEnableInsertPrefaceAtBookStart(true)
        bookBrowserFragment.mCore.setEnableRemoveChapterTitle(true)
        // A preface is inserted at the book start only when the activity returns a non-empty find
        // title for this book id.
        if (!TextUtils.isEmpty(bookBrowserFragment.mBookActivity?.getFindTitle(bookBrowserFragment.mBookId))) {
            bookBrowserFragment.mCore.insertPrefaceAtBookStart(bookBrowserFragment.mBookActivity?.getFindTitle(
                bookBrowserFragment.mBookId
            ))
        }
        //设置顶部标题的颜色
        bookBrowserFragment.mCore.setTitleColor(0xFF222222.toInt())
    }

    /**
     * The menu is dismissed with the given animation duration, and the fragment finishes 100 ms
     * later on its handler.
     */
    override fun menuTopBack(dur: Int) {
        val bookBrowserFragment = this.bookBrowserFragment
        bookBrowserFragment.mControl.dissmiss(dur)

        bookBrowserFragment.handler.postDelayed({ bookBrowserFragment.finish() }, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBookClose() {
        super.onBookClose()
    }

    /**
     * Fetches like data only when a book id is present. It then turns off vertical layout and
     * notifies the view.
     */
    override fun onBookOpen() {

        bookBrowserFragment.mBookId?.let { requestLikeNum(it) }

        setIsSupportVertical()
        curtView.onBookOpenByPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // Only refreshes the bookshelf-add status in the view. It does not call super.
        curtView.refreshAddBKStatus()

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setView(view: IBookViewBase) {
      // The cast throws ClassCastException if the view is not an IBookMenuView.
      curtView = view as IBookMenuView

    }

    /**
     * Does nothing until the core has reported a successful book open. After that it reapplies the
     * effect mode, forces horizontal layout and replaces the config dispatcher.
     */
    override fun updateConfig() {
        val bookBrowserFragment = this.bookBrowserFragment

        if (!bookBrowserFragment.mCallOnJNIEventBookOpenSuccess) return
        val mgr = ReadSettingsManager.getInstance() // 读阅读器配置信息
        mgr.load()
        val config = mgr.readConfig
        bookBrowserFragment.mCore.setConfigEffectMode(config.bookEffectMode)
        bookBrowserFragment.mCore.setConfigIsVerticalLayout(false)
        mConfigChanger = ConfigChangeDispatcher(bookBrowserFragment.mCore)

        // mHasSetFreeOrigin makes the portrait lock and dialog request run only once per fragment.
        // The 200 ms post on the root view delays them past the current pass.
        if (!bookBrowserFragment.mHasSetFreeOrigin) {
            bookBrowserFragment.mHasSetFreeOrigin = true
            bookBrowserFragment.mRootView!!
                .postDelayed(
                    {
                        bookBrowserFragment.mBookActivity!!
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        bookBrowserFragment.mBookActivity!!.alertDialogController.requestView()
                    },
                    200
                )
        }
        // Listeners are cleared before onJNIEventSurfaceReady runs, so the surface-ready handling
        // starts without old touch or key listeners.
        bookBrowserFragment.clearTouchAndKeyListener()
        bookBrowserFragment.onJNIEventSurfaceReady()
    }

    /**
     * isLike is 1 for a like and any other value for an unlike. On success the local count is
     * moved by one in that direction instead of being fetched again. For example, "12" becomes
     * "13" after a like.
     */
    override fun uploadLikeNum(isLike: Int, bookId: String) {
        ReaderNetUtil.uploadLikeNum(isLike, bookId,object :
            ReaderNetListener<String> {
            override fun onSuccess(result: String?) {
                AppState.getCurrHandler().post {
                    mReaderLikeInfo.isLike = isLike == 1

                    if (mReaderLikeInfo.isLike) {
                        mReaderLikeInfo.likeNum = (mReaderLikeInfo.likeNum.toInt() + 1).toString()
                    } else {
                        mReaderLikeInfo.likeNum = (mReaderLikeInfo.likeNum.toInt() -1).toString()
                    }
                    bookBrowserFragment.presenter.windowMenu?.refreshVoteView(mReaderLikeInfo.likeNum,mReaderLikeInfo.isLike)
                }
            }

            override fun onFail(code: Int, msg: String?) {

                // A failure leaves the like state and count unchanged and only shows a toast.
                AppState.getCurrHandler().post {
                    AppState.showToast("点赞失败，请稍后重试")
                }



            }
        })
    }

    /**
     * On success a non-null result replaces mReaderLikeInfo as a whole and refreshes the vote view
     * if the window menu exists. A null result or a failure keeps the previous values.
     */
    override fun requestLikeNum(bookid: String) {
        ReaderNetUtil.requestLikeNum(bookid,object : ReaderNetListener<ReaderLikeInfo> {
            override fun onSuccess(info: ReaderLikeInfo?) {
                AppState.getCurrHandler().post {
                    if (info != null) {
                        mReaderLikeInfo = info
                        bookBrowserFragment.presenter.windowMenu?.refreshVoteView(mReaderLikeInfo.likeNum,mReaderLikeInfo.isLike)
                    }
                }
            }
            override fun onFail(code: Int, msg: String?) {

            }
        })
    }

    /**
     * The cast to UICore is needed to reach applyConfigChange, which commits the layout change. It
     * throws if mCore is not a UICore.
     */
    private fun setIsSupportVertical() {
        val bookBrowserFragment = this.bookBrowserFragment
        // 关闭竖排布局
        (bookBrowserFragment.mCore  as UICore).setConfigIsVerticalLayout(false)
        (bookBrowserFragment.mCore  as UICore).applyConfigChange()
    }


}
