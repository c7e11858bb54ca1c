/*
 * Decides whether a chapter-end fee page follows a given chapter, and how tall that page is. It
 * looks up a cached read order by the book id joined with the one-based chapter number. It then
 * tests the invalid book, charge view and hand-unlock cases in that order, and the first match
 * wins. Each item spans the display width and uses the joined key as its id. Fragment members are
 * delegated to the BookBrowserFragment.
 */
package com.torbedor.ReadComponent.ReadModule.Fee

import android.graphics.RectF
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.core.fee.FeeManager
import com.torbedor.iReader.plugin.PluginBridge
import com.torbedor.iReader.tools.Util

class BookFeePresenter(val bookBrowserFragment: BookBrowserFragment) : IBookFeePresenter, IBookFragment by bookBrowserFragment {
    /**
     * Set only through setView, which BookFeeView's constructor calls.
     */
    lateinit var curtView: IBookFeeView

    override fun setView(view: IBookViewBase) {
        // Throws ClassCastException if the view does not implement IBookFeeView.
        curtView = view as IBookFeeView
    }

    override fun getFeeItem(bookId: String, index: Int): JNIAdItem? {
        //获取订单信息
        val order = BookBrowserPresenter.mCacheReadOrders.get(bookId + (index + 1))
        // A missing order, an order with no charging info, or a free chapter gets no fee page.
        if (order == null || order.chargingInfo == null || order.isFreeChapter(index + 1)) {
            return null
        }
        //无效书籍
        else if (order.isInvalidBook) {
            val feeItem = JNIAdItem()
            feeItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value
            feeItem.adForbidSelfPage = false
            feeItem.adRect = RectF(0f, 0f, PluginBridge.getDisplayWidth().toFloat(), Util.dipToPixel(208).toFloat())
            // The joined key must parse as an Int, or toInt throws NumberFormatException.
            feeItem.adId = (bookId + (index + 1)).toInt()
            return feeItem
        }
        //展示章节结尾收费视图
        else if (order.isShowChargeView) {
            val adItem = JNIAdItem()
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value
            adItem.adForbidSelfPage = false
            adItem.adId = (bookId + (index + 1)).toInt()
            // The height is 390 dp when the VIP guide shows, otherwise 173 dp.
            if (order.isShowVIPGuide(
                            bookBrowserFragment.mBookActivity!!.getGroupBookBean().getTotalCanReadCount(),
                            bookBrowserFragment.mBookActivity!!.getGroupBookBean().getUnReadCount(bookBrowserFragment.mBookId!!.toInt()))) {
                adItem.adRect = RectF(0f, 0f, PluginBridge.getDisplayWidth().toFloat(), Util.dipToPixel(390).toFloat())
            } else {
                adItem.adRect = RectF(0f, 0f, PluginBridge.getDisplayWidth().toFloat(), Util.dipToPixel(173).toFloat())
            }
            return adItem
        }
        //手动解锁
        else if (order.isShowHandUnLockView(bookBrowserFragment.mBookActivity != null && FeeManager.isAutoOrderByGroupId(bookBrowserFragment.mBookActivity!!.getGroupId()))) {
            val adItem = JNIAdItem()
            adItem.adId = (bookId + (index + 1)).toInt()
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value
            adItem.adForbidSelfPage = false
            adItem.adRect = RectF(0f, 0f, PluginBridge.getDisplayWidth().toFloat(), Util.dipToPixel(278).toFloat())
            return adItem
        }
        // An order that is valid but needs neither view gets no page.
        return null
    }

}
