/*
 * Acts as the tool-side presenter for a book browser fragment and keeps almost no state of its
 * own: it reads the book, core and handler from that fragment and writes mBookId and
 * mIsFromDelivery back to it. The two dialog methods send the user to the dictionary plugin page.
 * The share and report methods send highlighted text out, one through a chooser intent and the
 * other through an HTTP request. onBookOpen runs the opening sequence: the serialized-epub chapter
 * list, idea cache ranges, cover download, circle count and starting position. setView must be
 * called before onBookOpen, because onBookOpen uses curtView, which is lateinit and throws if it
 * has not been assigned.
 */
package com.torbedor.ReadComponent.ReadModule.Tools

import android.content.Intent
import android.text.TextUtils
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.Ebk3Book
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.SerializedEpubBook
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.JNI.runtime.ReaderController
import com.torbedor.iReader.Entrance.ActivityNavigator
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.account.AccountManager
import com.torbedor.iReader.app.AppPaths
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.UrlBuilder
import com.torbedor.iReader.cache.BitmapCache
import com.torbedor.iReader.common.R
import com.torbedor.iReader.fileDownload.DownloadPaths
import com.torbedor.iReader.fileDownload.FileDownloadManager
import com.torbedor.iReader.idea.IdeaCacheManager
import com.torbedor.iReader.idea.IdeaListLoader
import com.torbedor.iReader.tools.FileUtil
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener
import com.torbedor.net.HttpChannel
import com.torbedor.utils.dao.BookItem
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONObject

/**
 * The fragment given here is the single source of book, core and id; the override properties at
 * the end just forward to it.
 */
class BookToolPresenter(val bookBrowserFragment: BookBrowserFragment) : IBookToolPresenter,
    IBookFragment {
    /**
     * Assigned only by setView and read in onBookOpen.
     */
    lateinit var curtView: IBookToolView
    /**
     * Starts as true; nothing in this class changes it.
     */
    override var isShareDigest: Boolean = true

    override fun alertDictInstall() {
        val path: String = DownloadPaths.getDownloadFullPath("plugin_dict2")
        // A download task registered under the path for "plugin_dict2" counts as existing: let
        // maps any non-null task to true, and a null lookup falls back to false.
        var hasDictTask = FileDownloadManager.getInstance().getTask(path)?.let { true } ?: false

        // With no task, the user is asked first and only button event 11 opens the plugin page;
        // with a task, the page opens at once and no dialog is shown.
        if (!hasDictTask) {
            val title = bookBrowserFragment.getString(R.string.dict_dlg_restmind_title)
            val msg = bookBrowserFragment.getString(R.string.dict_dlg_notinstall_message)
            AppState.showDialog_custom(
                title,
                msg,
                R.array.alert_btn_tip_install_dict,
                DialogEventListener { event, msg ->
                    // 11：点击安装按钮
                    when (event) {
                        // Event 1 is a no-op, and any other event falls through with no action.
                        1 -> {}
                        11 -> {
                            ActivityNavigator.startPluginDICT(bookBrowserFragment.activity)
                        }
                    }
                }, true, null
            )
            // Without this return, the direct navigation below would also fire right after the
            // dialog is shown.
            return
        }

        ActivityNavigator.startPluginDICT(bookBrowserFragment.activity)
    }

    /**
     * Same dialog shape as the install prompt, but always shown without a task check, and it uses
     * the TTS update button array.
     */
    override fun alertDictUpdate() {
        val title = bookBrowserFragment.getString(R.string.ask_tital)
        val msg = bookBrowserFragment.getString(R.string.dict_dlg_has_update_message)
        AppState.showDialog_custom(
            title,
            msg,
            R.array.alert_btn_tip_update_tts,
            DialogEventListener { event, msg ->
                // 11：点击更新按钮
                when (event) {
                    1 -> {}
                    11 -> {
                        ActivityNavigator.startPluginDICT(bookBrowserFragment.activity)
                    }
                }
            }, true, null
        )
    }

    /**
     * Shares the tapped mark's summary, or the selection when light is null, with the book's name
     * as plain text through the system chooser.
     */
    override fun highlightShare(light: BookHighLight?) {
        val bookName = bookBrowserFragment.mBook?.bookItem?.mName
        val text = light?.summary ?: (bookBrowserFragment.mCore as UICore).getHighlightContent(-1, 0)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The body is the text, a newline, then the book name placed into the book_brackets
        // string; the subject below repeats the same name.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + bookBrowserFragment.getString(R.string.book_brackets, bookName))
        intent.putExtra(Intent.EXTRA_SUBJECT, bookName)
        bookBrowserFragment.startActivity(Intent.createChooser(intent, AppState.getString(R.string.choose_title)))
    }

    /**
     * 上报划线内容纠错信息。
     */
    private fun highlightReportError(type: String, message: String, context: String) {
        // The book is force-unwrapped here and below, so this must only run while a book is open.
        var bookName: String = bookBrowserFragment.mBook!!.bookItem.mName

        //最终报错信息：
        //time=xxxxxxxxxxxxx&user=xxxx&book=&bookid=&chap=&type=&message=&context=
        val buf = StringBuffer()
        buf.append("time=" + System.currentTimeMillis())
        buf.append("&user=" + AccountManager.getInstance().getUserName())
        buf.append("&book=$bookName")
        buf.append("&bookid=" + bookBrowserFragment.mBook!!.bookItem.mBookID)
        buf.append("&chap=" + bookBrowserFragment.curChapterItemId)
        buf.append("&type=$type")
        buf.append("&message=$message")
        buf.append("&context=$context")
        val find_error_httpchannel = HttpChannel()
        // 0：请求失败；5：收到返回数据
        find_error_httpchannel.setOnHttpEventListener { _, event, data ->
            when (event) {
                0 -> AppState.showToast(R.string.feedback_false)
                5 -> {
                    val ret = data as String
                    var res = false
                    // Success is any case-insensitive occurrence of "ok" in the response, so both
                    // "OK" and "{\"status\":\"ok\"}" show the success toast; anything else shows
                    // the failure toast.
                    if (ret.lowercase(Locale.getDefault()).indexOf("ok") >= 0) {
                        res = true
                    }
                    if (res) AppState.showToast(R.string.report_mistake_ok) else AppState.showToast(R.string.feedback_false)
                }
                else -> {}
            }
        }
        try {
            // The report URL gets the common parameters appended, and the assembled key=value
            // string is sent as its UTF-8 bytes.
            find_error_httpchannel.getUrlString(
                UrlBuilder.appendURLParam(UrlBuilder.URL_REPORT_ERROR),
                buf.toString().toByteArray(charset("UTF-8"))
            )
        } catch (e: UnsupportedEncodingException) {
            // Only the encoding failure is caught, and it is only logged; the highlight is still
            // cancelled below.
            LogUtil.E("ireader2", "findErrHttpChannel getBytes error")
        }
        // Runs as soon as the request is issued, without waiting for the listener, so the
        // selection is cleared whatever the server later answers.
        bookBrowserFragment.browserPresenter.cancelHighlight(true, true)

    }

    override fun loadCircleRecentCount(absBook: BaseBook) {
        // The throttle is per book because the key appends mBookID; the default of 0 means a book
        // never fetched always passes the check.
        val lastTime = SocketPreferences.getInstance()
            .getLong(
                "circle_update_time" + absBook.bookItem.mBookID,
                0
            )
        val curTime = System.currentTimeMillis()
        // 每 12 小时最多请求一次
        if (curTime - lastTime > 12 * 60 * 60 * 1000) {
            val url: String = UrlBuilder.CIRCLE_RECENT_INFO + "&bid=" + absBook.bookItem.mBookID
            val channel = HttpChannel()
            // 5：收到返回数据
            channel.setOnHttpEventListener { _, what, obj ->
                when (what) {
                    5 -> if (obj != null) {
                        // The timestamp is saved as soon as a non-null response arrives, before
                        // parsing, so a failed request leaves the next call free to retry, while
                        // an unparsable body still starts the 12-hour wait.
                        SocketPreferences.getInstance()
                            .setLong(
                                "circle_update_time" + absBook.bookItem.mBookID,
                                curTime
                            )
                        val strInfo = obj as String?
                        try {
                            // Any parse failure lands in the empty catch below, leaving the
                            // previously stored count and text unchanged.
                            val objOuter = JSONObject(strInfo)
                            // optInt gives 0 when recentCount is missing, so the stored count is
                            // reset to 0 in that case.
                            val count = objOuter.optInt("recentCount")
                            SocketPreferences.getInstance()
                                .setInt(
                                    "circle_recent_count" + absBook.bookItem.mBookID,
                                    count
                                )
                            // Only an Ebk3Book touches the chapter-end text, and its key carries
                            // no book id, so it holds whatever the latest fetched Ebk3Book
                            // returned.
                            if (absBook is Ebk3Book) {
                                val array = objOuter.optJSONArray("chapterDiscussion")
                                if (array != null && array.length() > 0) {
                                    // Only the first chapterDiscussion entry is read; a missing or
                                    // empty array stores null, and a first element that is not an
                                    // object throws and is swallowed by the catch.
                                    val chapterDiscussionJson: JSONObject? = array.get(0) as JSONObject?
                                    if (chapterDiscussionJson != null) {
                                        val replyContent: String = chapterDiscussionJson.optString("text")
                                        SocketPreferences.getInstance().setString(
                                            "circle_read_chap_end_text",
                                            replyContent
                                        )
                                    } else {
                                        SocketPreferences.getInstance()
                                            .setString(
                                                "circle_read_chap_end_text",
                                                null
                                            )
                                    }
                                } else {
                                    SocketPreferences.getInstance()
                                        .setString(
                                            "circle_read_chap_end_text",
                                            null
                                        )
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    else -> {}
                }
            }
            // Fire-and-forget: all results are handled asynchronously in the listener above.
            channel.getUrlString(UrlBuilder.appendURLParam(url))
        }
    }

    override fun setView(view: IBookViewBase) {
        // Throws ClassCastException if the view does not implement IBookToolView.
        curtView = view as IBookToolView
    }

    override fun onBookOpen() {
        super.onBookOpen()
        //连载 epub：异步应用章节列表
        if (bookBrowserFragment.isSerializedEpub) {
            // Applies only to serialized epubs that are not fine books; the work is posted so it
            // runs later on the fragment's handler.
            if (!bookBrowserFragment.mBook!!.isFineBook && bookBrowserFragment.getHandler() != null) {
                bookBrowserFragment.getHandler().post obj@{
                    // The fragment may have been detached before the posted block runs, in which
                    // case nothing is applied.
                    if (bookBrowserFragment.activity == null) {
                        return@obj
                    }
                    // When the chapter list is applied, both the core's catalog status and
                    // bookItem.mBookOverStatus follow isCompleted, stored as 1 for completed and 0
                    // otherwise.
                    if (bookBrowserFragment.getPresenter().applySerializedEpubChapList()) {
                        val core: UICore = bookBrowserFragment.mCore as UICore
                        core.setCatalogStatus((bookBrowserFragment.mBook as SerializedEpubBook?)!!.isCompleted)
                        if (bookBrowserFragment.mBook!!.bookItem != null) {
                            bookBrowserFragment.mBook!!.bookItem.mBookOverStatus =
                                if ((bookBrowserFragment.mBook as SerializedEpubBook?)!!.isCompleted) 1 else 0
                        }
                    }
                }
            }
        }

        //想法缓存与预加载范围
        if (bookBrowserFragment.isSerializedEpub && !bookBrowserFragment.mBook!!.isFineBook) {
            // These are static fields, so they affect whichever book opens next: 8 before, 8 after
            // and a scan of 20 for non-fine serialized epubs, and 1, 1 and 4 for every other book.
            IdeaCacheManager.RANGE_BEFORE = 8
            IdeaCacheManager.RANGE_AFTER = 8
            IdeaListLoader.preloadBefore = 8
            IdeaListLoader.preloadAfter = 8
            IdeaListLoader.scanRange = 20
        } else {
            IdeaCacheManager.RANGE_BEFORE = 1
            IdeaCacheManager.RANGE_AFTER = 1
            IdeaListLoader.preloadBefore = 1
            IdeaListLoader.preloadAfter = 1
            IdeaListLoader.scanRange = 4
        }

        val bookInfo: BookItem? = bookBrowserFragment.mBook!!.bookItem
        // mBookId becomes "0" when there is no bookItem, otherwise the id as text, e.g. 12345
        // becomes "12345".
        bookBrowserFragment.mBookId = if (bookInfo == null) "0" else "${bookInfo.mBookID}"

        //封面不存在时下载封面
        if (bookInfo != null && bookInfo.mBookID.toInt() != 0) {
            if (!FileUtil.isExist(bookInfo.mCoverPath)) {
                // The id is appended directly to URL_COVER_DOWNLOAD, and the bitmap is fetched
                // into the cover path derived from the book's file.
                val url: String = UrlBuilder.appendURLParam(UrlBuilder.URL_COVER_DOWNLOAD + bookBrowserFragment.mBookId)
                val strCover: String = AppPaths.getCoverPathName(bookInfo.mFile)
                BitmapCache.getInstance().get(url, strCover, null)
            }
        }

        // Relies on curtView already being set by setView.
        curtView.initTransferPictureManager()

        //圈子最近动态数量
        bookBrowserFragment.mBook?.let { bookBrowserFragment.browserPresenter.loadCircleRecentCount(it) }

        // Start position priority is an explicit chapter jump, then a saved read position string,
        // then the TTS cases. mGotoChapter is one-based, so 3 becomes chapter index 2 at offset 0.
        if (bookBrowserFragment.mGotoChapter != 0) {
            (bookBrowserFragment.mCore as UICore).onGotoPosition(
                core.createPosition(
                    bookBrowserFragment.mGotoChapter - 1,
                    0,
                    false
                )
            )
        } else if (!TextUtils.isEmpty(bookBrowserFragment.mReadPosition)) {
            (bookBrowserFragment.mCore as UICore).onGotoPosition(bookBrowserFragment.mReadPosition)
        } else if (TtsManager.isCurrentBookTTSPlaying(bookBrowserFragment.bookPath)) {
            // When TTS is playing this book but it was opened at a position other than its saved
            // read position, the open position is kept and the TTS position is ignored.
            if (bookBrowserFragment.mBook!!.openBookPosition != null && bookBrowserFragment.mBook!!.openBookPosition != bookBrowserFragment.mBook!!.bookItem.mReadPosition) {
                return
            }
            if (TtsManager.getCurtTTSPosition() != null) {
                (bookBrowserFragment.mCore as UICore).onGotoPosition(
                    TtsManager.getCurtTTSPosition()
                )
            }
        } else if (TtsManager.isCurrentBook(bookBrowserFragment.bookPath)) {
            // When this book is only the current TTS book and not playing, its TTS position is
            // used only if the book was opened without a position.
            if (bookBrowserFragment.mBook!!.openBookPosition == null && TtsManager.getCurtTTSPosition() != null) {
                (bookBrowserFragment.mCore as UICore).onGotoPosition(
                    TtsManager.getCurtTTSPosition()
                )
            }
        }
    }

    /**
     * Empty body, so long press is left unchanged here.
     */
    override fun disableLongPressInTeenagersMode(mainView: MainView) {

    }

    /**
     * Both get and set forward to the fragment's own field.
     */
    override var mIsFromDelivery: Boolean?
        get() = bookBrowserFragment.mIsFromDelivery
        set(mIsFromDelivery) {
            bookBrowserFragment.mIsFromDelivery = mIsFromDelivery
        }
    override val bookBrowserPresenter: BookBrowserPresenter
        get() = bookBrowserFragment.bookBrowserPresenter
    override val mBook: BaseBook?
        get() = bookBrowserFragment.mBook
    override val mCore: ReaderController
        get() = bookBrowserFragment.mCore
    override val mBookId: String?
        get() = bookBrowserFragment.mBookId
    /**
     * Forwards to the fragment, like the properties above.
     */
    override fun isCoreInited(): Boolean
        = bookBrowserFragment.isCoreInited()
}
