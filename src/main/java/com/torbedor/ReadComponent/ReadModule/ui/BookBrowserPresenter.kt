/*
 * Presenter for the book reading screen. It is built from many presenter and view pairs through
 * Kotlin interface delegation, and by default each pair is created from the same fragment.
 * Lifecycle callbacks are passed on to the sub-presenters in a fixed list order. It also requests
 * a chapter-asset description through PluginBridge, parses it into a ChapAsset stored in
 * mChapAsset, and posts a refresh to the view. When a book fails to open, it either waits with a
 * progress dialog for certain serialized-epub error codes or records the failure and finishes.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskManager
import com.torbedor.ReadComponent.ReadModule.Catalog.ExpandableAdapterChaps
import com.torbedor.ReadComponent.ReadModule.Coin.HalfDialogManager
import com.torbedor.ReadComponent.ReadModule.Fee.BookFeePresenter
import com.torbedor.ReadComponent.ReadModule.Fee.BookFeeView
import com.torbedor.ReadComponent.ReadModule.Fee.IBookFeePresenter
import com.torbedor.ReadComponent.ReadModule.Fee.IBookFeeView
import com.torbedor.ReadComponent.ReadModule.Idea.BookIdeaPresenter
import com.torbedor.ReadComponent.ReadModule.Idea.BookIdeaView
import com.torbedor.ReadComponent.ReadModule.Idea.IBookIdeaPresenter
import com.torbedor.ReadComponent.ReadModule.Idea.IBookIdeaView
import com.torbedor.ReadComponent.ReadModule.JniEngine.BookEnginePresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.BookEngineView
import com.torbedor.ReadComponent.ReadModule.JniEngine.BookJniViewPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.BookMarkPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookEnginePresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookEngineView
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookJniViewPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookJniViewView
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookMarkPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookMarkView
import com.torbedor.ReadComponent.ReadModule.JniView.BookJniViewView
import com.torbedor.ReadComponent.ReadModule.Mark.BookMarkView
import com.torbedor.ReadComponent.ReadModule.Menu.BookMenuPresenter
import com.torbedor.ReadComponent.ReadModule.Menu.BookMenuView
import com.torbedor.ReadComponent.ReadModule.Menu.IBookMenuPresenter
import com.torbedor.ReadComponent.ReadModule.Menu.IBookMenuView
import com.torbedor.ReadComponent.ReadModule.Tools.BookToolPresenter
import com.torbedor.ReadComponent.ReadModule.Tools.BookToolView
import com.torbedor.ReadComponent.ReadModule.Tools.IBookToolPresenter
import com.torbedor.ReadComponent.ReadModule.Tools.IBookToolView
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.account.AccountManager
import com.torbedor.iReader.account.AccountTask
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.UrlBuilder
import com.torbedor.iReader.common.R
import com.torbedor.iReader.plugin.PluginBridge
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.ui.presenter.BasePresenter

import org.json.JSONException
import org.json.JSONObject

/**
 * Each default view receives the presenter created just before it, so passing in only a custom
 * presenter still connects it to the default view. Interface calls not overridden below go
 * straight to the delegate objects. The lifecycle overrides replace them and reach every
 * sub-presenter in subPresenterList.
 */
class BookBrowserPresenter(
    bookBrowserFragment: BookBrowserFragment,
    markPresenter: IBookMarkPresenter = BookMarkPresenter(bookBrowserFragment),
    markView: IBookMarkView = BookMarkView(bookBrowserFragment, markPresenter),

    enginePresenter: IBookEnginePresenter = BookEnginePresenter(bookBrowserFragment),
    engineView: IBookEngineView = BookEngineView(bookBrowserFragment, enginePresenter),

    toolPresenter: IBookToolPresenter = BookToolPresenter(bookBrowserFragment),
    toolView: IBookToolView = BookToolView(bookBrowserFragment, toolPresenter),

    jniViewPresenter: IBookJniViewPresenter = BookJniViewPresenter(bookBrowserFragment),
    jniViewView: IBookJniViewView = BookJniViewView(bookBrowserFragment, jniViewPresenter),

    bookMenuPresenter: IBookMenuPresenter = BookMenuPresenter(bookBrowserFragment),
    bookMenuView: IBookMenuView = BookMenuView(bookBrowserFragment, bookMenuPresenter),

    ideaPresenter: IBookIdeaPresenter = BookIdeaPresenter(bookBrowserFragment),
    ideaView: IBookIdeaView = BookIdeaView(bookBrowserFragment, ideaPresenter),

    feePresenter: IBookFeePresenter = BookFeePresenter(bookBrowserFragment),
    feeView: IBookFeeView = BookFeeView(bookBrowserFragment, feePresenter),

    ) : BasePresenter<BookBrowserFragment>(bookBrowserFragment), IBookMarkPresenter by markPresenter,
    IBookMarkView by markView, IBookEnginePresenter by enginePresenter, IBookEngineView by engineView,
    IBookToolPresenter by toolPresenter, IBookToolView by toolView, IBookJniViewPresenter by jniViewPresenter,
    IBookJniViewView by jniViewView, IBookMenuPresenter by bookMenuPresenter, IBookMenuView by bookMenuView,
    IBookIdeaPresenter by ideaPresenter, IBookIdeaView by ideaView, IBookFeePresenter by feePresenter,
    IBookFeeView by feeView, IBookFragment by bookBrowserFragment {

    companion object {
        const val REFRESH_HTML_ALL = -2
        const val REFRESH_HTML_CURR_CHAP_ID = -1

        /**
         * Kept in the companion, so one flag is shared by every instance; onDestroy puts it back
         * to false.
         */
        var sSortByDesc: Boolean = false

        /**
         * Map shared by all presenter instances in the process; nothing in this class adds to it
         * or clears it.
         */
        val mCacheReadOrders: HashMap<String, ReadOrder> = HashMap()
    }

    // The order of this list sets the order in which every lifecycle call reaches the
    // sub-presenters. Views are never added, so they get no lifecycle calls from here.
    private val subPresenterList: MutableList<IBookPresenterBase> = ArrayList()

    // Returns "0" when no view is attached, so a detached call to fetchChapAssets still sends
    // bid=0.
    fun bookId(): String {
        return if (!isViewAttached) "0" else view.bookId
    }

    // Stays null until a response with code 0 and a body has been parsed; hasFetchChapAssets reads
    // only this field.
    var mChapAsset: ExpandableAdapterChaps.ChapAsset? = null
    // Registration order (tool, idea, mark, jniView, menu, engine, fee) differs from the
    // constructor parameter order, and the dispatch order follows this list.
    init {
        subPresenterList.add(toolPresenter)
        subPresenterList.add(ideaPresenter)
        subPresenterList.add(markPresenter)
        subPresenterList.add(jniViewPresenter)
        subPresenterList.add(bookMenuPresenter)
        subPresenterList.add(enginePresenter)
        subPresenterList.add(feePresenter)

    }

    fun closeNotFullScreen() {
        HalfDialogManager.closeHalfH5()
    }

    fun exit() {
        if (isViewAttached) {
            view.finish()
        }
    }

    // All request fields are put in the map before addSignParam runs, so the signing step gets the
    // complete map; only then is it turned into the query string.
    fun fetchChapAssets() {
        val requestParams: MutableMap<String, String> = HashMap()
        requestParams["timestamp"] = System.currentTimeMillis().toString() + ""
        requestParams["bid"] = bookId()
        val mUserName = AccountManager.getInstance().userName
        requestParams["usr"] = mUserName

        AccountTask.addSignParam(requestParams)
        val param: String = Util.getUrledParamStr(requestParams)

        // Both the cache check and the HTTP handler feed parseResponse. A cached body and a fresh
        // body can therefore each set mChapAsset, and whichever is parsed last wins.
        PluginBridge.getUrlString(true, PluginBridge.appendURLParam(UrlBuilder.URL_CHAP_ASSET + param),
            object : PluginBridge.HttpEventHandler {
                override fun <T : Any?> onHttpEvent(i: Int, o: Any?, vararg objects: Any?) {
                    // Only event code 5 with a non-empty String payload is parsed; every other
                    // event is ignored.
                    if (i == 5 && o != null) {
                        if (o is String) {
                            val response = o
                            if (!TextUtils.isEmpty(response)) {
                                parseResponse(response)
                            }
                        }
                    }
                }
            }, object : PluginBridge.CacheAvailableCheck {
                override fun <T : Any?> isCacheAvailable(s: String?, vararg args: Any?): Boolean {
                    if (s != null && !TextUtils.isEmpty(s)) {
                        parseResponse(s)
                    }
                    // Returns false after parsing, whatever the cached content is.
                    return false
                }
            })

    }

    fun hasFetchChapAssets(): Boolean {
        return mChapAsset != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        for (presenter in subPresenterList) {
            presenter.onActivityResult(requestCode, resultCode, intent)
        }

    }

    override fun onBookClose() {
        for (presenter in subPresenterList) {
            presenter.onBookClose()
        }
    }

    override fun onBookOpen() {
        for (presenter in subPresenterList) {
            presenter.onBookOpen()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        for (presenter in subPresenterList) {
            presenter.onCreate(bundle)
        }
    }

    // Clears the shared sort flag after the sub-presenters finish, so the next screen instance
    // starts with false.
    override fun onDestroy() {
        for (presenter in subPresenterList) {
            presenter.onDestroy()
        }
        sSortByDesc = false
    }


    override fun onDestroyView() {
        for (presenter in subPresenterList) {
            presenter.onDestroyView()
        }
    }

    override fun onPause() {
        for (presenter in subPresenterList) {
            presenter.onPause()
        }
    }

    override fun onResume() {
        for (presenter in subPresenterList) {
            presenter.onResume()
        }
    }

    override fun onStart() {
        for (presenter in subPresenterList) {
            presenter.onStart()
        }
    }

    override fun onStop() {
        for (presenter in subPresenterList) {
            presenter.onStop()
        }
    }

    override fun onViewCreated(view: View?, bundle: Bundle?) {
        for (presenter in subPresenterList) {
            presenter.onViewCreated(view, bundle)
        }
    }

    // Ignores its argument; the view comes from the fragment given to BasePresenter in the
    // constructor.
    override fun setView(view: IBookViewBase) {
    }

    // When isFree is true, the result stays empty. Example: freeCount 3 and asset "[1, 5-7]" add
    // 0, 1, 2, 3 from the count and then 1, 5, 6, 7 from the list. A non-numeric entry throws
    // NumberFormatException, which parseResponse catches.
    @Throws(JSONException::class)
    fun parseAssets(bodyObj: JSONObject): ExpandableAdapterChaps.ChapAsset {
        val all = ExpandableAdapterChaps.ChapAsset()
        all.isFree = bodyObj.optBoolean("isFree")
        if (!all.isFree) {
            var asset = bodyObj.optString("asset")
            val count = bodyObj.optInt("freeCount")
            if (count > 0) {
                // The range is inclusive, so freeCount n adds n+1 values from 0 to n.
                for (i in 0..count) {
                    all.add(i)
                }
            }
            if (!TextUtils.isEmpty(asset)) {
                // entries are single chapter numbers or ranges like "3-7"
                asset = asset.replace("[", "").replace("]", "")
                val items = asset.split(",").toTypedArray()
                for (i in items) {
                    // Strips spaces and any control characters at the ends of each entry.
                    val item = i.trim { it <= ' ' }
                    if (!TextUtils.isEmpty(item)) {
                        if (item.contains("-")) {
                            val rangeEnds = item.split("-").toTypedArray()
                            // An entry such as "1-2-3" splits into three parts and is skipped.
                            if (rangeEnds.size == 2) {
                                // Range ends are not trimmed, so "5 - 7" throws on " 7".
                                val s = rangeEnds[0].toInt()
                                val e = rangeEnds[1].toInt()
                                // Reversed ranges such as "7-5" add nothing.
                                if (s <= e) {
                                    for (j in s..e) {
                                        all.add(j)
                                    }
                                }
                            }
                        } else {
                            all.add(item.toInt())
                        }
                    }
                }
            }
        }
        return all
    }

    // optInt returns 0 when "code" is absent, so a body without a code field is handled like a
    // success.
    fun parseResponse(response: String?) {
        try {
            val obj = JSONObject(response)
            val code = obj.optInt("code")
            if (code == 0) {
                val bodyObj = obj.optJSONObject("body")
                if (bodyObj != null) {
                    val assets = parseAssets(bodyObj)
                    // The field is set on the calling thread before the post. Only the view
                    // refresh goes through AppState's handler.
                    mChapAsset = assets
                    AppState.getHandler().post(Runnable {
                        // Attachment is checked again when the runnable runs, because the view may
                        // have detached since the post.
                        if (isViewAttached) {
                            view.refreshChapAssets(assets)
                        }
                    })
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    fun resolveWhenOpenBookFail() {
        if (!isViewAttached) {
            return
        }
        val bookBrowserFragment: BookBrowserFragment = view
        if (!isViewAttached) {
            return
        }
        // Serialized-epub books whose open error is 601, 603, 607, 608, 609, 610 or 613 show a
        // waiting dialog and return without finishing. Any other case goes to setOpenFail and
        // finish. For example, error 602 ends there with the message "...getOpenError=602::".
        if (bookBrowserFragment.isSerializedEpub) {
            val error: ZLError? =
                (bookBrowserFragment.mCore as UICore).openError
            if (error != null && (error.code == 601 || error.code == 603 || error.code == 607 || error.code == 608 || error.code == 609 || error.code == 610 || error.code == 613)
            ) {
                if (error.code == 601
                    || error.code == 603
                ) {
                    // Only codes 601 and 603 increase this counter; the other listed codes leave
                    // it unchanged.
                    bookBrowserFragment.mOpenPositionFailForChapCount++
                }
                bookBrowserFragment.showProgressDialog(
                    bookBrowserFragment.resources.getString(R.string.opening_tip),
                    { _ ->
                        if (!bookBrowserFragment.mCallOnJNIEventBookOpenSuccess) {
                            bookBrowserFragment.mCancelByUser = true
                            ReadOrderTaskManager.getInstance()
                                .cancelFrontTask() //用户主动取消 前置的的数据加载任务
                            bookBrowserFragment.finish()
                        }
                    },
                    null
                )
                if (error.code == 613) {
                    // Set after the dialog is shown, and only for 613.
                    bookBrowserFragment.mOpenBookFailByChapList = true
                }
                return
            }
        }
        // Failure code 9 with a message carrying the core's open-error code, or -1 when the core
        // is not initialised or reports no error.
        bookBrowserFragment.setOpenFail(
            9, null,
            "on onJNIEventBookOpenSuccess -- getOpenError="
                    + (if ((bookBrowserFragment.isCoreInited()
                    && (bookBrowserFragment.mCore as UICore).openError != null)
        ) (bookBrowserFragment.mCore as UICore).openError!!.code else -1) + "::"
        )
        bookBrowserFragment.finish()
    }
}
