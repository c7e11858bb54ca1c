/*
 * Draws paid-content overlays on reader pages that the native engine renders. When it is asked to
 * draw a page item of chapter-end type, it looks up that item's cached ReadOrder and adds one view
 * to the PageView: a taken-down notice, a charge/VIP prompt or a manual unlock prompt. Each view
 * is sized and placed from the item's rectangle, shifted by the core's scroll top height.
 * Presenter and fragment members are forwarded to the objects passed in, and the class registers
 * itself with the presenter when it is built. The click handlers skip rapid repeats, call the
 * fragment's presenter and report a tracking event.
 */
package com.torbedor.ReadComponent.ReadModule.JniView

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookJniViewPresenter
import com.torbedor.ReadComponent.ReadModule.JniEngine.IBookJniViewView
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderChargeVipView
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderUndercarriageView
import com.torbedor.ReadComponent.ReadModule.ui.view.ReaderUnlockView
import com.torbedor.ReadComponent.Utils.ReaderTrackUtils
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.app.IntentKeys
import com.torbedor.iReader.core.fee.FeeManager
import com.torbedor.iReader.tools.Util

class BookJniViewView(val bookBrowserFragment: BookBrowserFragment, viewPresenter: IBookJniViewPresenter) : IBookJniViewView, IBookJniViewPresenter by viewPresenter, IBookFragment by bookBrowserFragment {
    init {
        // Registering here gives the presenter this view before any draw callbacks reach it.
        viewPresenter.setView(this)
    }

    /**
     * 绘制收费相关界面（下架、充值/会员、手动解锁）
     */
    private fun drawFeeView(pageView: PageView, ad: JNIAdItem) {
        // The cache is keyed by the item's adId as a string, so adId 42 looks up "42"; with no
        // entry, nothing is drawn for the item.
        val readOrder: ReadOrder = BookBrowserPresenter.mCacheReadOrders[ad.adId.toString()] ?: return
        // The branches are checked in order and only one can apply: an invalid book wins over the
        // charge view, which wins over the unlock view.
        if (readOrder.isInvalidBook) {
            if (AppState.debugToastEnabled) {
                Log.d(bookBrowserFragment.TAG, "drawFeeView isInvalidBook:" + ad.adId)
            }
            val unToolsView = ReaderUndercarriageView(bookBrowserFragment.mBookActivity)
            pageView.addView(unToolsView, getFeeViewParams(ad))
        } else if (readOrder.isShowChargeView) {
            if (AppState.debugToastEnabled) {
                Log.d(bookBrowserFragment.TAG, "drawFeeView chargeview:" + ad.adId)
            }
            val chargeView = ReaderChargeVipView(bookBrowserFragment.mBookActivity)
            val activity = bookBrowserFragment.mBookActivity
            // The charge view is created either way, but it is only filled, attached, wired and
            // marked as exposed when the activity exists.
            if (activity != null) {
                // mBookId must be non-null here, because the !! throws otherwise.
                val could = activity.groupBookBean.getUnReadCount(bookBrowserFragment.mBookId!!.toInt())
                chargeView.setData(readOrder, could, activity.groupBookBean.totalCanReadCount)
                pageView.addView(chargeView, getFeeViewParams(ad))
                chargeView.setOnContentClickListener(object : ReaderChargeVipView.OnChargeOrVipClick {
                    override fun onChargeClick(isVipUseChecked: Boolean) {
                        // When Util.inQuickClick() returns true, the handler exits before any fee
                        // action or tracking.
                        if (Util.inQuickClick()) {
                            return
                        }
                        val fragment = bookBrowserFragment
                        (fragment.presenter as BookBrowserPresenter).gotoFeeH5(null)
                        activity.clearExposeSymbol()
                        // The tracked action label depends on whether the VIP-use box was checked
                        // when the user clicked.
                        ReaderTrackUtils.readerContentClick(
                            bookBrowserFragment.getArguments()?.getString(IntentKeys.sourceKey),
                            activity.groupBookBean.groupId.toString(),
                            activity.groupBookBean.groupName,
                            if (isVipUseChecked) "会员免费读" else "充值",
                            activity.groupBookBean.curIndex,
                            bookBrowserFragment.mBookId,
                            readOrder
                        )
                    }
                })
                activity.setHasExpose(chargeView)
            }
        } else if (readOrder.isShowHandUnLockView(bookBrowserFragment.mBookActivity.let { it != null && FeeManager.isAutoOrderByGroupId(it.groupId) })) {
            if (AppState.debugToastEnabled) {
                Log.d(bookBrowserFragment.TAG, "drawFeeView unlockview:" + ad.adId)
            }
            val unlock = ReaderUnlockView(bookBrowserFragment.mBookActivity)
            unlock.setData(readOrder)
            val activity = bookBrowserFragment.mBookActivity
            if (activity != null) {
                unlock.setOnContentClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (Util.inQuickClick()) {
                            return
                        }
                        // The unlock request carries the state of the view's auto-order checkbox.
                        bookBrowserFragment.presenter.unLockFee(unlock.isAutoOrderChecked)
                        ReaderTrackUtils.readerContentClick(
                            bookBrowserFragment.getArguments()?.getString(IntentKeys.sourceKey),
                            activity.groupBookBean.groupId.toString(),
                            activity.groupBookBean.groupName,
                            "点击解锁",
                            activity.groupBookBean.curIndex,
                            bookBrowserFragment.mBookId,
                            readOrder,
                            unlock.isAutoOrderChecked
                        )
                    }
                })
                // The listener is set before the view is attached, the reverse of the order used
                // in the charge branch.
                pageView.addView(unlock, getFeeViewParams(ad))
                activity.setHasExpose(unlock)
            }
        }
    }

    /**
     * Width and height are truncated to Int. The top margin is rect.top minus the scroll top
     * height, so a top of 1200.7 with a scroll height of 300 gives 900.
     */
    private fun getFeeViewParams(ad: JNIAdItem): FrameLayout.LayoutParams {
        val w = ad.adRect.width().toInt()
        val h = ad.adRect.height().toInt()
        val params = FrameLayout.LayoutParams(w, h)
        // mCore is cast to UICore to read the scroll offset; the margin is measured from that
        // scrolled origin.
        val scrollTopHeight = (mCore as UICore).getScrollTopHeight()
        params.topMargin = (ad.adRect.top - scrollTopHeight).toInt()
        return params
    }

    override fun onDestroy() {
        // The explicit super qualifier picks the IBookJniViewPresenter implementation of
        // onDestroy.
        super<IBookJniViewPresenter>.onDestroy()
    }

    override fun onDrawPageAdItem(pageView: PageView, item: JNIAdItem?) {
        if (item == null) {
            return
        }
        // Only chapter-end items get fee views, and only when mBook is a BookBase; all other items
        // are ignored.
        if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value) {
            if (bookBrowserFragment.mBook !is BookBase) {
                return
            }
            drawFeeView(pageView, item)
        }
    }

    override fun onViewCreated(view: android.view.View?, savedInstanceState: Bundle?) {
        // The explicit super qualifier picks the IBookJniViewPresenter implementation of
        // onViewCreated.
        super<IBookJniViewPresenter>.onViewCreated(view, savedInstanceState)
    }
}
