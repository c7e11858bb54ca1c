/*
 * Declares the presenter contract for ideas (reader comments tied to a book paragraph): it tracks
 * whether a request is in flight and which page comes next, creates or updates paragraph and
 * percent ideas, pages more ideas into a list, and returns idea counts with their lists.
 * Implementations also expose the IdeaManager that initIdeaManager sets up and the listener that
 * reports loaded idea counts to a BookBrowserFragment.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.iReader.idea.bean.IdeaBean
import com.torbedor.iReader.idea.IdeaManager
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import kotlin.Pair

/**
 * Presenter and view meet through IBookPresenterBase and IBookViewBase, so idea features share
 * their lifecycle with the other book presenters.
 */
interface IBookIdeaPresenter : IBookPresenterBase {
    //是否请求中
    fun isRequestLoading(): Boolean

    //重置页数
    fun resetRequestPage()

    //更新或者添加段评
    fun updateOrAddParaIdea(paraId: String, independent: Boolean, ideaId: String?, limit: Boolean, permission: Boolean)

    //新增想法百分比
    fun newPercentIdea(bookId: String, paraId: String, independent: Boolean)

    /**
     * Both the list and the pull-down header are nullable; bForward picks the paging direction,
     * and footer is the list footer view that the load uses.
     */
    fun loadMoreIdeaData(pListViewIdea: ListView?,
                         frHeadPullDown: TextView?,
                         bForward: Boolean,
                         bookId: Int,
                         paraId: Int,
                         chapId: Int,
                         chapOffset: String,
                         independent: Boolean,
                         footer: View)

    //获取想法集
    fun getIdeaNumAndList(independent: Boolean, bookId: Int, paraId: Int, number: Int): Pair<Int?, ArrayList<IdeaBean>?>

    //初始化IdeaManager
    fun initIdeaManager(book: BaseBook?)
    /**
     * The fragment may be null; the listener is still returned non-null.
     */
    fun getIdeaNumLoadedListener(fragment: BookBrowserFragment?): BookIdeaPresenter.IdeaNumLoadedListener

    //ideaManager
    val mIdeaDataManager: IdeaManager?

    val mIdeaNumloadedListener: BookIdeaPresenter.IdeaNumLoadedListener?
}
