/*
 * Attaches reader ideas and notes to an open book. It creates one IdeaManager per book, saves
 * notes anchored to the current page's position in the UI core, and feeds paged idea lists into a
 * ListView. initIdeaManager must run before onBookOpen and newPercentIdea; onBookOpen uses the
 * manager to load counts, and newPercentIdea dereferences it with !!. loadMoreIdeaData sets
 * mRequestLoading and hands an IdealistLoadListener to the loader. Its callback fills the adapter,
 * manages the footer and sets the centre tip text, and it reads and writes the same
 * mRequestLoading flag. onDestroy releases the manager and detaches it from the book.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment.UpdateUIListener
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.DB.SocketPreferences
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.common.R
import com.torbedor.iReader.idea.IdeaManager
import com.torbedor.iReader.idea.IdeaManager.IdeaListCallback
import com.torbedor.iReader.idea.IdeaManager.NumLoadCallback
import com.torbedor.iReader.idea.bean.IdeaBean
import com.torbedor.iReader.idea.bean.PercentIdeaBean
import com.torbedor.iReader.idea.db.IdeaDbHelper
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The IBookFragment members are delegated to the wrapped fragment, and this presenter also reads
 * that fragment's book, core and current chapter directly.
 */
class BookIdeaPresenter constructor(val bookBrowserFragment: BookBrowserFragment) :
    IBookIdeaPresenter, IBookFragment by bookBrowserFragment {
    /**
     * Set only by setView, which must run before any list callback reaches curtView, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var curtView: IBookIdeaView
    fun removeFootView(listView: ListView?, lrView: View?, mUpdateUIListener: UpdateUIListener?) {}
    fun updateFootViewText(listView: ListView?, lrView: View?, footText: String) {}

    override var mIdeaDataManager: IdeaManager? = null
    override var mIdeaNumloadedListener: IdeaNumLoadedListener? = null

    override fun getIdeaNumAndList(
        isFromTipBar: Boolean, pageIndex: Int,
        finalPageMin: Int, finalPageMax: Int
    ): Pair<Int, ArrayList<IdeaBean>?> =
        Pair(0, null)


    private fun loadMoreData(
        isFromTipBar: Boolean,
        curSpineIndex: Int,
        offsetX: Int,
        offsetY: Int,
        chapterCount: String,
        listener: IdealistLoadListener
    ) {}

    /**
     * Starts at 1 and goes back to 1 on resetRequestPage; the retry path decrements it before
     * requesting again.
     */
    var mRequestPage: Int = 1
    /**
     * Set true when a load starts. Only a successful callback that is not a load-more clears it,
     * so failures and completed load-mores leave it true.
     */
    var mRequestLoading: Boolean = false

    override fun isRequestLoading(): Boolean {
        return mRequestLoading
    }

    override fun getIdeaNumLoadedListener(mBookBrowserFragment: BookBrowserFragment?):
            IdeaNumLoadedListener = IdeaNumLoadedListener(mBookBrowserFragment)

    /**
     * Returns the list's own IdeaAdapter, whether it is set directly or wrapped by a
     * HeaderViewListAdapter because header or footer views exist. Otherwise it returns a new
     * adapter that is not attached to the list. A null listView throws.
     */
    fun getIdeaAdapter(listView: ListView?, isFromTipBar: Boolean): IdeaAdapter? {
        var ideaAdapter: IdeaAdapter? = IdeaAdapter(null, false, isFromTipBar, bookBrowserFragment)
        if (listView!!.adapter is IdeaAdapter) {
            ideaAdapter = listView.adapter as IdeaAdapter
        } else if (listView.adapter is HeaderViewListAdapter) {
            ideaAdapter = (listView.adapter as HeaderViewListAdapter).wrappedAdapter as IdeaAdapter
        }
        return ideaAdapter
    }

    /**
     * Keeps a per-book counter in SocketPreferences under "circle_recent_count" plus the book ID,
     * for non-note ideas only: a stored 3 becomes 4, and a missing key becomes 1.
     */
    fun checkAddCountAnimation(isNote: Boolean) {
        if (!isNote) {
            val num: Int = SocketPreferences.getInstance()
                .getInt("circle_recent_count" + bookBrowserFragment.mBook!!.bookItem.mBookID, 0)
            SocketPreferences.getInstance()
                .setInt("circle_recent_count" + bookBrowserFragment.mBook!!.bookItem.mBookID, num + 1)
        }
    }

    /**
     * Needs mBook, an mCore that is a UICore, and a non-null mIdeaDataManager; any missing one
     * throws.
     */
    override fun newPercentIdea(content: String, summary: String, isNote: Boolean) {
        val rb = PercentIdeaBean()
        val book = bookBrowserFragment.mBook
        val core = bookBrowserFragment.mCore as UICore


        rb.bookId = book!!.bookItem.mID
        rb.percent = core.pageMaxPercentInChapter
        // The core's chapter index is zero-based, so index 0 is stored as chapter 1.
        rb.chapterId = core.pageMaxChapterIndex + 1
        rb.positionS = core.pageMinPosition
        rb.positionE = core.pageMaxPosition
        // The style field receives the creation time in milliseconds.
        rb.style = System.currentTimeMillis()
        // With no current chapter name, the name is built from the idea_from_chapter format and
        // currChapIndex + 1, so index 4 gives chapter 5.
        rb.chapterName = if (TextUtils.isEmpty(core.chapterNameCur)) String.format(AppState.getString(
                R.string.idea_from_chapter),
                book.currChapIndex + 1)
        else core.chapterNameCur
        rb.remark = content
        // Notes get type 1 and all other ideas get type 2.
        rb.noteType = if (!isNote) 2 else 1
        // The random UUID keeps ideas saved at the same percent distinct: two ideas at 0.25 get
        // different keys, each "0.25_" plus its own UUID.
        rb.unique = "${rb.percent}_${UUID.randomUUID()}"
        rb.summary = summary

        // add to list and upload
        mIdeaDataManager!!.uploadAdd(rb, false, null)
        // add to db
        IdeaDbHelper.getInstance().insert(rb)
        mIdeaDataManager!!.addPercengNote(rb)
        // Refreshes the info bar after the manager and database hold the new idea.
        core.onRefreshInfobar()
        checkAddCountAnimation(isNote)
    }

    override fun updateOrAddParaIdea(
        content: String,
        isAdd: Boolean,
        unique: String?,
        isNote: Boolean,
        isFromCustomShare: Boolean
    ) = Unit


    /**
     * A null book leaves the manager and listener as they were. The book receives only a weak
     * reference, so this presenter's field is what keeps the manager alive.
     */
    override fun initIdeaManager(book: BaseBook?) {
        if (book != null) {
            mIdeaNumloadedListener = getIdeaNumLoadedListener(bookBrowserFragment)
            mIdeaDataManager = IdeaManager(book.bookItem)
            book.setIdeaManager(WeakReference<IdeaManager>(mIdeaDataManager))
        }
    }

    override fun loadMoreIdeaData(
        listView: ListView?, centerTextview: TextView?,
        isFromParagraphClick: Boolean, actionId: Int, chapterId: Int, markType: Int, uuids: String,
        isUpIcon: Boolean, footView: View
    ) {
        // Set before the request goes out, so isRequestLoading reports the pending load at once.
        mRequestLoading = true
        val listener = IdealistLoadListener(
            listView,
            centerTextview, bookBrowserFragment.resources, footView, isFromParagraphClick
        )
        loadMoreData(isFromParagraphClick, actionId, chapterId, markType, uuids, listener)
        // The update listener resizes the view when the first page arrives, and on a retry steps
        // mRequestPage back by one before repeating the same request.
        listener.setUpdateListener(object : UpdateUIListener {
            override fun updateListViewUI(currentListView: ListView?, mArrayList: ArrayList<IdeaBean>?) {
                if (null != currentListView) curtView.updateUIHeight(currentListView, isUpIcon)
            }

            override fun loadMoreAgain() {
                mRequestPage--
                loadMoreData(isFromParagraphClick, actionId, chapterId, markType, uuids, listener)
            }
        })
    }

    override fun resetRequestPage() {
        mRequestPage = 1
    }

    override fun setView(view: IBookViewBase) {
        curtView = view as IBookIdeaView
    }

    /**
     * Closes the manager for the current chapter, drops both references, and clears the book's
     * link so the book stops pointing at the discarded manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        mIdeaDataManager?.exit(bookBrowserFragment.mCurrentChapter)
        mIdeaDataManager = null
        mIdeaNumloadedListener = null
        bookBrowserFragment.mBook?.setIdeaManager(null)
    }

    /**
     * Loads counts and content for the current chapter; nothing happens if initIdeaManager never
     * received a book.
     */
    override fun onBookOpen() {
        super.onBookOpen()
        mIdeaDataManager?.loadNumAndContent(bookBrowserFragment.mCurrentChapter, mIdeaNumloadedListener)
    }

    /**
     * Holds the views and resources weakly so a late callback does not keep a closed screen in
     * memory.
     */
    inner class IdealistLoadListener(
        listView: ListView?,
        centerTextview: TextView?,
        resources: Resources?,
        lrView: View?,
        val isFromParagraphClick: Boolean
    ) : IdeaListCallback {
        val listView: WeakReference<ListView?>? = WeakReference(listView)
        val centerTipText: WeakReference<TextView?>? = WeakReference(centerTextview)
        val resource: WeakReference<Resources?>? = WeakReference(resources)
        val footView: WeakReference<View?> = WeakReference(lrView)
        var updateUIListener: UpdateUIListener? = null

        override fun onIdeasLoaded(
            isSuccess: Boolean,
            list: ArrayList<IdeaBean>?,
            page: Int,
            chapCount: Int,
            isLoadMore: Boolean
        ) {
            // If the list, tip text or resources were collected, the callback stops here; the
            // footer view is not part of this check.
            if (null == listView || null == listView.get() || null == centerTipText || null == centerTipText.get() || null == resource || null == resource.get())
                return
            if (isSuccess) {
                val adapter: IdeaAdapter? = getIdeaAdapter(listView.get(), isFromParagraphClick)
                if (null != adapter && null != list && 0 < list.size) {
                    // Read before setList, so it records whether the adapter was empty before this
                    // page was added.
                    val first = 0 == adapter.count
                    adapter.setList(list, page)
                    if (first && page == 1) updateUIListener!!.updateListViewUI(listView.get(), list)
                }

                // The footer is set up only for the first page of a fresh load.
                if (!isLoadMore && page == 1) curtView.initFooterView(listView.get(), footView.get())
                // After a load-more, scrolling no longer triggers loads and the loading flag stays
                // true. With 20 or more items the footer shows the end text; with fewer it is
                // removed, and if removal throws it is hidden.
                if (isLoadMore) {
                    mRequestLoading = true
                    listView.get()!!.setOnScrollListener(null)
                    // 加载完毕 超过listView的显示数目则替换视图 否则隐藏footerView
                    if (adapter!!.count >= 20) {
                        updateFootViewText(
                            listView.get(),
                            footView.get(), AppState.getResources().getString(R.string.idea_loading_end)
                        )
                    } else if (listView.get()!!.footerViewsCount > 0) try {
                        listView.get()!!.removeFooterView(footView.get())
                    } catch (e: Throwable) {
                        if (footView.get() != null) footView.get()!!.visibility = View.GONE
                    }
                } else mRequestLoading = false
                // An empty first page hides the list and shows idea_delete_all only when the
                // adapter is still empty. Otherwise the tip is cleared.
                if ((null == list || 0 == list.size) && page <= 1) {
                    if (adapter!!.count == 0) {
                        listView.get()!!.visibility = View.INVISIBLE
                        centerTipText.get()!!.text = resource.get()!!.getString(R.string.idea_delete_all)
                    } else {
                        centerTipText.get()!!.text = ""
                    }
                } else {
                    centerTipText.get()!!.text = ""
                }
                // After any successful load the tip text is disabled.
                centerTipText.get()!!.isEnabled = false
            } else {
                // On failure the loading flag stays true and the footer is taken down.
                mRequestLoading = true
                if (listView.get()!!.footerViewsCount > 0) removeFootView(
                    listView.get(), footView.get(), updateUIListener
                )
                // A failed first page shows the error, and enables the tip text, only when the
                // list's adapter holds no items.
                if (page <= 1) {
                    // 如果加载失败 判断已经存在的adapter数量确定是否显示
                    if (listView.get()!!.adapter.count > 0) {
                        centerTipText.get()!!.isEnabled = false
                        centerTipText.get()!!.text = ""
                    } else {
                        centerTipText.get()!!.isEnabled = true
                        centerTipText.get()!!.text = resource.get()!!.getString(R.string.idea_loading_error)
                    }
                }
            }
        }

        fun setUpdateListener(updateListener: UpdateUIListener?) {
            updateUIListener = updateListener
        }
    }

    /**
     * A nested class, not inner, so it holds no presenter reference; the fragment is held weakly.
     */
    class IdeaNumLoadedListener internal constructor(fragment: BookBrowserFragment?) : NumLoadCallback {
        val browserFragment: WeakReference<BookBrowserFragment?>? = WeakReference(fragment)

        /**
         * Reapplies the core configuration only when the fragment is alive, its core is
         * initialised, and the loaded chapters include the current one. With ids [3, 5], current
         * chapter 5 triggers it and chapter 4 does not.
         */
        override fun onNumLoaded(isSuccess: Boolean, chapterIds: ArrayList<Int>) {
            if (browserFragment != null
                && browserFragment.get() != null
                && browserFragment.get()!!.isCoreInited()
                && chapterIds.contains(browserFragment.get()!!.mCurrentChapter))
                (browserFragment.get()!!.mCore as UICore).applyConfigChange()
        }
    }
}
