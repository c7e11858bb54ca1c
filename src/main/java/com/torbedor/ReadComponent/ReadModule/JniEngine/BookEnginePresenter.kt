/*
 * Connects a reading fragment to its native page engine: jniHandleMessage takes the engine's and
 * the app's Message codes, handles most of them itself, and passes the rest to handleExtraMessage,
 * which returns false so the caller treats them as not consumed. Chapter downloads, chapter fees,
 * DRM tokens and DRM time stamps all start here. Their callbacks answer through
 * UICore.notifyDownLoadChapFinish, or by finishing the fragment with an open-fail code. Serialized
 * EPUB books go through chapFee and DrmTokenTask on ReadOrderTaskDispatcher and
 * ReadOrderTaskManager, while other books fetch chapter files with ChapDownloadManager and append
 * them to the engine. The DRM fields kept in this presenter carry state from a failed token,
 * through the fee screen's result in onActivityResult, to the retry, and read orders come from
 * BookBrowserPresenter.mCacheReadOrders under the book id and chapter id joined as strings.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.collection.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmCallback
import com.torbedor.ReadComponent.CommonLayer.Download.drm.DrmPaths
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.ChapDownloadManager
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ChapPackDownloadTask
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DownloadTask
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.DrmTokenTask
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.ReadModule.util.VIPToast
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.ReadComponent.TtsModule.Tws.TwsPlaybackController
import com.torbedor.ReadComponent.Utils.ReaderTrackUtils
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem
import com.torbedor.iReader.JNI.reflect.FontManager
import com.torbedor.iReader.JNI.runtime.HighLighter
import com.torbedor.iReader.JNI.ui.JNIMessageInts
import com.torbedor.iReader.JNI.ui.JNIMessageStrs
import com.torbedor.iReader.app.AppConfig
import com.torbedor.iReader.app.AppPaths
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.AppStrings
import com.torbedor.iReader.app.DeviceInforPlugin
import com.torbedor.iReader.app.IntentKeys
import com.torbedor.iReader.app.MessageNames
import com.torbedor.iReader.app.ReadParams
import com.torbedor.iReader.app.UrlBuilder
import com.torbedor.iReader.common.R
import com.torbedor.iReader.core.drm.DRMHelperPlugin
import com.torbedor.iReader.core.fee.FeeManager
import com.torbedor.iReader.online.ui.ActivityFee
import com.torbedor.iReader.online.ui.ActivityReFee
import com.torbedor.iReader.plugin.PluginBridge
import com.torbedor.iReader.read.Config.Config_Read
import com.torbedor.iReader.read.Config.ReadSettingsManager
import com.torbedor.iReader.task.serial.Observable2
import com.torbedor.iReader.task.serial.Observer2
import com.torbedor.iReader.threadpool.ThreadPool
import com.torbedor.iReader.tools.FileUtil
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.tools.StringUtil
import com.torbedor.iReader.tools.Util
import com.torbedor.report.ReportManager
import com.torbedor.report.collector.CollectChecker
import com.torbedor.report.collector.OpenBookSilentUploader
import com.torbedor.report.report.ReportField
import java.util.ArrayList

/**
 * IBookFragment members that are not overridden here are forwarded to the fragment given to the
 * constructor. The private helpers still take that same fragment as an explicit parameter.
 */
class BookEnginePresenter(private val bookBrowserFragment: BookBrowserFragment) : IBookEnginePresenter,
    IBookFragment by bookBrowserFragment {

    /**
     * Assigned only by setView, through a cast. Reading it before setView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var curtView: IBookEngineView

    /**
     * Tag naming the step that last asked for a DRM-synced chapter notify. When a repeated token
     * request fails, onJNIEventDRMTokenInner adds this tag to the error_msg of its report.
     */
    private var mDrmErrorInfo: String? = null
    /**
     * Chapter index whose foreground download the user is waiting on. Finish and failure messages
     * for other chapters are not matched against it, and it returns to -1 once its own result has
     * been handled.
     */
    private var mDownChap = 0
    /**
     * Whether a fee for the current book has succeeded. It is set by onBookOpen, by message 607
     * and by tryStartSerializedEpubOrderTask, and cleared by onBookClose.
     */
    private var mIsCurrBookFee = false

    /**
     * One-based id of the last serialized chapter whose DrmTokenTask succeeded, or -1.
     * onJNIEventDRMTokenInner ends the open when asked again for this id, and actionChapCache
     * clears it once reading leaves that chapter.
     */
    var mDrmOkChapId = 0
    /**
     * Counterpart of mDrmOkChapId for books that are not serialized. It becomes true after any
     * token success, and from then on every token request for such a book ends the open with code
     * 8.
     */
    var mDrmEpubOk = false
    /**
     * Becomes true only after a server time stamp was applied from onComplete. From then on a
     * further time-stamp request fails at once with code 7 and message 406, without asking the
     * server.
     */
    private var mDrmTimeStampOk = false

    /**
     * Set when a token-login order starts. Message -119 and onActivityResult use it to decide
     * whether a failed or cancelled fee closes the book, and they reset it together with
     * mDrmFailChapterId.
     */
    private var mIsDrmClosedFee = false
    private var mIsDragging = false
    /**
     * Bounds last sent with message 90036. The video and image handlers in handleExtraMessage
     * receive this same Rect instance.
     */
    private var mActionRect = Rect()
    private var mIsDownloadFileExist = false
    private var mDrmFailChapterId = -1
    /**
     * Last chapter index passed through actionChapCache. Repeated navigation inside one chapter
     * therefore triggers caching only once.
     */
    private var mCurrentChapIndex = -1
    /**
     * Sub-page index last handled by setUpIdeaEvent. The value -1 makes the next non-patch page
     * count as new.
     */
    private var mPageIndex = -1
    /**
     * VIP success text held back while BookJniViewPresenter.isNeedShowToast is true. onResume
     * shows it and then clears it.
     */
    private var mToastText: String? = null

    /**
     * Rebuilds the engine catalog in the order clear, start with the chapter version values, one
     * item per chapter, then over. It returns false without touching the catalog when the core is
     * not initialized or the chapter list is null or empty. Entries that are not EBK3ChapterItem
     * are skipped but still counted in the logged size.
     */
    private fun applyChapList(fragment: BookBrowserFragment): Boolean {
        if (!fragment.isCoreInited()) {
            return false
        }
        val list = fragment.mBook!!.getChapterList(false) ?: return false
        val size = list.size
        if (size <= 0) {
            return false
        }
        (fragment.mCore as UICore).clearCatalogList()
        (fragment.mCore as UICore).addCatalogStart(fragment.mBook!!.chapterVs, fragment.mBook!!.chapterPvs)
        for (i in 0 until size) {
            val chapterItem = list[i] as? EBK3ChapterItem ?: continue
            (fragment.mCore as UICore).addCatalogItem(
                chapterItem.mName, chapterItem.mWordCount,
                chapterItem.getChapIndex(), chapterItem.getEditVersion(),
                chapterItem.isDeleted()
            )
        }
        (fragment.mCore as UICore).addCatalogOver()
        if (AppState.DEBUG) {
            Log.d(fragment.TAG, "注入章节列表 applyChapList :" + fragment.mBookId + "  " + size)
        }
        return true
    }

    /**
     * After a whole-book fee, starts a chapter-pack download from the first chapter still missing.
     * Nothing happens when the book is not serialized, no pack order is active, the book is null,
     * or a purchased or reader pack task for this book already exists in ReadOrderTaskManager.
     */
    private fun handleChapPackDownloadAfterFee(fragment: BookBrowserFragment) {
        if (!fragment.isSerializedEpub || !fragment.mOnSerializedEpubPackOrder || fragment.mBook == null) {
            return
        }
        val purchasedKey = SerializedEpubUtils.getPackDownloadPurchasedTaskKey(fragment.bookId)
        if (ReadOrderTaskManager.getInstance().getTask(purchasedKey) != null) {
            return
        }
        val readerKey = SerializedEpubUtils.getPackDownloadReaderTaskKey(fragment.bookId)
        if (ReadOrderTaskManager.getInstance().getTask(readerKey) != null) {
            return
        }
        // Walks forward from the current index to the first chapter that needDownloadChap reports.
        // The increment after the loop shifts it by one, matching the index + 1 chapter ids used
        // elsewhere here. Example: current index 2, indices 2 and 3 present, 4 missing: the loop
        // stops at 4 and startIndex becomes 5. With nothing missing it ends at chapterCount + 1.
        var startIndex = fragment.mBook!!.currChapIndex
        while (startIndex < fragment.mBook!!.chapterCount) {
            if ((fragment.mBook as SerializedEpubBook).needDownloadChap(startIndex)) {
                break
            }
            startIndex++
        }
        startIndex++
        val feeInfo = ChapPackFeeInfo()
        feeInfo.bookId = fragment.getBookID()
        feeInfo.bookName = fragment.bookName
        feeInfo.startIndex = startIndex
        val url = UrlBuilder.appendURLParam(UrlBuilder.URL_EBK3_KEY_DOWNLOAD + fragment.bookId)
        ReadOrderTaskDispatcher.getInstance().dispatchChapPackDownload(
            1, url, feeInfo,
            getChapPackDownloadObserver(fragment), getChapPackDownloadListener(fragment)
        )
    }

    /**
     * Receives the result of the auto-order chapFee started by handleDrmErrorNeedBuy. On success a
     * book not yet open is opened, and an open book with a book item re-requests this chapter's
     * token as expired; otherwise the chapter is re-synced and its fee page refreshed. On failure,
     * auto scroll stops and the engine is told the chapter did not arrive.
     */
    private inner class DrmErrorNeedBuyObserver(val info: DrmResultInfo, val fragment: BookBrowserFragment) : Observer2 {
        override fun update(observable2: Observable2?, isSuccess: Boolean, data: Any?) {
            AppState.hideProgressDialog()
            if (isSuccess) {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.onJNIEventBookOpenSuccess()
                } else if (fragment.mBook != null && fragment.mBook!!.bookItem != null) {
                    onJNIEventDRMTokenInner(fragment,
                        fragment.mBook!!.bookItem!!.mBookID.toInt(),
                        info.chapterId, true
                    )
                } else {
                    setMDrmErrorInfo("MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder")
                    fragment.notifyDownLoadChapFinishDrmSync()
                    fragment.refreshFeeHtml(info.chapterId)
                }
            } else {
                fragment.mCore.onStopAutoScroll()
                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
            }
        }

    }

    /**
     * Handles a DRM result that needs a purchase. A serialized book whose group orders
     * automatically gets the chapter ordered silently, and DrmErrorNeedBuyObserver takes over from
     * there. Otherwise a book not yet open is opened, at the position core creates for (0, 0) when
     * one is returned. For an open book, the chapter's DRM expand file and chapter file are
     * deleted and a chapFee is started with no observer.
     */
    fun handleDrmErrorNeedBuy(fragment: BookBrowserFragment, info: DrmResultInfo) {
        AppState.hideProgressDialog()
        if (fragment.isSerializedEpub && fragment.mBookActivity != null && FeeManager.isAutoOrderByGroupId(
                fragment.mBookActivity!!.groupId
            )
        ) {
            OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + info.bookId + ",chapter=" + info.chapterId)
            ReadOrderTaskDispatcher.getInstance()
                .chapFee(info.bookId, info.chapterId, DrmErrorNeedBuyObserver(info, fragment), false)
            return
        }
        if (!fragment.mCallOnJNIEventBookOpenSuccess) {
            val position = core.createPosition(0, 0, false)
            if (position != null) {
                fragment.mBook!!.openBookPosition = position
            }
            fragment.onJNIEventBookOpenSuccess()
        } else {
            FileUtil.delete(DrmPaths.getSerializedEpubDrmExpandPath(info.bookId, info.chapterId))
            FileUtil.delete(AppPaths.getSerializedEpubChapPathName(info.bookId, info.chapterId))
            ReadOrderTaskDispatcher.getInstance().chapFee(info.bookId, info.chapterId, null, false)
        }
    }


    private fun onJNIEventActionRect(left: Int, top: Int, right: Int, bottom: Int) {
        mActionRect.left = left
        mActionRect.top = top
        mActionRect.right = right
        mActionRect.bottom = bottom
    }

    /**
     * Auto scroll forces the screen on and removes the pending off-screen runnable from the
     * fragment's handler when there is one. TTS is paused only when it is playing this book's
     * file, and the return-to-TTS view is shown while the TTS tips view is removed.
     */
    private fun onJNIEventAutoScrollStart(fragment: BookBrowserFragment) {
        fragment.mBookActivity!!.mForceScreenOn = true
        if (fragment.handler != null) {
            fragment.handler!!.removeCallbacks(fragment.mBookActivity!!.mOffScreenRunnable)
        }
        fragment.mBookActivity!!.setScreenOn()
        if (TtsManager.isCurrentBookTTSPlaying(fragment.mBook!!.bookItem!!.mFile)) {
            TtsManager.pauseTTS()
        }

        fragment.browserPresenter.showOrHideReturnToTtsView(true)
        fragment.browserPresenter.removeTtsTipsView()
    }

    /**
     * Reverses onJNIEventAutoScrollStart: clears the scrolling and forced-screen flags, calls
     * restScreenOn and offScreenOn, and dismisses control window 900000001. TTS resumes only when
     * TtsManager reports it paused on this book's file.
     */
    private fun onJNIEventAutoScrollStop(fragment: BookBrowserFragment) {
        fragment.mCore.isAutoScrolling = false
        fragment.mBookActivity!!.mForceScreenOn = false
        fragment.mBookActivity!!.restScreenOn()
        AppState.showToast(R.string.quit_auto_read_toast)
        fragment.mControl.dissmiss(900000001)
        fragment.mBookActivity!!.offScreenOn()
        if (TtsManager.isCurrentTTSPause(fragment.mBook!!.bookItem!!.mFile)) {
            TtsManager.resumeTTS()
        }
    }

    /**
     * Token expiry and the first token download share onJNIEventDRMTokenInner. They differ only in
     * the isExpire flag passed to DrmTokenTask.
     */
    private fun onJNIEventDRMTokenExpire(fragment: BookBrowserFragment, currBookId: Int, chapterIndex: Int) {
        onJNIEventDRMTokenInner(fragment, currBookId, chapterIndex, true)
    }

    /**
     * Central DRM token step. A progress dialog is shown only once the book has opened, and the
     * book item takes currBookId. The open ends when there is no network, or when the same
     * serialized chapter, or for other books the book itself, already received a token once. Only
     * otherwise is a DrmTokenTask started in front of the queue; its listener records success in
     * mDrmOkChapId and mDrmEpubOk, which the second check reads next time.
     */
    private fun onJNIEventDRMTokenInner(
        fragment: BookBrowserFragment,
        currBookId: Int,
        chapterIndex: Int,
        isExpire: Boolean
    ) {
        if (fragment.mCallOnJNIEventBookOpenSuccess) {
            fragment.mCancelByUser = false
            fragment.showProgressDialog(
                fragment.resources.getString(R.string.opening_tip),
                ProgressDialogListener(fragment), null
            )
        }
        fragment.mBook!!.bookItem!!.mBookID = currBookId.toLong()
        // Without network the fragment gets open-fail code 6 and message 405 with the chapter in
        // arg1. The 405 handler hides the dialog and finishes, unless a serialized book is already
        // open.
        if (DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext()) == -1) {
            fragment.hideProgressDialog()
            fragment.setOpenFail(6)
            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterIndex
            fragment.handler!!.sendMessage(msg)
            return
        }
        // Example: chapter 5 got its token, so mDrmOkChapId is 5; the engine asks again for
        // chapter 5, and the open ends with code 8 and message 405 instead of a new DrmTokenTask.
        // For other book types, any earlier success has the same effect.
        val currChapterAlreadyOkOnce =
            if (fragment.isSerializedEpub) mDrmOkChapId == chapterIndex else mDrmEpubOk
        if (currChapterAlreadyOkOnce) {
            fragment.hideProgressDialog()
            fragment.setOpenFail(8)

            val msg = Message()
            msg.what = 405
            msg.arg1 = chapterIndex
            fragment.handler!!.sendMessage(msg)
            // The report carries the engine's last and open errors plus mDrmErrorInfo for
            // serialized books, and only the open error for other books. Once the book is open it
            // goes to the silent uploader; while opening it goes to ReportManager as OPEN_BOOK.
            if (CollectChecker.shouldCollect(fragment.mPath)) {
                val maps: MutableMap<String, String> = ArrayMap()
                maps["book_id"] = "$currBookId"
                maps["bookPath"] = fragment.mPath ?: ""
                if (fragment.isSerializedEpub) {
                    val error = (fragment.mCore as UICore).lastError
                    maps["serialized_epub_mark"] = "1"
                    maps["chapter_id"] = "$chapterIndex"
                    if (error != null) {
                        maps["scene_reason_code"] = "" + error.code
                        maps["error_msg"] =
                            String.format(
                                "getLastError=%s ; getOpenError=%s ; %s",
                                "" + error,
                                (if ((fragment.mCore as UICore).openError == null) "" else "" + (fragment.mCore as UICore).openError),
                                getMDrmErrorInfo()
                            )
                    }
                } else {
                    val error = (fragment.mCore as UICore).openError
                    if (error != null) {
                        maps["scene_reason_code"] = "" + error.code
                        maps["error_msg"] = "" + error
                    }
                }
                maps["scene_reason"] = "3"
                maps["isOpenBook"] = if (fragment.mCallOnJNIEventBookOpenSuccess) "0" else "1"
                if (fragment.mCallOnJNIEventBookOpenSuccess) {
                    OpenBookSilentUploader.getInstance().post(maps)
                } else {
                    ReportManager.report(ReportField.OPEN_BOOK, maps)
                }
            }
            return
        }
        OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,onJNIEventDRMTokenInner,bookId=$currBookId,chapter=$chapterIndex")
        val task = DrmTokenTask(currBookId, chapterIndex, isExpire)
        ReadOrderTaskManager.getInstance().startFrontTask(task, DrmTokenInnerTaskListener(fragment, chapterIndex, currBookId))
    }

    private fun onJNIEventDividePageChange(fragment: BookBrowserFragment, page: Int) {
        if (fragment.mDividePageListener != null) {
            fragment.mDividePageListener!!.onChange(page)
        }
    }

    /**
     * After pagination the info bar is refreshed. For ZY EPUB books the unsupported font names go
     * to FontManager.fixZYFontName before each is logged, and then the divide-page listener, when
     * set, is told pagination ended.
     */
    private fun onJNIEventDividePageEnd(fragment: BookBrowserFragment) {
        (fragment.mCore as UICore).onRefreshInfobar()
        if (fragment.mBook!!.isZYEpub) {
            val unSupFonts = (fragment.mCore as UICore).unSupportFonts
            FontManager.getInstance().fixZYFontName(unSupFonts)
            if (unSupFonts != null) {
                for (fontName in unSupFonts) {
                    LogUtil.E("LOG", "unsp font:$fontName")
                }
            }
        }
        if (fragment.mDividePageListener != null) {
            fragment.mDividePageListener!!.onEnd()
        }
    }

    private fun onJNIEventDividePageStart(fragment: BookBrowserFragment) {
        if (fragment.mDividePageListener != null) {
            fragment.mDividePageListener!!.onStart()
        }
    }

    /**
     * Serialized books go through onSerializedEpubJNITurnChap with true, which leaves the progress
     * dialog to chapFee. For other books, a chapter file already on disk is appended. Otherwise,
     * with network, waiting tasks for the book are cleared, any task for that path is cancelled,
     * and a foreground download starts whose returned key drives the progress dialog.
     */
    private fun onJNIEventDownChapByScroll(fragment: BookBrowserFragment, currBookId: Int, chapterIndex: Int) {
        if (fragment.isSerializedEpub) {
            onSerializedEpubJNITurnChap(fragment, currBookId, chapterIndex, true)
        } else {
            val chapPath = AppPaths.getChapPathName(currBookId, chapterIndex)
            if (FileUtil.isExist(chapPath)) {
                val error = ZLError()
                val ret = fragment.mCore.appendChap(chapPath, fragment.mBook!!.bookItem!!.mType, error)
                (fragment.mCore as UICore).notifyDownLoadChapFinish(ret)
                // A failed append is reported under scene reason 4 unless the error code is 205.
                // The report names the .error copy of the chapter file when one exists, and the
                // plain path otherwise.
                if (CollectChecker.shouldCollect(fragment.mPath) && !ret && error.code != 205) {
                    val chapter =
                        if (FileUtil.isExist("$chapPath.error")) "$chapPath.error" else chapPath
                    val maps: MutableMap<String, String> = ArrayMap()
                    maps["book_id"] = currBookId.toString() + ""
                    maps["bookPath"] = fragment.mPath ?: ""
                    maps["chapPath"] = chapter
                    maps["scene_reason_code"] = "" + error.code
                    maps["error_msg"] = "on " + "onJNIEventDownChapByScroll::" + error
                    maps["scene_reason"] = "4"
                    ReportManager.report(ReportField.OPEN_BOOK, maps)
                }
            } else {
                // Without network: toast, stop auto scroll, and tell the engine the chapter
                // failed, without starting any download.
                if (AppConfig.getNetType() == -1) {
                    AppState.showToast(R.string.chapter_accept_fail)
                    fragment.mCore.onStopAutoScroll()
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
                    return
                }
                mDownChap = chapterIndex
                ChapDownloadManager.getInstance().clearWaitingTasks(currBookId, 1)
                ChapDownloadManager.getInstance().cancelTask(chapPath)
                val progressKey = ChapDownloadManager.getInstance().startTask(currBookId, chapterIndex, 0)
                fragment.showProgressDialog(
                    AppState.getString(R.string.tip_book_chap_loading),
                    fragment.Listener_DownProgress(), progressKey
                )
            }
        }
    }

    /**
     * Like onJNIEventDownChapByScroll, except that the caller chooses the serialized dialog flag
     * and there is no network check or clearing of waiting tasks. The progress dialog is also
     * keyed by the chapter path rather than by the key that startTask returns.
     */
    private fun onJNIEventDownChapByTurn(
        fragment: BookBrowserFragment,
        currBookId: Int,
        chapterIndex: Int,
        scroll: Boolean
    ) {
        if (fragment.isSerializedEpub) {
            onSerializedEpubJNITurnChap(fragment, currBookId, chapterIndex, scroll)
        } else {
            val path = AppPaths.getChapPathName(currBookId, chapterIndex)

            if (FileUtil.isExist(path)) {
                val error = ZLError()
                val ret = fragment.mCore.appendChap(path, fragment.mBook!!.bookItem!!.mType, error)
                (fragment.mCore as UICore).notifyDownLoadChapFinish(ret)
                if (CollectChecker.shouldCollect(fragment.mPath) && !ret && error.code != 205) {
                    val maps: MutableMap<String, String> = ArrayMap()
                    maps["book_id"] = currBookId.toString() + ""
                    maps["bookPath"] = fragment.mPath ?: ""
                    maps["chapPath"] =
                        if (FileUtil.isExist("$path.error")) "$path.error" else path
                    maps["scene_reason_code"] = error.code.toString() + ""
                    maps["error_msg"] = "on " + "onJNIEventDownChapByTurn::" + error
                    maps["scene_reason"] = "4"
                    ReportManager.report(ReportField.OPEN_BOOK, maps)
                }
            } else {
                mDownChap = chapterIndex
                ChapDownloadManager.getInstance().cancelTask(path)
                ChapDownloadManager.getInstance().startTask(currBookId, chapterIndex, 0)
                fragment.showProgressDialog(
                    AppState.getString(R.string.tip_book_chap_loading),
                    fragment.Listener_DownProgress(), path
                )
            }
        }
    }

    /**
     * Gets a server time stamp for DRM. Without network it goes straight to the device-clock
     * fallback. After an earlier success it fails with code 7 and message 406. Both plugin
     * callbacks are posted to the UI thread, and only onComplete's outcome is stored in
     * mDrmTimeStampOk.
     */
    private fun onJNIEventDownDRMTimeStamp(fragment: BookBrowserFragment) {
        LogUtil.E("LOG", "down DRM TimeStamp")
        if (DeviceInforPlugin.getNetTypeImmediately(AppState.getAppContext()) == -1) {
            onJNIEventDownDRMTimeStampInner(fragment, null, "NET_TYPE_INVALID=true")
            return
        }
        if (mDrmTimeStampOk) {
            fragment.setOpenFail(7)
            fragment.handler!!.sendEmptyMessage(406)
            return
        }
        val plugin = DRMHelperPlugin()
        plugin.setDRMTimeStampListener(object : DrmCallback {

            override fun onComplete(timeStamp: String) {
                AppState.runOnUiThread {
                    mDrmTimeStampOk = onJNIEventDownDRMTimeStampInner(fragment, timeStamp, "onComplete")
                }
            }

            override fun onError(data: String) {
                AppState.runOnUiThread {
                    var s: String = data
                    // Empty error data still falls back to the device clock. Non-empty data
                    // is cut to 500 characters to keep the report bounded.
                    if (!TextUtils.isEmpty(s)) {
                        if (s.length > 500) {
                            s = s.substring(0, 500)
                        }
                    }
                    onJNIEventDownDRMTimeStampInner(fragment, null, "onError=$s")
                }
            }
        })
        plugin.getTimeStamp()
    }

    /**
     * Tries the server time stamp with core.setMemTime and, when that is missing or returns
     * non-zero, the device clock in whole seconds with core.setPhoneCurtTime; 0 means success.
     * Example: setMemTime returns 3, then setPhoneCurtTime returns 0, so the result is true
     * although errorval already names the first step. On success a serialized book is opened if it
     * was not yet; other books get message 410, which calls openBook.
     */
    private fun onJNIEventDownDRMTimeStampInner(fragment: BookBrowserFragment, timeStamp: String?, error: String): Boolean {
        var ret = -1
        var errorval = ""
        if (!StringUtil.isEmptyNull(timeStamp)) {
            ret = core.setMemTime(timeStamp)
            if (ret != 0) {
                errorval = "setMemTime=$ret,timeStamp=$timeStamp"
            }
        }
        if (ret != 0) {
            val curTime = System.currentTimeMillis() / 1000
            ret = core.setPhoneCurtTime(curTime)
            if (ret != 0) {
                errorval += " ; setPhoneCurtTime=$ret,curTime=$curTime"
            }
        }
        if (ret == 0) {
            if (fragment.isSerializedEpub) {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.onJNIEventBookOpenSuccess()
                }
            } else {
                fragment.handler!!.sendEmptyMessage(410)
            }
        } else {
            // On failure: code 7 and message 406. A scene-8 report follows, listing each failed
            // step, the stored service time and the caller's tag, sent to the silent uploader or
            // ReportManager depending on whether the book has opened.
            fragment.setOpenFail(7)
            fragment.handler!!.sendEmptyMessage(406)
            val spTime: String =
                SocketPreferences.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "")
            errorval += " ; SPtime=$spTime ; $error"
            val map: MutableMap<String, String> = ArrayMap()
            map["book_id"] = fragment.bookId
            map["bookPath"] = fragment.mPath ?: ""
            map["error_msg"] = errorval
            map["scene_reason"] = "8"
            map["isOpenBook"] = if (fragment.mCallOnJNIEventBookOpenSuccess) "0" else "1"
            if (fragment.mCallOnJNIEventBookOpenSuccess) {
                OpenBookSilentUploader.getInstance().post(map)
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, map)
            }
        }
        return ret == 0
    }

    private fun onJNIEventDownDRMToken(fragment: BookBrowserFragment, currBookId: Int, chapterIndex: Int) {
        onJNIEventDRMTokenInner(fragment, currBookId, chapterIndex, false)
    }

    /**
     * Downloads the shared resources of the book in msg.arg1 into resource slot 0.
     * DownPublicResListener tells the engine whether the file arrived. Exceptions from creating or
     * starting the task are dropped, and in that case the engine gets no notify.
     */
    private fun onJNIEventDownPublicRes(fragment: BookBrowserFragment, msg: Message) {
        val bookId = msg.arg1
        val url = UrlBuilder.URL_SERIALIZED_EPUB_PUBLIC_RES + "&bookId=" + bookId
        val pathName = AppPaths.getSerializedEpubResPathName(bookId, 0)
        try {
            val task = DownloadTask(bookId, url, pathName)
            ReadOrderTaskManager.getInstance().startFrontTask(task, DownPublicResListener(fragment, pathName, bookId))
        } catch (e: Exception) {
        }
    }

    /**
     * Tells the user at most three times, counted in the SCROLL_LONG preference, that long press
     * is not available while scrolling. Stored counts 0, 1 and 2 show the toast and step the count
     * up; at 3, the sum 3 + 1 exceeds 3 and nothing happens.
     */
    private fun onJNIEventHighLightNotSupport() {
        val times = SocketPreferences.getInstance().getInt("SCROLL_LONG", 0)
        if (times + 1 <= 3) {
            AppState.showToast(R.string.tip_no_longpress_on_scroll)
            SocketPreferences.getInstance().setInt("SCROLL_LONG", times + 1)
        }
    }

    private fun onJNIEventHighLightVisibility(fragment: BookBrowserFragment, visibility: Boolean) {
        LogUtil.E("LOG", "setVisibility:$visibility")
    }

    /**
     * A non-zero id from the engine replaces the book item's id. The chapter list then loads on
     * the thread pool, and the load is skipped if the book is gone or the fragment is finishing
     * when the task runs.
     */
    private fun onJNIEventLoadChaplist(fragment: BookBrowserFragment, currBookId: Int) {
        if (currBookId != 0) {
            fragment.mBook!!.bookItem!!.mBookID = currBookId.toLong()
        }

        ThreadPool.submit(Runnable {
            if (fragment.mBook == null || fragment.isFinishing()) {
                return@Runnable
            }
            fragment.mBook!!.getChapterList(false)
        })
    }

    private fun onJNIEventNavigationFirstPage(fragment: BookBrowserFragment) {
        fragment.mBookActivity!!.onPrevBook()
    }

    /**
     * After a navigation, stores the read position and calls the navigation callback. When the
     * engine's chapter changed, the fragment's one-based chapter fields are reset. Example: engine
     * chapIndexCur 6 with mCurrentChapter 6: 6 != 7, so mCurrentChapter becomes 7 and the other
     * two take currChapIndex + 1.
     */
    private fun onJNIEventNavigationSuccess(fragment: BookBrowserFragment, reachEnd: Boolean) {
        LogUtil.D("READING_onJNIEventNavigationSuccess", "reachEnd: $reachEnd")
        if (fragment.mBook != null) {
            val pi = ReadParams.getInstance()
            pi.readPosition = fragment.mBook!!.currReadPostion
        }
        if (fragment.mNavigationCallback != null) {
            fragment.mNavigationCallback!!.onNavigationSuccess()
        }
        if (fragment.mCurrentChapter != (fragment.mCore as UICore).chapIndexCur + 1) {
            fragment.mleaveChapIndex = fragment.mBook!!.currChapIndex + 1
            fragment.mchapIndexCur = fragment.mBook!!.currChapIndex + 1
            fragment.mCurrentChapter = (fragment.mCore as UICore).chapIndexCur + 1
        }
        val chapter = fragment.mBook!!.currChapIndex
        // Caching continues only when no read order is cached for the current chapter, or it is
        // free and the book is valid. Key example: bookId "123" with chapterCatalogIndex 4 gives
        // "123" + 6, so "1236".
        val readOrder =
            BookBrowserPresenter.mCacheReadOrders[fragment.bookId + (fragment.mBook!!.chapterCatalogIndex + 2)]
        if (readOrder == null || readOrder.isFree && !readOrder.isInvalidBook) {
            actionChapCache(chapter)
        }
    }

    /**
     * Sends exposure tracking for a chapter's fee view once per fee key, marked with setHasExpose.
     * A charge view reports a recharge guide, preceded by a VIP guide when isShowVIPGuide allows
     * it for the group's readable and unread counts. Otherwise a hand-unlock view reports an
     * unlock guide with the auto-buy state. Nothing is sent when the order or the activity is
     * missing.
     */
    private fun onJNIEventShowChapAdvertise(fragment: BookBrowserFragment, strs: JNIMessageStrs) {
        val feeKey = strs.str1
        val mReadOrder = BookBrowserPresenter.mCacheReadOrders[feeKey] ?: return
        val bookBrowser = fragment.mBookActivity ?: return
        if (bookBrowser.isHasExpose(feeKey)) {
            return
        }
        if (mReadOrder.isShowChargeView) {
            bookBrowser.setHasExpose(feeKey)
            val totalCanReadCount = bookBrowser.groupBookBean.totalCanReadCount
            val unReadCount = bookBrowser.groupBookBean.getUnReadCount(fragment.mBookId!!.toInt())
            if (mReadOrder.isShowVIPGuide(totalCanReadCount, unReadCount)) {
                ReaderTrackUtils.readerContentExpose(
                    fragment.arguments?.getString(IntentKeys.sourceKey),
                    bookBrowser.groupBookBean.groupId.toString(), bookBrowser.groupBookBean.groupName,
                    fragment.bookName,
                    bookBrowser.groupBookBean.getCurIndexByBookId(fragment.mBookId!!.toInt()),
                    fragment.mBookId, mReadOrder, "会员引导", null
                )
            }
            ReaderTrackUtils.readerContentExpose(
                fragment.arguments?.getString(IntentKeys.sourceKey),
                bookBrowser.groupBookBean.groupId.toString(), bookBrowser.groupBookBean.groupName,
                fragment.bookName,
                bookBrowser.groupBookBean.getCurIndexByBookId(fragment.mBookId!!.toInt()),
                fragment.mBookId, mReadOrder, "充值引导", null
            )
        } else if (mReadOrder.isShowHandUnLockView(FeeManager.isAutoOrderByGroupId(bookBrowser.groupId))) {
            bookBrowser.setHasExpose(feeKey)
            ReaderTrackUtils.readerContentExpose(
                fragment.arguments?.getString(IntentKeys.sourceKey),
                bookBrowser.groupBookBean.groupId.toString(), bookBrowser.groupBookBean.groupName,
                fragment.bookName,
                bookBrowser.groupBookBean.getCurIndexByBookId(fragment.mBookId!!.toInt()),
                fragment.mBookId, mReadOrder, "解锁引导", bookBrowser.isAutoBuy
            )
        }
    }

    /**
     * On a patch page, the menu gesture turns to the next page instead of opening the menu.
     */
    private fun onJNIEventShowMenu(fragment: BookBrowserFragment) {
        if (fragment.isCoreInited() && (fragment.mCore as UICore).isPatchPageCur) {
            transferClickToNextPage()
        } else {
            fragment.presenter.showMenu()
        }
    }

    private fun onJNIEventStopAutoScroll(fragment: BookBrowserFragment) {
        fragment.mCore.onStopAutoScroll()
    }

    /**
     * Starts an order after a token-login request, unless the fragment is finishing or has no book
     * item. It sets the DRM-closed-fee and file flags. A serialized book whose mDrmFailChapterId
     * is at least 1 gets a loading dialog and a chapFee, whose listener resumes DRM on success.
     */
    private fun onMsgBookOpenRequestTokenLogin(fragment: BookBrowserFragment) {
        if (fragment.isFinishing()) {
            return
        }
        if (fragment.mBook == null || fragment.mBook!!.bookItem == null) {
            return
        }
        mIsDrmClosedFee = true
        mIsDownloadFileExist = true
        val currBookId = fragment.mBook!!.bookItem!!.mBookID.toInt()
        if (fragment.isSerializedEpub) {
            if (mDrmFailChapterId < 1) {
                return
            }
            AppState.showProgressDialog(
                AppState.getString(R.string.loading_order),
                MsgBookOpenLoginListener(fragment), null
            )
            OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=$currBookId,chapter=$mDrmFailChapterId")
            ReadOrderTaskDispatcher.getInstance().chapFee(
                currBookId, mDrmFailChapterId, MsgBookOpenLoginTokenListener(fragment), false
            )
        }
    }

    /**
     * Result of the token-login chapFee. Success goes to resumeDrm. Failure stops auto scroll and
     * tells the engine the chapter failed.
     */
    private inner class MsgBookOpenLoginTokenListener(val fragment: BookBrowserFragment) : Observer2 {
        override fun update(o: Observable2?, isSuccess: Boolean, data: Any?) {
            AppState.hideProgressDialog()
            if (isSuccess) {
                resumeDrm(fragment)
            } else {
                fragment.mCore.onStopAutoScroll()
                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
            }
        }
    }

    private inner class MsgBookOpenLoginListener(val fragment: BookBrowserFragment) : AppState.DialogCancelListener {
        override fun onCancel(data: Any?) {
            fragment.hideProgressDialog()
        }
    }

    /**
     * Caches a fee result for the open book. Empty payloads, fine books, orders without download
     * info and orders for another book are ignored. The order is stored under bookId + chapterId;
     * for example book 123, chapter 7 gives "1237". When that chapter equals chapterCatalogIndex +
     * 2, the engine reloads its patch item and the page.
     */
    private fun onMsgFeeDataSucc(fragment: BookBrowserFragment, msg: Message) {
        if (msg.obj == null || fragment.mBook == null || fragment.mBook!!.isFineBook) {
            return
        }
        val order = msg.obj as ReadOrder
        if (order.downloadInfo == null || order.downloadInfo.bookId != fragment.mBook!!.bookItem!!.mBookID.toInt()) {
            return
        }
        val feeKey = "" + order.downloadInfo.bookId + order.downloadInfo.chapterId
        val cache = BookBrowserPresenter.mCacheReadOrders
        if (cache[feeKey] != null) {
            cache.remove(feeKey)
            cache["" + order.downloadInfo.bookId + order.downloadInfo.chapterId] = order
        } else {
            cache["" + order.downloadInfo.bookId + order.downloadInfo.chapterId] = order
        }
        if (order.downloadInfo.chapterId == fragment.mBook!!.chapterCatalogIndex + 2) {
            (fragment.mCore as UICore).reloadChapterPatchItem(true)
            (fragment.mCore as UICore).onRefreshPage(true)
        }
        // Auto-buy shows an unlock toast only when the book's group orders automatically.
        val chargingInfo = order.chargingInfo
        if (chargingInfo?.isHasAutoBuyAction == true) {
            if (FeeManager.isAutoOrderByGroupId(fragment.mBookActivity!!.groupId)) {
                AppState.showToast(fragment.resources.getString(R.string.str_unlock_success))
            }
        }

        // The VIP toast shows once per activity. While BookJniViewPresenter.isNeedShowToast is
        // set, the text waits in mToastText until onResume.
        if (order.isShowVipToast && fragment.mBookActivity?.isHasShowVipToast != true) {
            fragment.mBookActivity?.setHasShowVipToast()
            if (BookJniViewPresenter.isNeedShowToast) {
                mToastText = fragment.resources.getString(R.string.str_vip_success)
            } else {
                VIPToast.showToast(fragment.resources.getString(R.string.str_vip_success))
            }
        }

    }

    private fun onMsgFeeDataError(fragment: BookBrowserFragment, msg: Message) {

    }

    /**
     * Handles a finished chapter download. For serialized books msg.obj is the chapter path: an
     * existing file tells the engine it succeeded, while a missing one fails a book not yet open
     * with code 9, or stops auto scroll. Other books append only the chapter equal to mDownChap.
     * The progress dialog is hidden afterwards in every case, even when a cast or an append
     * throws.
     */
    private fun onMsgOnlineChapDownFinish(fragment: BookBrowserFragment, msg: Message) {
        try {
            if (fragment.isSerializedEpub) {
                val path = msg.obj as String
                if (!StringUtil.isEmptyNull(path) && FileUtil.isExist(path)) {
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(true)
                } else {
                    if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                        fragment.setOpenFail(9, null, "on " + "case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::")
                        fragment.finish()
                    } else {
                        fragment.mCore.onStopAutoScroll()
                        (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
                    }
                }
                fragment.refreshFeeHtml(-1)
            } else {
                val chapter: Int = AppPaths.getChapIDByChapPathName(msg.obj as String)
                if (chapter == mDownChap) {
                    mDownChap = -1
                    val path = AppPaths
                        .getChapPathName(fragment.mBook!!.bookItem!!.mBookID.toInt(), chapter)
                    LogUtil.E("LOG", "append chap:$path")
                    val error = ZLError()
                    val ret = fragment.mCore.appendChap(
                        path, fragment.mBook!!.bookItem!!.mType, error
                    )
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(ret)
                    if (CollectChecker.shouldCollect(fragment.mPath) && !ret && error.code != 205) {
                        val chapPath = if (FileUtil.isExist("$path.error")) "$path.error" else path
                        val maps: MutableMap<String, String> = ArrayMap()
                        maps["book_id"] = fragment.bookId
                        maps["bookPath"] = fragment.mPath ?: ""
                        maps["chapPath"] = chapPath
                        maps["scene_reason_code"] = "" + error.code
                        maps["error_msg"] = "on " + "case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error
                        maps["scene_reason"] = "4"
                        ReportManager.report(ReportField.OPEN_BOOK, maps)
                    }
                    fragment.refreshFeeHtml(-1)
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        fragment.hideProgressDialog()
    }

    /**
     * Runs when a serialized chapter list has been parsed. An open that failed for lack of a
     * chapter list is retried through onJNIEventBookOpenSuccess. An open book gets the new list,
     * its completion status and the catalog-updated flag. The UI chapter list manager then loads
     * with the root view's size, or 0 by 0 without a root view.
     */
    private fun onMsgSerializedEpubChapParseFinish(fragment: BookBrowserFragment) {
        if (fragment.mCallOnJNIEventBookOpenSuccess) {
            fragment.hideProgressDialog()
        }
        if (fragment.isFinishing()) {
            return
        }
        if (fragment.mOpenBookFailByChapList) {
            fragment.hideProgressDialog()
            fragment.onJNIEventBookOpenSuccess()
        } else if (fragment.mCallOnJNIEventBookOpenSuccess && applySerializedEpubChapList()) {
            // 1: completed, 0: still serializing
            val status =
                if ((fragment.mBook as SerializedEpubBook).isCompleted) 1 else 0
            if (fragment.mBook!!.bookItem != null) {
                fragment.mBook!!.bookItem!!.mBookOverStatus = status
            }
            (fragment.mCore as UICore).setCatalogStatus(status != 0)
            (fragment.mCore as UICore).setCatalogUpdated()
        }
        fragment.presenter.uiChapListManager?.tryLoad( fragment.mControl, fragment.mBook, fragment.mCore, fragment.presenter.mConfigChanger!!.renderConfig,
                if (fragment.mRootView != null) fragment.mRootView!!.width else 0,
                if (fragment.mRootView != null) fragment.mRootView!!.height else 0,
                fragment.isOverStatus()
            )
    }

    /**
     * Makes serialized chapter chapterIndex + 1 available; engine index 4 means chapter file 5. An
     * existing file opens the book or re-syncs the chapter. A missing one is ordered through
     * chapFee, unless the cached order for the current chapter says the target is not free or the
     * book is invalid; in that case the reader moves to the next book.
     */
    private fun onSerializedEpubJNITurnChap(
            fragment: BookBrowserFragment,
            currBookId: Int,
            chapterIndex: Int,
            progressDialogEnabled: Boolean = false
        ) {
            val targetChapter = chapterIndex + 1
            val path = AppPaths.getSerializedEpubChapPathName(currBookId, targetChapter)
            if (FileUtil.isExist(path)) {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.onJNIEventBookOpenSuccess()
                } else {
                    setMDrmErrorInfo("onSerializedEpubJNITurnChap.isExist")
                    fragment.notifyDownLoadChapFinishDrmSync()
                    fragment.refreshFeeHtml(targetChapter)
                }
            } else {
                val order =
                    BookBrowserPresenter.mCacheReadOrders[("" + currBookId
                            + (fragment.mBook!!
                        .chapterCatalogIndex + 2))]
                if (order != null && (order.isFreeChapter(targetChapter).not() || order.isInvalidBook)) {
                    if (fragment.mBookActivity != null) {
                        fragment.mBookActivity!!.onNextBook(currBookId)
                    }
                    return
                }
                OpenBookSilentUploader.getInstance().clearErrorRecord()
                OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,onSerializedEpubJNITurnChap,bookId=$currBookId,chapter=$targetChapter")
                // Success still requires the chapter file on disk. Failure before the book opened
                // sets code 9 unless mCancelByUser was set by a dialog cancel, and finishes either
                // way. After opening, it shows a toast, stops auto scroll and notifies the engine
                // of the failure.
                ReadOrderTaskDispatcher.getInstance().chapFee(
                    currBookId, targetChapter,
                    Observer2 { observable2, isSuccess, data ->
                        AppState.hideProgressDialog()
                        var result = isSuccess
                        if (result) {
                            val newTargetChapter = chapterIndex + 1
                            val newPath = AppPaths.getSerializedEpubChapPathName(currBookId, newTargetChapter)
                            result = FileUtil.isExist(newPath)
                            if (result) {
                                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                                    fragment.onJNIEventBookOpenSuccess()
                                } else {
                                    setMDrmErrorInfo("onSerializedEpubJNITurnChap.chapFee")
                                    fragment.notifyDownLoadChapFinishDrmSync()
                                    fragment.refreshFeeHtml(newTargetChapter)
                                }
                            }
                        }
                        if (!result) {
                            if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                                if (!fragment.mCancelByUser) {
                                    var error = "on "
                                    error += "onSerializedEpubJNITurnChap -- taskFinish=" + isSuccess
                                    if (!isSuccess) {
                                        error += ", data=" + (data?.toString() ?: "null")
                                    }
                                    fragment.setOpenFail(9, null, "$error::")
                                }
                                fragment.finish()
                            } else {
                                AppState.showToast(fragment.resources.getString(R.string.chapter_accept_fail))
                                fragment.mCore.onStopAutoScroll()
                                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
                            }
                        }
                    },
                    progressDialogEnabled
                )
                // With progressDialogEnabled the flag goes to chapFee and no dialog is shown here.
                // Otherwise this method shows its own dialog, whose cancel only sets
                // mCancelByUser.
                if (progressDialogEnabled) {
                    return
                }
                fragment.showProgressDialog(
                    AppStrings.openingTip,
                    SerializedTurnChapListener(fragment), null
                )
            }
        }

    private fun resolveTips(presenter: BookBrowserPresenter) {
        presenter.removeTtsTipsView()
        presenter.addReturnToTTSProgressView()
        presenter.showOrHideReturnToTtsView(true)
    }

    /**
     * Continues after a successful login order. A serialized book opens, or, if already open,
     * re-requests the token for mDrmFailChapterId as expired. Other books get message 410, which
     * calls openBook.
     */
    private fun resumeDrm(fragment: BookBrowserFragment) {
        if (fragment.isSerializedEpub) {
            if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                fragment.onJNIEventBookOpenSuccess()
            } else {
                OpenBookSilentUploader.getInstance().clearErrorRecord()
                OpenBookSilentUploader.getInstance().addErrorRecord("chapFee,resumeDrm,bookId=" + fragment.getBookID() + ",chapter=" + mDrmFailChapterId)
                onJNIEventDRMTokenInner(fragment, fragment.getBookID(), mDrmFailChapterId, true)
            }
        } else {
            fragment.handler!!.sendEmptyMessage(410)
        }
    }


    /**
     * On a non-patch page whose sub-page index differs from mPageIndex, asks the idea manager for
     * each paragraph's idea count in the current one-based catalog chapter. Storing the index
     * first means the same sub-page is not queried twice in a row. Exceptions are printed and
     * dropped.
     */
    private fun setUpIdeaEvent(fragment: BookBrowserFragment, book: BaseBook) {
        try {
            if (!(fragment.mCore as UICore).isPatchPage(0) && mPageIndex != (fragment.mCore as UICore).chapSubPageIndexCur) {
                mPageIndex = (fragment.mCore as UICore).chapSubPageIndexCur
                val idList = book.currentPageParagraphIDs
                val noteList: MutableList<Int?> = ArrayList(idList.size)
                for (id in idList) {
                    noteList.add(
                        fragment.browserPresenter.mIdeaDataManager?.getParagraphIdeaNum(
                            (fragment.mCore as UICore).getCatalogChapterIndex(book.currChapIndex) + 1, id.toDouble(), null
                        )
                    )
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * Acts only when a serialized book has an order in progress at the dispatcher. It marks the
     * current book's fee, resets the order, shows an opening dialog and starts the front task with
     * an observer. On success a book not yet open opens; a DRM-closed fee (useProgressDialog)
     * re-requests the token for chapterIndex; otherwise the chapter is re-synced. On failure auto
     * scroll stops.
     */
    private fun tryStartSerializedEpubOrderTask(fragment: BookBrowserFragment, useProgressDialog: Boolean, chapterIndex: Int) {
        if (fragment.isSerializedEpub && ReadOrderTaskDispatcher.getInstance().isOrdering()) {
            setMIsCurrBookFee(true)
            ReadOrderTaskDispatcher.getInstance().resetOrder()
            AppState.showProgressDialog(
                fragment.activity, AppStrings.openingTip,
                ReadOrderTaskDispatcher.OnReadOrderDialogEventListener()
            )
            ReadOrderTaskManager.getInstance().startFrontTaskWithObserver(Observer2 { observable2, isSuccess, data ->
                AppState.hideProgressDialog()
                if (isSuccess) {
                    if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                        fragment.onJNIEventBookOpenSuccess()
                    } else if (useProgressDialog && fragment.mBook != null && fragment.mBook!!.bookItem != null) {
                        OpenBookSilentUploader.getInstance().clearErrorRecord()
                        OpenBookSilentUploader.getInstance().addErrorRecord(("chapFee,tryStartSerializedEpubOrderTask,bookId="
                                    + fragment.mBook!!.bookItem!!.mBookID) + ",chapter=" + chapterIndex
                        )
                        onJNIEventDRMTokenInner(
                            fragment, fragment.mBook!!.bookItem!!.mBookID.toInt(), chapterIndex, true
                        )
                    } else {
                        setMDrmErrorInfo("tryStartSerializedEpubOrderTask")
                        fragment.notifyDownLoadChapFinishDrmSync()
                        fragment.refreshFeeHtml(-1)
                    }
                } else {
                    fragment.mCore.onStopAutoScroll()
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
                }
            })
        }
    }

    /**
     * Starts caching once per chapter change, unless the activity refuses caching. Leaving the
     * chapter whose token succeeded clears mDrmOkChapId. Example: at index 4 with mDrmOkChapId 5
     * it is kept; at index 5 it becomes -1, since 5 != 6.
     */
    override fun actionChapCache(chapter: Int) {
        if(bookBrowserFragment.mBookActivity!=null&&!bookBrowserFragment.mBookActivity!!.isCanCacheChap(bookBrowserFragment)){
            return
        }
        if (mCurrentChapIndex != chapter) {
            if (mDrmOkChapId > -1 && mDrmOkChapId != chapter + 1) {
                mDrmOkChapId = -1
            }
            mCurrentChapIndex = chapter
            onJNIEventDownChapByCache(chapter)
        }
    }

    /**
     * Serialized form of applyChapList, with the same catalog order. For each
     * SerialEpubChapterItem it also calls addCatalogData with the level and the ';'-separated
     * files, word counts and sizes. It returns false for an uninitialized core, other book types
     * or an empty list, and sets mSerializedEpubChapListOk on success.
     */
    override fun applySerializedEpubChapList(): Boolean {
        if (!bookBrowserFragment.isCoreInited()) {
            return false
        }
        if (bookBrowserFragment.isSerializedEpub) {
            val list = bookBrowserFragment.mBook!!.getChapterList(false) ?: return false
            val size = list.size
            if (size <= 0) {
                return false
            }
            (bookBrowserFragment.mCore as UICore).clearCatalogList()
            (bookBrowserFragment.mCore as UICore).addCatalogStart(
                bookBrowserFragment.mBook!!.chapterVs,
                bookBrowserFragment.mBook!!.chapterPvs
            )
            for (i in 0 until size) {
                val chapterItem = list[i] as? SerialEpubChapterItem ?: continue
                (bookBrowserFragment.mCore as UICore).addCatalogItem(
                    chapterItem.mName, chapterItem.mWordCount,
                    chapterItem.getChapIndex(), chapterItem.getEditVersion(),
                    chapterItem.isDeleted()
                )
                // A null file list becomes "", which splits into one empty name. Example:
                // "a.html;b.html" gives [a.html, b.html], and mChapWords "120;340" becomes ints
                // through convertToArrayInt; empty word or size strings pass null.
                if (chapterItem.mChapFiles == null) {
                    chapterItem.mChapFiles = ""
                }
                (bookBrowserFragment.mCore as UICore).addCatalogData(
                    chapterItem.getChapIndex(),
                    chapterItem.mLevel,
                    chapterItem.mChapFiles.split(";").toTypedArray(),
                    if (TextUtils.isEmpty(chapterItem.mChapWords)) null else BookBrowserFragment.convertToArrayInt(
                        chapterItem.mChapWords.split(";").toTypedArray()
                    ),
                    if (TextUtils.isEmpty(chapterItem.mChapSizes)) null else BookBrowserFragment.convertToArrayInt(
                        chapterItem.mChapSizes.split(";").toTypedArray()
                    )
                )
            }
            (bookBrowserFragment.mCore as UICore).addCatalogOver()
            if (AppState.DEBUG) {
                Log.d(
                    bookBrowserFragment.TAG,
                    "注入章节列表 applySerializedEpubChapList :" + bookBrowserFragment.mBookId + "  " + size
                )
            }
            bookBrowserFragment.mSerializedEpubChapListOk = true
            return true
        }
        return false
    }

    fun getBookBrowserFragment(): BookBrowserFragment {
        return bookBrowserFragment
    }

    /**
     * Both getters return null when the presenter has no uiChapListManager, and
     * handleChapPackDownloadAfterFee passes that null on to the dispatcher.
     */
    fun getChapPackDownloadListener(fragment: BookBrowserFragment): ChapPackDownloadTask.ChapPackDownloadProgressListener? {
        return fragment.presenter.uiChapListManager?.chapPackDownloadListener
    }

    fun getChapPackDownloadObserver(fragment: BookBrowserFragment): Observer2? {
        return fragment.presenter.uiChapListManager?.chapPackDownloadObserver
    }

    override fun getMDrmErrorInfo(): String? {
        return mDrmErrorInfo
    }

    override fun getMIsCurrBookFee(): Boolean {
        return mIsCurrBookFee
    }

    fun getMPageIndex(): Int {
        return mPageIndex
    }

    fun setMPageIndex(pageIndex: Int) {
        mPageIndex = pageIndex
    }

    /**
     * Dispatches on msg.what and logs the message name first. Every code listed here returns true,
     * including those whose branches do nothing; 362 and 627 return true early as well.
     */
    override fun jniHandleMessage(msg: Message): Boolean {
        val fragment = bookBrowserFragment
        LogUtil.I("MSG", getBookBrowserFragment().toString() + " handle Message:" + MessageNames.getMsgName(msg.what))
        when (msg.what) {
            -119 -> {
                // On -119: hides the dialog and shows a toast. If a DRM-closed fee was pending, it
                // clears that flag and its chapter and finishes, unless a serialized book is
                // already open.
                AppState.hideProgressDialog()
                AppState.showToast(fragment.resources.getString(R.string.chapter_page_load_error))
                if (mIsDrmClosedFee) {
                    mIsDrmClosedFee = false
                    mDrmFailChapterId = -1
                    if (!fragment.isSerializedEpub || !fragment.mCallOnJNIEventBookOpenSuccess) {
                        fragment.finish()
                    }
                }
            }
            -114 -> {
                // On -114: msg.obj is the over status as an Int, and 1 marks the engine catalog as
                // completed.
                fragment.mBook!!.bookItem!!.mBookOverStatus = msg.obj as Int
                (fragment.mCore as UICore).setCatalogStatus(msg.obj as Int == 1)
            }
            111 -> onMsgOnlineChapDownFinish(fragment, msg)
            112 -> {
                // On 112, a download failure: only the chapter the user waits on (mDownChap) hides
                // the dialog and shows a toast. Other failures forward 118 to AppState. The engine
                // is told the chapter failed either way.
                if (AppPaths.getChapIDByChapPathName(msg.obj as String) == mDownChap) {
                    fragment.hideProgressDialog()
                    AppState.showToast(fragment.resources.getString(R.string.chapter_accept_fail))
                    mDownChap = -1
                } else {
                    AppState.sendEmptyMessage(118)
                }
                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
            }
            113 -> fragment.hideProgressDialog()
            114 -> {
                fragment.hideProgressDialog()
                AppState.showToast(AppState.getString(R.string.refresh_tip_error))
            }
            119 -> {
                fragment.hideProgressDialog()
                AppState.showToast(AppState.getString(R.string.pack_accept_fail))
            }
            123 -> AppState.showToast(
                FileUtil.getNameNoPostfix(msg.obj as String) + fragment.resources.getString(R.string.download_complete)
            )
            141 -> {
                // On 141: applies the EBK3 catalog, then calls setCatalogUpdated only when msg.obj
                // is the Boolean true.
                if (applyChapList(fragment)) {
                    val obj = msg.obj
                    if (obj is Boolean && obj) {
                        (fragment.mCore as UICore).setCatalogUpdated()
                    }
                }
            }
            250 -> {
                fragment.hideProgressDialog()
                AppState.showToast(fragment.resources.getString(R.string.chapter_accept_fail))
                mDownChap = -1
            }
            300 -> (fragment.mCore as UICore).onRefreshPage(true)
            309 -> {
                if (fragment.browserPresenter.mHighLighter != null && fragment.mBook != null) {
                    fragment.browserPresenter.mHighLighter!!.setBookMarks(fragment.mBook?.bookMarkList)
                }
            }
            // On 361: starts chapter arg2 of book arg1 with mode 1 and no dialog, where the
            // foreground paths pass 0.
            361 -> ChapDownloadManager.getInstance().startTask(msg.arg1, msg.arg2, 1)
            362 -> {
                // On 362: a foreground download of the chapter in msg.obj, the same as the
                // download branch of onJNIEventDownChapByScroll.
                if (AppConfig.getNetType() == -1) {
                    AppState.showToast(R.string.chapter_accept_fail)
                    return true
                }
                val currBookId = fragment.mBook!!.bookItem!!.mBookID.toInt()
                val chapterIndex = msg.obj as Int
                AppPaths.getChapPathName(currBookId, chapterIndex)
                mDownChap = chapterIndex
                ChapDownloadManager.getInstance().clearWaitingTasks(currBookId, 1)
                ChapDownloadManager.getInstance().cancelTask(AppPaths.getChapPathName(currBookId, chapterIndex))
                val progressKey = ChapDownloadManager.getInstance().startTask(currBookId, chapterIndex, 0)
                fragment.showProgressDialog(
                    AppState.getString(R.string.tip_book_chap_loading),
                    fragment.Listener_DownProgress(), progressKey
                )
            }
            // 405 and 406 are the closing path used by token and time-stamp failures. A serialized
            // book that is already open stays open.
            405, 406 -> {
                fragment.hideProgressDialog()
                if (!fragment.isSerializedEpub || !fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.finish()
                }
            }
            410 -> fragment.mBook!!.openBook()
            411 -> {
                // On 411: the patch item is reloaded only when lashAdTypeCur is -1.
                if ((fragment.mCore as UICore).lashAdTypeCur == -1) {
                    (fragment.mCore as UICore).reloadChapterPatchItem(false)
                }
            }
            413 -> onMsgBookOpenRequestTokenLogin(fragment)
            600 -> {
                // On 600: opens the fee screen for request 4096 only when the fragment is not
                // stopped and the book view is enabled. The view is disabled while the screen is
                // open, so a repeated 600 cancels the current download task instead of opening a
                // second screen.
                if (!fragment.isStoped()) {
                    if (fragment.mBookView!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityFee::class.java)
                        intent.putExtra("start_from", 1)
                        fragment.startActivityForResult(intent, 4096)
                        fragment.mBookView!!.isEnabled = false
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        FeeManager.getInstance().cancelCurrDownloadTask()
                    }
                } else {
                    FeeManager.getInstance().cancelCurrDownloadTask()
                }
                AppState.hideProgressDialog()
            }
            607 -> {
                val obj = msg.obj
                // On 607: an Int payload marks the fee only when it is this book's id. Any other
                // payload, including null, marks it unconditionally.
                if (obj is Int) {
                    if (obj == fragment.getBookID()) {
                        setMIsCurrBookFee(true)
                    }
                } else {
                    setMIsCurrBookFee(true)
                }
            }
            627 -> {
                // On 627: the re-order screen for request 4097 needs a re-order URL and network,
                // and then uses the same guard as 600.
                if (TextUtils.isEmpty(fragment.mReOrderUrl)) {
                    return true
                }
                if (AppConfig.getNetType() == -1) {
                    return true
                }
                if (!fragment.isStoped()) {
                    if (fragment.mBookView!!.isEnabled) {
                        val intent = Intent(fragment.activity, ActivityReFee::class.java)
                        intent.putExtra("url", fragment.mReOrderUrl)
                        fragment.startActivityForResult(intent, 4097)
                        fragment.mBookView!!.isEnabled = false
                        Util.overridePendingTransition(fragment.activity, R.anim.slide_in_bottom_500, 0)
                    } else {
                        FeeManager.getInstance().cancelCurrDownloadTask()
                    }
                } else {
                    FeeManager.getInstance().cancelCurrDownloadTask()
                }
                AppState.hideProgressDialog()
            }
            635 -> {
                AppState.hideProgressDialog()
                // On 635: if the current position lies before the saved mReadPosition and the book
                // has not reported open, this jumps to chapter 0, sets the open flag, and after
                // 500 ms goes to the saved position. Example: current in chapter 2 and saved in
                // chapter 9 make comparePosition negative, so the two-step jump runs.
                if (!StringUtil.isEmpty(fragment.mReadPosition)) {
                    if (core.comparePosition(fragment.mBook!!.currReadPostion, fragment.mReadPosition) < 0
                        && !fragment.mCallOnJNIEventBookOpenSuccess
                    ) {
                        AppState.getHandler().post {
                            if (fragment.mCore != null) {
                                (fragment.mCore as UICore).onGotoChap(0)
                            }
                            fragment.mCallOnJNIEventBookOpenSuccess = true
                            AppState.getHandler().postDelayed({
                                if (fragment.mCore != null && !StringUtil.isEmpty(fragment.mReadPosition)) {
                                    (fragment.mCore as UICore).onGotoPosition(fragment.mReadPosition)
                                }
                                fragment.mCallOnJNIEventBookOpenSuccess = true
                            }, 500L)
                        }
                    }
                }
            }
            1141 -> onMsgSerializedEpubChapParseFinish(fragment)
            2006 -> {
                if (fragment.isFinishing()) {
                    return true
                }
                // On 2006: rebuilds highlights by clearing the engine items, reloading the
                // highlight table, refreshing keyword highlights, cancelling an active selection
                // on an opened book and refreshing notes. It is skipped while finishing or before
                // the core is initialized.
                if (!fragment.isCoreInited()) {
                    return true
                }
                (fragment.mCore as UICore).clearHighlightItems()
                fragment.mBook!!.initHighlightTable()
                (fragment.mCore as UICore).refreshGraphKeywordHighLight()
                if (fragment.mControl != null && (fragment.mCore as UICore).isBookOpened) {
                    fragment.browserPresenter.cancelHighlight(true, false)
                }
                fragment.browserPresenter.mIdeaDataManager?.refreshNote()
            }
            2000 -> fragment.browserPresenter.createHighlight(null)
            2003 -> {
            }
            2001 -> {
                // On 2001: a line selection creates a highlight in the stored HighlightColor or
                // the built-in default, and errors are logged. The selection is cancelled in every
                // case.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal) {
                    val color = SocketPreferences.getInstance().getInt("HighlightColor", -36352)
                    try {
                        fragment.mBook!!.createBookHighlight(null, color)
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
                fragment.browserPresenter.cancelHighlight(true, true)
            }
            7009 -> onJNIEventHighLightVisibility(fragment, msg.arg1 == 1)
            1694005 -> fragment.finish()
            8000, 8001 -> {
            }
            90070 -> {
                // On 90070: stops auto scroll, then turns the page when the book's current chapter
                // differs from arg1.
                onJNIEventStopAutoScroll(fragment)
                if (fragment.mBook!!.currChapIndex != msg.arg1) {
                    (fragment.mCore as UICore).onNextPage(0, 0)
                }
            }
            90071 -> onMsgFeeDataSucc(fragment, msg)
            90072 -> onMsgFeeDataError(fragment, msg)
            91073 -> {
                try {
                    // On 91073: refreshes the fee page for chapter arg2, except for fine books.
                    // Exceptions are dropped.
                    if (fragment.mBook != null && !fragment.mBook!!.isFineBook) {
                        fragment.refreshFeeHtml(msg.arg2)
                    }
                } catch (e: Exception) {
                }
            }
            91074 -> fragment.backToRead()
            200301 -> {
                if (fragment.isCoreInited()) {
                    (fragment.mCore as UICore).onNextPage(0, 0)
                }
            }
            200302 -> {
                if (fragment.isCoreInited()) {
                    (fragment.mCore as UICore).onPrevPage(0, 0)
                }
            }
            920001 -> {
                AppState.hideProgressDialog()
                // On 920001, when a pack order is done: success is notified only outside a pack
                // order and when arg1 is 1. The fee page is then refreshed and the pack-order flag
                // cleared, in that order.
                if (!fragment.mOnSerializedEpubPackOrder && msg.arg1 == 1) {
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(true)
                }
                fragment.refreshFeeHtml(-1)
                fragment.mOnSerializedEpubPackOrder = false
            }
            920002 -> {
                // On 920002: the fragment closes only when the open already failed for lack of a
                // chapter list.
                if (fragment.mOpenBookFailByChapList) {
                    AppState.showToast(AppState.getString(R.string.refresh_tip_error))
                    fragment.finish()
                }
            }
            920003 -> {
                // On 920003: shows the fee dialog unless a pack order is running, and finishes a
                // book that has not opened.
                if (!fragment.mOnSerializedEpubPackOrder) {
                    AppState.showProgressDialog(
                        AppStrings.chapFeeTip,
                        ReadOrderTaskDispatcher.OnReadOrderDialogEventListener()
                    )
                }
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.finish()
                }
            }
            920004 -> {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.finish()
                }
            }
            920005 -> {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    // On 920005: the failure text is cut to 3000 characters before setOpenFail
                    // with code 9, so 5000 characters keep the first 3000. An open book only stops
                    // auto scroll and notifies failure.
                    var data = msg.obj?.toString() ?: ""
                    if (data.length > 3000) {
                        data = data.substring(0, 3000)
                    }
                    fragment.setOpenFail(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::$data")
                    fragment.finish()
                } else {
                    fragment.mCore.onStopAutoScroll()
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
                }
            }
            920017 -> fragment.alertDeleteBook()
            920039 -> {
                // On 920039: arg1 is a one-based chapter, so 3 goes to engine chapter 2, and 0 or
                // less is ignored.
                if (msg.arg1 > 0 && fragment.isCoreInited()) {
                    (fragment.mCore as UICore).onGotoChap(msg.arg1 - 1)
                }
            }
            920041 -> {
                if (fragment.browserPresenter != null) {
                    fragment.browserPresenter!!.closeNotFullScreen()
                }
            }
            else -> {
                // Engine events are handled here but never reported as consumed
                handleExtraMessage(fragment, msg)
                return false
            }
        }
        return true
    }

    /**
     * Handles the JNI event codes the first switch does not list. Codes missing here as well are
     * ignored, and jniHandleMessage still returns false for all of them.
     */
    private fun handleExtraMessage(fragment: BookBrowserFragment, msg: Message) {
        when (msg.what) {
            90022 -> onJNIEventStopAutoScroll(fragment)
            90062 -> {
                val strs = msg.obj as JNIMessageStrs
                fragment.mResShareMaps[strs.str1] = strs.str2
            }
            90100 -> {
                fragment.browserPresenter.showOrHideReturnToTtsView(mIsDragging)
                BookOpener.clearJumpPosition()
                BookOpener.clearReadMoreJumpPosition()
            }
            90001 -> fragment.onJNIEventSurfaceReady()
            90002 -> onJNIEventBookOpenStart()
            90003 -> onJNIEventBookOpenFail(false)
            90004 -> try {
                fragment.onJNIEventBookOpenSuccess()
            } catch (e: Throwable) {
                LogUtil.e(e)
            }
            90005 -> onJNIEventBookOpenFail(true)
            90006 -> onJNIEventNavigationFirstPage(fragment)
            90007, 90008 -> onJNIEventNavigationLastPage(fragment)
            // On 90009: once more than two opens by position have failed before the book opened,
            // the open fails with code 9. Otherwise the chapter is fetched by turn with scroll
            // false, so a serialized book gets this presenter's own progress dialog.
            90009 -> if (!fragment.mCallOnJNIEventBookOpenSuccess && fragment.mOpenPositionFailForChapCount > 2) {
                fragment.setOpenFail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::")
                fragment.finish()
            } else {
                onJNIEventDownChapByTurn(fragment, msg.arg1, msg.arg2, false)
            }
            90010 -> onJNIEventDownChapByScroll(
                fragment,
                msg.arg1,
                msg.arg2
            )
            90012, 90013 -> onJNIEventShowMenu(fragment)
            90016 -> {
                if (!fragment.isSerializedEpub) {
                    onJNIEventLoadChaplist(fragment, msg.arg1)
                }
            }
            90017 -> onJNIEventAutoScrollStart(fragment)
            90018 -> onJNIEventAutoScrollStop(fragment)
            // The engine's pull of the page: a step (arg1) with the total so far (arg2), then its
            // release or its cancel.
            90019 -> fragment.browserPresenter.onBookViewScrollV(msg.what, msg.arg1, msg.arg2.toFloat())
            90020 -> fragment.browserPresenter.onBookViewAnimation(msg.arg1)
            90021 -> fragment.browserPresenter.onBookViewGoBack()
            90028 -> fragment.browserPresenter.onJNIEventAudio(msg.obj as JNIMessageStrs)
            90029 -> fragment.browserPresenter.onJNIEventVideo(msg.obj as JNIMessageStrs, mActionRect)
            90030 -> fragment.browserPresenter.onJNIEventImage(msg.obj as JNIMessageStrs, mActionRect, false)
            90031 -> fragment.browserPresenter.onJNIEventImage(msg.obj as JNIMessageStrs, mActionRect, true)
            90034 -> onJNIEventDividePageChange(
                fragment,
                msg.arg1
            )
            90035 -> {
                onJNIEventDividePageEnd(fragment)
            }
            // On 90036: left and top come from arg1 and arg2, right and bottom from JNIMessageInts
            // x and y. The video and image handlers above use whatever rect was stored last.
            90036 -> onJNIEventActionRect(
                msg.arg1,
                msg.arg2,
                (msg.obj as JNIMessageInts).x,
                (msg.obj as JNIMessageInts).y
            )
            90037 -> {
                try {
                    fragment.browserPresenter.stopVideo()
                    val book = fragment.mBook
                    if (book != null) {
                        setUpIdeaEvent(fragment, book)
                        // reachEnd is arg1 == 1. The idea queries in setUpIdeaEvent run before the
                        // navigation handling.
                        onJNIEventNavigationSuccess(
                            fragment,
                            msg.arg1 == 1
                        )
                    }
                } catch (e: Throwable) {
                    LogUtil.e(e)
                }
            }
            90038 -> onJNIEventHighLightNotSupport()
            90039 -> {
            }
            // On 90056: serialized chapter ids are arg2 + 1, so 4 becomes 5. The silent error
            // record is reset before the token request.
            90056 -> {
                OpenBookSilentUploader.getInstance().clearErrorRecord()
                // -9527: no chapter for non-serialized books
                OpenBookSilentUploader
                    .getInstance()
                    .addErrorRecord(
                        "chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter="
                                +
                                if (fragment.isSerializedEpub)
                                    msg.arg2 + 1
                                else -9527
                    )
                onJNIEventDownDRMToken(
                    fragment,
                    msg.arg1,
                    if (fragment.isSerializedEpub) msg.arg2 + 1 else -9527
                )
            }
            // On 90057: the fragment's dialog is hidden before the time-stamp request, which may
            // open its own failure path.
            90057 -> {
                fragment.hideProgressDialog()
                onJNIEventDownDRMTimeStamp(fragment)
            }
            90058 -> {
                OpenBookSilentUploader.getInstance().clearErrorRecord()
                OpenBookSilentUploader
                    .getInstance()
                    .addErrorRecord(
                        "chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter="
                                +
                                if (fragment.isSerializedEpub) msg.arg2 + 1 else -9527
                    )
                // On 90058: the same as 90056 but requests the token as expired.
                onJNIEventDRMTokenExpire(
                    fragment,
                    msg.arg1,
                    if (fragment.isSerializedEpub) msg.arg2 + 1 else -9527
                )
            }
            90059 -> {
                val activity = fragment.activity
                if (activity != null && activity is Activity_BookBrowser_TXT) {
                    activity.hideAdFloatView()
                }
            }
            90060 -> {
            }
            90065 -> onJNIEventShowChapAdvertise(fragment, msg.obj as JNIMessageStrs)
            90066 -> {
                val mgr = ReadSettingsManager.getInstance()
                mgr.load()
                val readConfig: Config_Read = mgr.readConfig
                val renderConfig = readConfig.buildRenderConfig()
                // The idea bar is centered at the bottom. Example: width 1080 and an idea bar 200
                // px wide give left (1080 - 200) / 2 = 440 and right 640. With height 1920 and an
                // info bar 60 px high, top is 1860. Display size is used when mWidth or mHeight is
                // not positive.
                val left =
                    (((if (fragment.mWidth <= 0) DeviceInforPlugin.DisplayWidth(fragment.activity) else fragment.mWidth) - AppState.getResources()
                        .getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2).toFloat()
                val right = AppState.getResources()
                    .getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left
                val height = (if (fragment.mHeight <= 0) {
                    DeviceInforPlugin.DisplayHeight(fragment.activity)
                } else fragment.mHeight).toFloat()
                val top = height - renderConfig.getInfoBarHeight()
                val actionRect = Rect(left.toInt(), top.toInt(), right.toInt(), height.toInt())

                fragment.browserPresenter.showIdeaListView(
                    actionRect,
                    false,
                    (fragment.mCore as UICore).chapIndexCur + 1,
                    0,
                    0
                )
            }
            90067 -> onJNIEventDownPublicRes(fragment, msg)
            90102, 90103, 90104 -> {
            }
        }
    }

    /**
     * Only request 4096, the fee screen, is handled. OK continues ordering and pack downloads.
     * CANCELED stops auto scroll, may re-send 627, and closes a book that is not yet open. Both
     * results end by clearing the DRM-closed-fee state and setting mIsReOrder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment = bookBrowserFragment
        if (requestCode == 4096) {
            fragment.hideProgressDialog()
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                    handleChapPackDownloadAfterFee(fragment)
                }
                if (mIsDrmClosedFee && !fragment.isSerializedEpub) {
                    PluginBridge.drmFeeSucceeded = true
                }
                // The arguments read mIsDrmClosedFee and mDrmFailChapterId before the reset at the
                // end of this block, so this call has to stay before that reset.
                tryStartSerializedEpubOrderTask(fragment, mIsDrmClosedFee, mDrmFailChapterId)
                if (fragment.presenter.uiChapListManager != null) {
                    ReadOrderTaskDispatcher.getInstance().attachDownloadPurchasedChapTask(
                        fragment.bookId, getChapPackDownloadListener(
                            fragment
                        )
                    )
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                fragment.mCore.onStopAutoScroll()
                // A cancel during a callback re-order sends 627 once and then clears mIsCallBack.
                if (fragment.mIsCallBack && fragment.mIsReOrder) {
                    fragment.handler!!.sendEmptyMessage(627)
                    fragment.mIsCallBack = false
                }

                if (fragment.mControl.isShowing(900000004)) {
                    fragment.mControl.dissmiss(900000004)
                }
                // A cancelled DRM fee closes the book, unless it is serialized and already open.
                // The early return skips the trailing reset and the setting of mIsReOrder.
                if (mIsDrmClosedFee) {
                    mIsDrmClosedFee = false
                    mDrmFailChapterId = -1
                    if (!fragment.isSerializedEpub || !fragment.mCallOnJNIEventBookOpenSuccess) {
                        fragment.finish()
                    }
                    return
                }
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    BookOpener.clearJumpPosition()
                    BookOpener.clearReadMoreJumpPosition()
                    fragment.finish()
                }
            }
            mIsDrmClosedFee = false
            mDrmFailChapterId = -1
            fragment.mIsReOrder = true
        }
    }

    override fun onBookClose() {
        setMIsCurrBookFee(false)
    }

    /**
     * Marks the fee when the dispatcher's last successful fee was for this book, then clears that
     * record so it applies only once. It sets both one-based chapter fields and starts caching
     * around the current chapter.
     */
    override fun onBookOpen() {
        if (bookBrowserFragment.getCurBookId() == ReadOrderTaskDispatcher.getInstance().currFeeSuccessBookId
        ) {
            setMIsCurrBookFee(true)
            ReadOrderTaskDispatcher.getInstance().setCurrFeeSuccess("")
        }
        bookBrowserFragment.mchapIndexCur = bookBrowserFragment.mBook!!.currChapIndex + 1
        bookBrowserFragment.mleaveChapIndex = bookBrowserFragment.mBook!!.currChapIndex + 1
        onJNIEventDownChapByCache(bookBrowserFragment.mBook!!.currChapIndex)
    }

    /**
     * 90005 passes true and gets open-fail code 4; 90003 passes false and gets code 1. Both finish
     * the fragment.
     */
    fun onJNIEventBookOpenFail(bookType: Boolean) {
        val fragment = bookBrowserFragment
        fragment.setOpenFail(if (bookType) 4 else 1)
        fragment.finish()
    }

    fun onJNIEventBookOpenStart() {
        val mBookActivity = bookBrowserFragment.mBookActivity
        mBookActivity?.onBookOpenStart()
    }

    /**
     * Delegates caching around chapterIndex to the book, with the same activity guard as
     * actionChapCache. A null book does nothing.
     */
    override fun onJNIEventDownChapByCache(chapterIndex: Int) {
        val fragment = bookBrowserFragment

        if(fragment.mBookActivity!=null&&!fragment.mBookActivity!!.isCanCacheChap(fragment)){
            return
        }
        getBookBrowserFragment().mBook?.downLoadChapByCache(chapterIndex)
    }


    /**
     * At the last page, moves on to the next book after a quick-click guard. ZY EPUB trials and
     * fee pages stay put, and video and audio are stopped first. isTtsPlaying holds the negation
     * of isCurrentBookTTSPlaying.
     */
    fun onJNIEventNavigationLastPage(fragment: BookBrowserFragment) {
        if (Util.inQuickClick()) {
            return
        }
        fragment.mIsFinishByChapterTail = true
        val isTtsPlaying = !TtsManager.isCurrentBookTTSPlaying(fragment.bookPath)
        if (fragment.mBook!!.isZYEpubTrail) {
            return
        }
        fragment.browserPresenter.stopVideo()
        fragment.browserPresenter.stopAudio()
        if ((fragment.mCore as UICore).isHtmlFeePageCur) {
            return
        }
        val time = System.currentTimeMillis()
        var overTime = 0
        // overTime is 1 when the last over-scroll was between 1 and 999 ms ago. Example: 400 ms
        // ago gives overTime 1, and mLastOverScrollTime is left as it was. The timestamp is
        // refreshed only when not auto scrolling, isTtsPlaying is true, overTime is 0 and TWS is
        // idle.
        if (1000 > time - BookBrowserFragment.mLastOverScrollTime && time - BookBrowserFragment.mLastOverScrollTime >= 1) {
            overTime = 1
        }
        if (!fragment.mCore.isAutoScrolling && isTtsPlaying && overTime == 0 && TwsPlaybackController
                .isIdle()
        ) {
            BookBrowserFragment.mLastOverScrollTime = System.currentTimeMillis()
        }
        fragment.mBookActivity!!.onNextBook(fragment.getBookID())
    }

    /**
     * Cancelling the opening dialog marks the open as cancelled by the user, so failure paths skip
     * setOpenFail. It closes the fragment only while the book has not opened.
     */
    private inner class ProgressDialogListener(val fragment: BookBrowserFragment) : AppState.DialogCancelListener {
        override fun onCancel(data: Any?) {
            fragment.mCancelByUser = true
            if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                fragment.finish()
            }
        }
    }

    /**
     * Shows a VIP toast deferred by onMsgFeeDataSucc. When the current chapter's cached order is
     * paid or invalid and the page holds a chapter patch, exposure tracking is re-sent; the
     * isHasExpose check inside still limits it to once per fee key.
     */
    override fun onResume() {
        val fragment = bookBrowserFragment
        if (BookJniViewPresenter.isNeedShowToast) {
            BookJniViewPresenter.isNeedShowToast = false
            if (mToastText != null) {
                VIPToast.showToast(mToastText)
                mToastText = null
            }
        }
        val order =
            BookBrowserPresenter.mCacheReadOrders[fragment.bookId + (fragment.mBook!!.chapterCatalogIndex + 2)]
        if (order != null && (!order.isFree || order.isInvalidBook)) {
            if ((fragment.mCore as UICore).isContainChapterPatchCur) {
                val strs = JNIMessageStrs()
                strs.str1 = fragment.bookId + (fragment.mBook!!.chapterCatalogIndex + 2)
                onJNIEventShowChapAdvertise(fragment, strs)
            }
        }
    }

    /**
     * Resets mDrmOkChapId, so a recreated view does not treat an earlier chapter token as already
     * used.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        mDrmOkChapId = -1

    }

    /**
     * Result of a DrmTokenTask. Failure for the chapter in mDrmFailChapterId marks the open as
     * cancelled and hides the dialog; every failure notifies the engine. Success records the
     * chapter id and mDrmEpubOk, which onJNIEventDRMTokenInner checks on the next request.
     */
    private inner class DrmTokenInnerTaskListener(
        private val fragment: BookBrowserFragment,
        private val chapterId: Int,
        private val bookId: Int
    ) : Observer2 {
        override fun update(observable2: Observable2?, isSuccess: Boolean, data: Any?) {
            if (!isSuccess) {
                if (chapterId == mDrmFailChapterId) {
                    fragment.mCancelByUser = true
                    fragment.hideProgressDialog()
                }
                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
            } else {
                mDrmOkChapId = chapterId
                mDrmEpubOk = true

                (fragment.mCore as UICore).notifyDownLoadChapFinish(true)
            }
        }
    }

    /**
     * Success counts only when the task succeeded and the file at pathName exists.
     */
    private inner class DownPublicResListener(
        private val fragment: BookBrowserFragment,
        private val pathName: String,
        private val bookId: Int
    ) : Observer2 {
        override fun update(observable2: Observable2?, isSuccess: Boolean, data: Any?) {
            (fragment.mCore as UICore).notifyDownLoadChapFinish(isSuccess && FileUtil.isExist(pathName))
        }
    }

    /**
     * Only marks the user cancel; the chapFee observer in onSerializedEpubJNITurnChap reads it to
     * skip setOpenFail.
     */
    private inner class SerializedTurnChapListener(private val fragment: BookBrowserFragment) :
        AppState.DialogCancelListener {
        override fun onCancel(data: Any?) {
            fragment.mCancelByUser = true
        }
    }

    fun setMIsCurrBookFee(isCurrBookFee: Boolean) {
        mIsCurrBookFee = isCurrBookFee
    }

    /**
     * Any IBookViewBase that is not an IBookEngineView makes the cast throw ClassCastException.
     */
    override fun setView(view : IBookViewBase) {
        this.curtView = view as IBookEngineView
    }

    /**
     * Turns the page by tapping 100 px in from the view's bottom-right corner; a 1080 by 1920 view
     * gives (980, 1820). When the view is missing or has a zero size, the tap goes to (100, 100).
     */
    override fun transferClickToNextPage() {
        val fragment = bookBrowserFragment
        if (fragment.mBookView != null && fragment.mBookView!!.width != 0 && fragment.mBookView!!.height != 0) {
            (fragment.mCore as UICore).onNextPage(
                fragment.mBookView!!.width - 100,
                fragment.mBookView!!.height - 100
            )
        } else {
            (fragment.mCore as UICore).onNextPage(100, 100)
        }
    }

    override fun setMDrmErrorInfo(info: String?) {
        mDrmErrorInfo = info
    }

}
