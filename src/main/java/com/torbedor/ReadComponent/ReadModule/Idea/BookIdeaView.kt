/*
 * Handles the reading screen's idea features: it keeps an idea menu's bottom view positioned
 * across layout changes, opens idea detail pages, prepares and shows the new-idea window, and
 * resizes and animates the idea dialog when its list height changes. BookIdeaView is built from a
 * BookBrowserFragment and an IBookIdeaPresenter and forwards both interfaces to them, so
 * unqualified members such as mBook, mIdeaDataManager and getIdeaNumAndList resolve through one of
 * these delegates. Both onIdeaItemClick and the new-idea window route item clicks to the same
 * URL-building path. updateUIHeight first commits the final layout params, then calls
 * performAnimate, which steps the views from their old sizes to the new ones by reflection on
 * View.setFrame.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.RelativeLayout

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.app.UrlBuilder
import com.torbedor.iReader.common.R
import com.torbedor.iReader.idea.bean.IdeaBean
import com.torbedor.iReader.idea.bean.ServerIdeaBean
import com.torbedor.iReader.newidea.Contents
import com.torbedor.iReader.newidea.NewIdeaPoint
import com.torbedor.iReader.online.ui.ActivityOnline
import com.torbedor.iReader.read.Config.ReadSettingsManager
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.tools.ListViewUtil
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.iReader.ui.view.widget.IdeaListView
import com.torbedor.iReader.ui.window.AbsWindow
import com.torbedor.iReader.ui.window.WindowIdea

import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder

/**
 * Implements IBookIdeaView itself and forwards IBookIdeaPresenter and IBookFragment to the
 * constructor arguments, so both objects must stay valid for as long as this view is used.
 */
class BookIdeaView(val bookBrowserFragment: BookBrowserFragment, ideaPresenter: IBookIdeaPresenter) : IBookIdeaView, IBookIdeaPresenter by ideaPresenter, IBookFragment by bookBrowserFragment {
    /**
     * Only while this is true does onGlobalLayoutChanged move the menu's bottom view.
     */
    var mIsPercentIdealMenu = false
    /**
     * Distance between the menu's bottom and its bottom view's bottom, taken on the first layout
     * change; zero means not yet measured, so a measured distance of zero is taken again on the
     * next call.
     */
    var mIdeaOffsetY = 0
    override var mIdeaMenu: AbsWindow? = null

    init {
        // Hands this instance to setView, which comes from one of the delegated interfaces.
        setView(this)
    }

    /**
     * Keeps the bottom view at a fixed distance above the menu's bottom. Example: menu bottom 1000
     * and bottom view bottom 900 store an offset of 100; if the menu bottom later becomes 800
     * while the bottom view is still at 900, the target is 700 and the view is shifted by -200.
     */
    override fun onGlobalLayoutChanged(activityRoot: View?) {
        if (activityRoot != null && activityRoot.findViewById<View>(android.R.id.content) != null) {
            // Without a menu or a bottom view there is nothing to reposition.
            if (mIdeaMenu == null || mIdeaMenu!!.bottomView == null) return
            if (mIsPercentIdealMenu) {
                if (mIdeaOffsetY == 0) //初始化
                    mIdeaOffsetY = mIdeaMenu!!.bottom - mIdeaMenu!!.bottomView.bottom
                val bottom = mIdeaMenu!!.bottomView.bottom
                // Despite its name, this is the target bottom edge, and offsetTopAndBottom shifts
                // the view by the difference between it and the current bottom.
                val top = mIdeaMenu!!.bottom - mIdeaOffsetY
                val bottomView = mIdeaMenu?.bottomView
                bottomView?.offsetTopAndBottom(top - bottom)
            }
        }
    }

    /**
     * A private idea only dismisses the window with that id. Any other idea opens ActivityOnline
     * with a URL chosen by whether the idea belongs to someone else. The position and callback
     * arguments are not read here.
     */
    fun onIdeaItemClick(poplistItem: IdeaBean,position: Int,onIdeaUpdateFinish: (String, BookHighLight, Boolean) -> Unit) {
        // Drops a click that comes too soon after the previous one.
        if (Util.inQuickClick()) return;
        if (poplistItem.isPrivate()) {
            bookBrowserFragment!!.mControl!!.dissmiss(900000002)
        } else {
            val intent =
                Intent(bookBrowserFragment.activity, ActivityOnline::class.java)
            if (poplistItem.isOrthersIdea()) {
                try {
                    val strID = poplistItem.id
                    var strNetUrl =
                        UrlBuilder.URL_OTHERS_IDEA + "&key=BIDEA" + strID
                    // The arguments fill the template's format specifiers in order: idea id, cycle
                    // id, book id and the UTF-8 URL-encoded unique value.
                    val format: String = String.format(strNetUrl,
                        strID,
                        poplistItem.cycleId,
                        mBook!!.bookItem.mBookID.toString() + "",
                        URLEncoder.encode(poplistItem.unique, "utf-8")
                    )
                    strNetUrl = UrlBuilder.appendURLParam(format)
                    intent.putExtra("url", strNetUrl)
                } catch (e1: UnsupportedEncodingException) {
                    LogUtil.e(e1)
                }
            } else {
                try {
                    val strBookId: String = mBook!!.bookItem.mBookID.toString() + ""
                    val strNetUrl: String =
                        UrlBuilder.URL_OWN_IDEA + "&key=BIDEA" + strBookId
                    // The own-idea template takes only the book id and the encoded unique value.
                    val format: String = String.format(strNetUrl,
                        strBookId,
                        URLEncoder.encode(poplistItem.unique, "utf-8")
                    )
                    val strNetUrlAppPara: String = UrlBuilder.appendURLParam(format)
                    intent.putExtra("url", strNetUrlAppPara)
                } catch (e: UnsupportedEncodingException) {
                    LogUtil.e(e)
                }
            }
            // The result comes back to the fragment's onActivityResult with this request code.
            bookBrowserFragment.startActivityForResult(
                intent,
                4099
            )
            Util.overridePendingTransition(bookBrowserFragment.activity,
                R.anim.push_left_in,
                R.anim.push_left_out
            )
        }
    }

    /**
     * Looks up the ideas for the tapped range and builds a styled list view and adapter for them.
     * The rect argument is not read.
     */
    override fun showIdeaListView(
        rect: Rect?,
        isUp: Boolean,
        startOffset: Int,
        chapterIndex: Int,
        endOffset: Int
    ) {
        // On a patch page the tap is passed on to the next page, and no idea list is built.
        if (bookBrowserFragment!!.isCoreInited() && (bookBrowserFragment!!.mCore as UICore).isPatchPageCur()) {
            bookBrowserFragment!!.browserPresenter.transferClickToNextPage()
            return
        }
        bookBrowserFragment!!.browserPresenter.resetRequestPage()
        val ideaNumTemp: Pair<Int?, ArrayList<IdeaBean>?> = getIdeaNumAndList(isUp, startOffset, chapterIndex, endOffset)
        val ideaNum =  ideaNumTemp.first
        var ideaList = ideaNumTemp.second
        // Only an explicit count of zero stops here; a null count continues with whatever list
        // came back.
        if (ideaNum == 0) return

        val ideaCount = if (ideaList == null) 0 else ideaList.size
        val ideaListView: ListView = IdeaListView(bookBrowserFragment!!.activity)
        ideaListView.id = R.id.idea_dialog_listView
        ideaListView.dividerHeight = 0
        ideaListView.cacheColorHint = 0
        // A transparent selector and no divider, scrollbar or overscroll keep the list from
        // drawing its own chrome.
        ideaListView.selector = ColorDrawable(Color.TRANSPARENT)
        ideaListView.isVerticalScrollBarEnabled = false
        ideaListView.overScrollMode = View.OVER_SCROLL_NEVER

        val ideaAdapter = IdeaAdapter(
            ideaList,
            ReadSettingsManager.getInstance().generalConfig.enableNight,
            isUp,
            bookBrowserFragment
        )
        ideaListView.adapter = ideaAdapter

        // Joins the unique values of ideas that are neither someone else's nor private,
        // comma-separated; for uniques a and b the trailing comma is removed, leaving "a,b".
        val strUniques = StringBuilder()
        for (i in 0 until ideaCount) {
            val item = if (ideaList == null) null else ideaList!![i]
            if (item == null) continue
            if (!item.isOrthersIdea() && !item.isPrivate()) {
                strUniques.append(item.unique)
                strUniques.append(",")
            }
        }
        if (strUniques.length > 0) strUniques.deleteCharAt(strUniques.length - 1)
    }


    /**
     * Prepare must run before LoadData and show, because it supplies the window's activity, data
     * manager, range, chapter name and page index.
     */
    override fun showNewIdeaView(isUp: Boolean, startOffset: Int, chapterIndex: Int, endOffset: Int, currentPageIndex: Int) {
        bookBrowserFragment.newIdeaWindow.Prepare(
            bookBrowserFragment!!.activity,
            mIdeaDataManager,
            startOffset,
            endOffset,
            chapterIndex,
            bookBrowserFragment!!.getCurChapterName(),
            currentPageIndex
        )
        bookBrowserFragment.newIdeaWindow.LoadData()
        // Publishing goes through onClickIdeaListWriteThis as a new idea; when it finishes, the
        // window refreshes with the returned content and a click event with placeholder topic
        // fields is recorded.
        bookBrowserFragment.newIdeaWindow.setOnSendCommitClickListener { list ->
            onClickIdeaListWriteThis(list, true, "发布自己的想法…", startOffset, endOffset) { content: String, book: BookHighLight, isChecked: Boolean ->
                bookBrowserFragment.newIdeaWindow.updateDiff(content, book, isChecked)

                NewIdeaPoint.clickWindow(
                    bookBrowserFragment!!.getCurChapterName(),
                    currentPageIndex,
                    "None",
                    "None",
                    arrayListOf(Contents("发布", null, null, "button"))
                )
            }
        }

        // Item clicks reuse onIdeaItemClick; only ServerIdeaBean items are also reported, with a
        // flag derived from comparing the label to a fixed string and a style chosen by the item
        // name.
        bookBrowserFragment.newIdeaWindow.setOnItemClickListener { itemView, position, item, itemName ->
            onIdeaItemClick(item, position) { content: String, book: BookHighLight, isChecked: Boolean ->
                bookBrowserFragment.newIdeaWindow.updateDiff(content, book, isChecked)
            }

            if (item is ServerIdeaBean) {
                val hot = if (item.label == "热门") "是" else "否"
                val itemStyle = if (itemName == "想法") "idea" else "button"
                NewIdeaPoint.clickWindow(
                    bookBrowserFragment!!.getCurChapterName(),
                    currentPageIndex,
                    item.topic_id,
                    hot,
                    arrayListOf(Contents(itemName, position.toString(), item.topic_id, itemStyle))
                )
            }
        }
        bookBrowserFragment.newIdeaWindow.show()
    }



    /**
     * Locked on this instance so that concurrent calls do not interleave their layout changes. The
     * list's target height is 54dp when there are no items; otherwise it covers up to three items
     * measured at the book view's width minus both side margins (shl(1) doubles the margin). The
     * dialog then grows by the difference, addH.
     */
    @Synchronized
    override fun updateUIHeight(listview: ListView, isUp: Boolean) {
        val padding = bookBrowserFragment!!.resources.getDimensionPixelSize(R.dimen.padding_margin_10)
        val ideaMaxNum = 3
        val listPadding =
            bookBrowserFragment!!.resources.getDimensionPixelSize(R.dimen.dialog_idea_lr_margin)
        val adapter =
            if (listview.adapter is IdeaAdapter) listview.adapter as IdeaAdapter else if (listview.adapter is HeaderViewListAdapter) (listview.adapter as HeaderViewListAdapter).wrappedAdapter as IdeaAdapter else null
        val defaultHeight =
            Util.dipToPixel(bookBrowserFragment!!.activity, 54)
        val listviewHeight =
            if (adapter == null || adapter.count == 0) defaultHeight else ListViewUtil.getIdeaLimitListViewHeight(
                listview,
                adapter,
                ideaMaxNum,
                bookBrowserFragment!!.mBookView!!
                    .measuredWidth.minus(listPadding.shl(1))
            )

        if (bookBrowserFragment!!.mControl.isShowing(900000002)) {
            val ideaDialogWindow = bookBrowserFragment!!.mControl.getWindow(
                900000002
            ) as? WindowIdea
            if (ideaDialogWindow != null) {
                val contentView = ideaDialogWindow.getChildAt(0)
                val controlView = contentView.findViewById<View>(R.id.idea_dialog_bg_context_view)
                val listControl = controlView?.findViewById<View>(R.id.idea_dialog_out_list_control)
                var addH = listviewHeight - defaultHeight
                // When isUp is true, the dialog keeps its top and grows downward, so addH is
                // capped at the book view's bottom. Example: parent 1800, top margin 1200, height
                // 400 and addH 300 give a bottom of 1900, so addH drops to 200.
                if (isUp) {
                    val parentHeight = bookBrowserFragment!!.mBookView!!.measuredHeight
                    val contentParams = contentView.layoutParams as RelativeLayout.LayoutParams
                    val newBottom = contentParams.topMargin + (contentView.layoutParams as RelativeLayout.LayoutParams).height + addH
                    if (newBottom >= parentHeight) addH = parentHeight - (contentParams.topMargin + (contentView.layoutParams as RelativeLayout.LayoutParams).height)
                } else if (addH > (contentView.layoutParams as RelativeLayout.LayoutParams).topMargin) {
                    addH = (contentView.layoutParams as RelativeLayout.LayoutParams).topMargin
                }

                val topTemp =
                    if (!isUp) (contentView.layoutParams as RelativeLayout.LayoutParams).topMargin - addH else (contentView.layoutParams as RelativeLayout.LayoutParams).topMargin
                // New params are built from the current laid-out width and height; only the top
                // margin and left margin are carried over.
                val layoutParams = RelativeLayout.LayoutParams(
                    contentView.width,
                    contentView.height + addH
                )
                layoutParams.leftMargin = (contentView.layoutParams as RelativeLayout.LayoutParams).leftMargin
                layoutParams.topMargin = topTemp
                contentView.layoutParams = layoutParams
                if (controlView != null) controlView.layoutParams =
                    RelativeLayout.LayoutParams(
                        controlView.width,
                        controlView.height + addH
                    )
                // The inner list container is resized only when the dialog grows upward.
                if (!isUp && listControl != null) listControl.layoutParams =
                    RelativeLayout.LayoutParams(
                        listControl.width,
                        listControl.height + addH
                    )
                val lp2 = listview.layoutParams
                lp2!!.height = listview.height + addH
                listview.layoutParams = lp2
                // width and height still report the last layout pass, so the animations below
                // start from the pre-resize sizes. An animated property whose start and end values
                // are both 0 is left alone.
                var listenerDown: View? = null
                if (isUp) {
                    if (controlView != null) listenerDown =
                        controlView.findViewById<View>(R.id.idea_dialog_bottom_click_layout_up)
                    // controlView's height and the up-side click layout's top margin both move by
                    // addH.
                    if (controlView != null && listenerDown != null) performAnimate(
                        arrayOf<View>(controlView, listenerDown),
                        intArrayOf(controlView.height, 0),
                        intArrayOf(controlView.height + addH, 0),
                        intArrayOf(0, (listenerDown.layoutParams as RelativeLayout.LayoutParams).topMargin),
                        intArrayOf(0, (listenerDown.layoutParams as RelativeLayout.LayoutParams).topMargin + addH),
                        300
                    )
                } else {
                    if (controlView != null) listenerDown =
                        controlView.findViewById<View>(R.id.idea_dialog_bottom_click_layout_down)
                    // controlView's top moves from margin+addH+padding to margin+padding while its
                    // height grows; the down-side click layout's top moves by addH and the list
                    // container's height grows by addH.
                    if (controlView != null && listenerDown != null && listControl != null) performAnimate(
                        arrayOf<View>(controlView, listenerDown, listControl),
                        intArrayOf(
                            controlView.height,
                            0,
                            listControl.height
                        ),
                        intArrayOf(
                            controlView.height + addH,
                            0,
                            listControl.height + addH
                        ),
                        intArrayOf(
                            (controlView.layoutParams as RelativeLayout.LayoutParams).topMargin + addH + padding,
                            (listenerDown.layoutParams as RelativeLayout.LayoutParams).topMargin,
                            0
                        ),
                        intArrayOf(
                            (controlView.layoutParams as RelativeLayout.LayoutParams).topMargin + padding,
                            (listenerDown.layoutParams as RelativeLayout.LayoutParams).topMargin + addH,
                            0
                        ),
                        300
                    )
                }
            }
        }
    }

    private fun initViewAndShowIdeaList(
        isUp: Boolean,
        startOffset: Int,
        chapterIndex: Int,
        ideaList: ArrayList<IdeaBean>?,
        endOffset: Int,
        ideaCount: Int,
        ideaListView: IdeaListView,
        strUniques: StringBuilder,
        rect: Rect?,
        footView: View?,
        ideaAdapter: IdeaAdapter
    ) {}

    private fun onClickIdeaListWriteThis(
        list: ArrayList<IdeaBean>,
        isNewIdea: Boolean,
        hint: String,
        startOffset: Int,
        endOffset: Int,
        onIdeaUpdateFinish: (String, BookHighLight, Boolean) -> Unit
    ) {}

    override fun initFooterView(listView: ListView?, footView: View?) {}

    /**
     * The arrays are parallel: index i of src/destion (height) and of startTop/endTop (top margin)
     * applies to target[i]. A pair of zeros leaves that property unchanged for that view.
     */
    private fun performAnimate(
        target: Array<View>?,
        src: IntArray,
        destion: IntArray,
        startTop: IntArray,
        endTop: IntArray,
        time: Int
    ) {
        if (target == null) return
        // View.setFrame is looked up by reflection so that each frame can place the view directly;
        // when the lookup returns null, only the layout params change, and they take effect at the
        // next layout pass.
        val amProxy = Util.getMethod(
            View::class.java,
            "setFrame",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
        )
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            for (i in target.indices) {
                val view: View = target[i]
                val lp: RelativeLayout.LayoutParams =
                    view.layoutParams as RelativeLayout.LayoutParams
                if (startTop[i] != 0 || endTop[i] != 0) {
                    val a = (endTop[i] - startTop[i]) * value
                    // A positive fractional step gets one extra pixel before the sum is truncated,
                    // so the value moves away from the start in both directions. Example: start
                    // 10, end 20, fraction 0.25 gives a=2.5 and 10+3.5 truncates to 13; start 20,
                    // end 10 gives 17.5, which truncates to 17.
                    val d = if (a > 0 && a % 1 != 0f) a + 1 else a
                    lp.topMargin = (startTop[i] + d).toInt()
                }
                if (src[i] != 0 || destion[i] != 0) {
                    val a = (destion[i] - src[i]) * value
                    val d = if (a > 0 && a % 1 != 0f) a + 1 else a
                    lp.height = (src[i] + d).toInt()
                }
                // Left and right stay as laid out, and top and bottom come from the interpolated
                // margin and height.
                if (amProxy != null) {
                    try {
                        amProxy.invoke(
                            view,
                            view.left,
                            lp.topMargin,
                            view.right,
                            lp.topMargin + lp.height
                        )
                    } catch (e: IllegalAccessException) {
                        LogUtil.e(e)
                    } catch (e: InvocationTargetException) {
                        LogUtil.e(e)
                    }
                }
            }
        }
        // The whole set of views moves on one animator, from fraction 0 to 1 over time
        // milliseconds.
        animator.setDuration(time.toLong()).start()
    }
}
