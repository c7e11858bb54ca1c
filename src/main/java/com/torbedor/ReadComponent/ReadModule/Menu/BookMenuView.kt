/*
 * Drives the reader's in-book menu window and the chapter list window for a BookBrowserFragment.
 * BookMenuView is the view side of a menu presenter: it registers itself with that presenter when
 * built, and forwards presenter and fragment interface calls to those two objects by delegation.
 * showMenu works as a toggle: it closes the menu when it can be closed, otherwise after an
 * optional delay it builds a WindowReadMenu, shows it under id 900000000 and fills in the shelf
 * and like state. showChapList creates one UIChapListManager on first use, rebinds its listeners
 * on every call and loads it with the fragment's book, core, render config and root view size.
 * Both paths depend on the fragment's mControl, mCore and mBookActivity being set up.
 */
package com.torbedor.ReadComponent.ReadModule.Menu

import android.os.Bundle
import android.view.View
import androidx.collection.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.Download.ebk3.Ebk3DownloadManager
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark
import com.torbedor.ReadComponent.ReadModule.Catalog.AdapterChaps
import com.torbedor.ReadComponent.ReadModule.Catalog.AdapterMarks
import com.torbedor.ReadComponent.ReadModule.Catalog.ChapterItemBean
import com.torbedor.ReadComponent.ReadModule.Catalog.ExpandableAdapterChaps
import com.torbedor.ReadComponent.ReadModule.Catalog.ListenerItemClick
import com.torbedor.ReadComponent.ReadModule.Catalog.NotesAdapter
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListManager
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.Utils.ReaderTrackUtils
import com.torbedor.base.router.IBookDetailsProvider
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.parser.ChapterItem
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.IntentKeys
import com.torbedor.iReader.idea.bean.PercentIdeaBean
import com.torbedor.iReader.ui.window.WindowReadMenu
import com.torbedor.iReader.ui.window.WindowStatusListener
import com.torbedor.router.api.Router

/**
 * menuPresenter is not stored as a property; it is reached only through the delegation clause and
 * the setView call in init.
 */
class BookMenuView(
    val bookBrowserFragment: BookBrowserFragment,
    menuPresenter: IBookMenuPresenter,
) : IBookMenuView, IBookMenuPresenter by menuPresenter, IBookFragment by bookBrowserFragment {

    /**
     * Created on the first showChapList call and kept afterwards, so later calls reuse the same
     * manager and its idea data.
     */
    override var uiChapListManager: UIChapListManager? = null
    /**
     * Null until the delayed block in showMenu first runs, then replaced with a new WindowReadMenu
     * on each open; topViews, bottomViews and refreshAddBKStatus all read it.
     */
    override var windowMenu: WindowReadMenu? = null
        get() = field
        set(value) {field = value}

    init {
        // Runs after both properties above are set to null, because Kotlin runs declared
        // initializers and init blocks in source order.
        menuPresenter.setView(this)
    }

    /**
     * Built fresh on each read: it holds the menu's top view when a menu with a top view exists,
     * otherwise it is empty, so callers can iterate without null checks.
     */
    override val topViews: ArrayList<View>
        get() {
            val list = ArrayList<View>()
            if (windowMenu != null) {
                if (windowMenu?.topView != null) {
                    list.add(windowMenu?.topView!!)
                }
            }
            return list
        }

    /**
     * Same rule as topViews, applied to the menu's bottom view.
     */
    override val bottomViews: ArrayList<View>
        get() {
            val list = ArrayList<View>()
            if (windowMenu != null) {
                if (windowMenu?.bottomView != null) {
                    list.add(windowMenu?.bottomView!!)
                }
            }
            return list
        }


    override fun onBookOpenByPresenter() {
        // Runs the IBookMenuView default body instead of a delegated one.
        super<IBookMenuView>.onBookOpenByPresenter()
    }

    override fun refreshAddBKStatus() {
        val control = bookBrowserFragment.mControl
        // Acts only while the control reports id 900000000 showing, the same id showMenu shows the
        // menu under; otherwise the button state is set later by setData when the menu opens.
        if (control != null && control.isShowing(900000000)) {
            val bookActivity = bookBrowserFragment.mBookActivity
            if (bookActivity != null) {
                val isAdd = bookActivity.isAddedToBookShelf
                if (windowMenu != null) {
                    windowMenu?.refreshAddBK(isAdd)
                }
            }
        }
    }

    override fun showChapList() {
        if (uiChapListManager == null) {
            // The idea data manager is attached only here, at creation, and is not refreshed on
            // later calls.
            uiChapListManager = UIChapListManager(bookBrowserFragment.activity)
            uiChapListManager?.ideaManager = bookBrowserFragment.browserPresenter.mIdeaDataManager
        }
        // Listeners are reassigned on every call; their uses of uiChapListManager!! rely on the
        // manager having been created just above.
        uiChapListManager?.listenerWindowStatus = object : WindowStatusListener() {
            override fun onOpened(windowId: Int) {
            }

            override fun onClosed(windowId: Int) {
                uiChapListManager!!.closeWindow()
                // On close, serialized epub books reattach the purchased-chapter download task,
                // and other books clear the EBK3 progress listener.
                if (bookBrowserFragment.isSerializedEpub) {
                    // Falls back to the id "0" when the book or its book item is missing; the
                    // trailing + "" only turns the id into a String.
                    val bookId =
                        if (bookBrowserFragment.mBook == null || bookBrowserFragment.mBook!!.bookItem == null) "0"
                        else bookBrowserFragment.mBook!!.bookItem.mBookID.toString() + ""
                    ReadOrderTaskDispatcher.getInstance().attachDownloadPurchasedChapTask(bookId, null)
                } else {
                    Ebk3DownloadManager.getInstance().setEBK3DownloadProgressListener(null)
                }
            }
        }
        uiChapListManager?.setListenerItemClick(object : ListenerItemClick {
            override fun onItemClick(item: Any?, sender: Any?, id: Int) {
                // Dismisses the window under id 900000001 first, then jumps according to which
                // adapter sent the click.
                bookBrowserFragment.mControl.dissmiss(900000001)
                // Chapter adapters jump by chapter id, the mark adapter by the mark's stored
                // position, and the notes adapter by a highlight's start position or an idea's end
                // position; each cast assumes the item type matches its sender.
                if (sender is AdapterChaps) {
                    val chap = item as ChapterItem
                    (bookBrowserFragment.mCore as UICore).onGotoChap(chap.id)
                    val params = ArrayMap<String, String>()
                    params["cid"] = (chap.id + 1).toString()
                } else if (sender is ExpandableAdapterChaps) {
                    val chapterItemBean = item as ChapterItemBean
                    (bookBrowserFragment.mCore as UICore).onGotoChap(chapterItemBean.mId)
                    val params = ArrayMap<String, String>()
                    params["cid"] = (chapterItemBean.mId + 1).toString()
                } else if (sender is AdapterMarks) {
                    val bookMark = item as BookMark
                    (bookBrowserFragment.mCore as UICore).onGotoPosition(bookMark.position)
                } else if (sender is NotesAdapter) {
                    if (item is BookHighLight) {
                        (bookBrowserFragment.mCore as UICore).onGotoPosition(item.positionS)
                    } else {
                        (bookBrowserFragment.mCore as UICore).onGotoPosition((item as PercentIdeaBean).positionE)
                    }
                }
                // Set after every click, including clicks from a sender matched by none of the
                // branches.
                bookBrowserFragment.justJumpFlag = true
            }

            // Long clicks open context menus only for marks and notes; other senders are ignored,
            // and only the notes menu receives the id.
            override fun onItemLongClick(item: Any?, sender: Any?, id: Int) {
                if (sender is AdapterMarks) {
                    uiChapListManager!!.openListMarkContextMenu(bookBrowserFragment.activity, item)
                } else if (sender is NotesAdapter) {
                    uiChapListManager!!.openListNoteContextMenu(bookBrowserFragment.activity, item, id)
                }
            }
        })
        // Width and height fall back to 0 when the root view is missing; the !! requires both the
        // presenter and its mConfigChanger to be present.
        uiChapListManager?.tryLoad(bookBrowserFragment.mControl, bookBrowserFragment.mBook, bookBrowserFragment.mCore, bookBrowserFragment.presenter?.mConfigChanger!!.renderConfig,
            if (bookBrowserFragment.mRootView == null) {
                0
            } else {
                bookBrowserFragment.mRootView!!.width
            },
            if (bookBrowserFragment.mRootView == null) {
                0
            } else {
                bookBrowserFragment.mRootView!!.height
            }, bookBrowserFragment.isOverStatus())
        // After loading, the hot-map data is refreshed from the fragment's chapter ids and the
        // presenter fetches chapter assets.
        uiChapListManager?.refreshChapHotMap(bookBrowserFragment.chapterIds)
        bookBrowserFragment.presenter?.fetchChapAssets()
    }

    override fun showMenu() {
        // Does nothing until the core is initialised and the book is open; the cast assumes mCore
        // is a UICore.
        if(!bookBrowserFragment.isCoreInited()||!(bookBrowserFragment.mCore as UICore).isBookOpened){
            return
        }
        // Toggle step: if the menu can be closed, this call only closes it.
        if (bookBrowserFragment.mControl.canCloseMenu()) {
            bookBrowserFragment.mControl.dissmiss(900000000)
            return
        }

        // When the menu cannot open, the call goes on only if window 900000004 is showing, and
        // that window is dismissed first; otherwise it returns.
        if (!bookBrowserFragment.mControl.canOpenMenu()) {
            if(!bookBrowserFragment.mControl.isShowing(900000004)){
                return
            }else{
                bookBrowserFragment.mControl.dissmiss(900000004)
            }
        }
        val isEnableImmersive: Boolean = bookBrowserFragment.isEnableImmersive
        // With immersive mode on, the menu is built 100 ms later; otherwise it is still posted, so
        // it runs after the current message.
        val delay = if (isEnableImmersive) 100L else 0L
        bookBrowserFragment.handler.postDelayed({
            // The close and open checks repeat inside the posted block because the control's state
            // can change while the block waits in the queue.
            if (bookBrowserFragment.mControl.canCloseMenu()) {
                bookBrowserFragment.mControl.dissmiss(900000000)
                return@postDelayed
            }
            if (!bookBrowserFragment.mControl.canOpenMenu()) {
                return@postDelayed
            }
            // A new menu window and listener are made on every open, replacing the previous
            // windowMenu.
            windowMenu = WindowReadMenu(bookBrowserFragment.activity, object : WindowReadMenu.MenuListener {
                override fun onMenuClick() {
                    bookBrowserFragment.mBookActivity?.apply {
                        ReaderTrackUtils.readerContentClick(bookBrowserFragment.arguments?.getString(
                            IntentKeys.sourceKey), groupBookBean.groupId.toString(), groupBookBean.groupName, "目录", groupBookBean.curIndex,
                             bookBrowserFragment.mBookId, null)
                    }
                    // The provider is looked up through the router by path; when that lookup
                    // yields null, the catalog dialog is skipped.
                    val bookDetailsProvider = Router.getInstance().getProvider("/plugin/pluginwebdiff_bookdetail_shortstory/BookDetailsProvider") as IBookDetailsProvider?
                    bookBrowserFragment.mBookActivity?.apply {
                        val bookAssetUrl = groupBookTotalCount
                        if (bookDetailsProvider != null) {
                            val groupId = bookBrowserFragment.mBookActivity?.groupId.toString()
                            val mBookId = bookBrowserFragment.mBookId
                            val bundle = Bundle()
                            bundle.putString("plugin_name", AppState.shortStoryPluginName)
                            bundle.putString("plugin_ver", AppState.shortStoryPluginName)
                            // Picking an entry opens the returned book id as an Int in the current
                            // book activity; the returned chapterId is not used.
                            bookDetailsProvider.showCatalogDialog(bookAssetUrl, groupId, mBookId, bundle, bookBrowserFragment.mBookActivity) { bookId, chapterId ->
                               bookId?.apply {
                                   bookBrowserFragment.mBookActivity?.openBook(this.toInt(), null)
                               }
                            }
                        }
                    }
                }

                override fun onVoteClick(isLike: Boolean) {
                    // Skipped entirely when mBookId is null; a like is uploaded as 1 and an unlike
                    // as -1.
                    bookBrowserFragment.mBookId?.let { bookId ->
                        bookBrowserFragment.mBookActivity?.apply {
                            ReaderTrackUtils.readerContentClick(bookBrowserFragment.arguments?.getString(
                                IntentKeys.sourceKey), groupBookBean.groupId.toString(), groupBookBean.groupName, if (isLike) "点赞" else "取消点赞", groupBookBean.curIndex,
                                bookBrowserFragment.mBookId, null)
                        }
                        bookBrowserFragment.presenter?.apply {
                            val likeType = if (isLike) 1 else -1
                            uploadLikeNum(likeType, bookId)
                        }
                    }
                }

                override fun onAddBKClick() {
                    // The shelf button turns on only when addToBookShelf returns true; a false
                    // result or a missing activity shows a failure toast instead.
                    if (bookBrowserFragment.mBookActivity?.addToBookShelf() == true) {
                        bookBrowserFragment.mBookActivity?.apply {
                            ReaderTrackUtils.readerContentClick(bookBrowserFragment.arguments?.getString(
                                IntentKeys.sourceKey), groupBookBean.groupId.toString(), groupBookBean.groupName, "加入书架", groupBookBean.curIndex,
                                 bookBrowserFragment.mBookId, null)
                        }
                        windowMenu?.refreshAddBK(true)
                    } else {
                        AppState.showToast("加入书架失败")
                    }
                }

            })
            // Registered under id 900000000, the id that the close paths and refreshAddBKStatus
            // check.
            bookBrowserFragment.mControl.show(900000000, windowMenu)
            val bookActivity = bookBrowserFragment.mBookActivity
            if (bookActivity != null) {
                val isAdd = bookActivity.isAddedToBookShelf
                if (windowMenu != null) {
                    // Initial button state comes from the activity's shelf flag and the
                    // presenter's like info; the cast assumes the presenter is a
                    // BookBrowserPresenter, and setData is skipped when there is no activity.
                    windowMenu?.setData(isAdd, (bookBrowserFragment.presenter as BookBrowserPresenter).getReaderLikeInfo().likeNum,
                        (bookBrowserFragment.presenter as BookBrowserPresenter).getReaderLikeInfo().isLike)
                }
            }
        }, delay)
    }
}
