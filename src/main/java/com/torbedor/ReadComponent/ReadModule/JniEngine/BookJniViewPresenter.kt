/*
 * Acts as the reader presenter for the native page engine: book, book id, core, presenter and
 * delivery flag are all read through the wrapped fragment, and it drives chapter unlocking.
 * unLockFee buys the book over the network and keeps each pending book id in a set so repeated
 * taps do nothing. gotoFeeH5 opens a payment flow instead. On success, both paths save the
 * auto-order choice and download the current chapter again. setView must be called before curtView
 * is read.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookBase
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetListener
import com.torbedor.ReadComponent.ReadModule.util.ReaderNetUtil
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.runtime.ReaderController
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.core.fee.FeeManager
import com.torbedor.login.fee.ZYPayListener
import com.torbedor.login.fee.ZYPayUtil
import com.torbedor.login.open.config.ZYPlatformMedia

class BookJniViewPresenter(val bookBrowserFragment: BookBrowserFragment) : IBookJniViewPresenter, IBookFragment by bookBrowserFragment {
    // ids of books whose unlock request is still running
    private val setFeeBook = HashSet<String>()

    /**
     * Set only by setView, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var curtView: IBookJniViewView

    override fun onPageEventChange(chapIndex: Int, pageIndex: Int, pageCount: Int, eventType: Int, `val`: Int) {

    }


    override fun onBookOpen() {
        super.onBookOpen()
        // mBook is a property with a custom getter, so Kotlin cannot smart-cast it and the
        // explicit cast is needed; the footer manager gets the core and fragment only for a
        // BookBase that has one.
        if (mBook is BookBase) {
            var bookChapterFooterManager=(mBook as BookBase).getBookChapterFooterManager()
            if(bookChapterFooterManager != null){
                bookChapterFooterManager.setCore(mCore)
                bookChapterFooterManager.setFragment(bookBrowserFragment, mBook)
            }
        }
    }

    override fun getLoadPagePatchAdItem(chapIndex: Int, pageIndex: Int, rect_width: Int, rect_height: Int,
                                        needReloadRd: Boolean, isMixSplicingDelayBlock: Boolean): Array<JNIAdItem>? {
        return null
    }

    override fun setConfigEnableKeyTouchEvent(enable: Boolean) {
        // The call is skipped until the core is ready; after that, mCore must be a UICore or the
        // cast throws ClassCastException.
        if (!isCoreInited()) {
            return
        }
            (mCore as UICore).setConfigEnableKeyTouchEvent(enable)
    }

    override fun setView(view: IBookViewBase) {
        // Any view that is not an IBookJniViewView makes this cast throw ClassCastException.
        curtView = view as IBookJniViewView
    }

    override fun unLockFee(isAutoChecked: Boolean) {
        // A call while a request for the same book is still pending returns here, so no second
        // dialog or purchase starts.
        if (setFeeBook.contains(mBookId)) {
            return
        }
        bookBrowserFragment.showProgressDialog("解锁中...")
        if (bookBrowserFragment.mBookId != null) {
            setFeeBook.run {
                add(bookBrowserFragment.mBookId!!)
            }
            //网络解锁
            ReaderNetUtil.buyBook(bookBrowserFragment.mBookId, object : ReaderNetListener<Any> {
                override fun onFail(code: Int, msg: String?) {
                    // Results are posted to AppState's current handler before the dialog and toast
                    // are touched; removing the id lets the user try again.
                    AppState.getCurrHandler().post {
                        bookBrowserFragment.hideProgressDialog()
                        setFeeBook.remove(bookBrowserFragment.mBookId)
                        AppState.showToast("解锁失败，请稍后重试")
                    }
                }

                override fun onSuccess(result: Any?) {
                    AppState.getCurrHandler().post {
                        bookBrowserFragment.hideProgressDialog()
                        val bookActivity = bookBrowserFragment.mBookActivity
                        if (bookActivity != null) {
                            // Ends the gesture hijack and stores the auto-order choice under this
                            // group's id, name and cover.
                            bookActivity.cancelGestureHijack()
                            FeeManager.setAutoOrder(isAutoChecked, bookActivity.groupBookBean.groupId.toString(),
                                    bookActivity.groupBookBean.groupName, bookActivity.groupBookBean.cover)
                        }
                        AppState.showToast(bookBrowserFragment.resources
                                .getString(com.torbedor.iReader.common.R.string.str_unlock_success))
                        // The id is cleared first, then the chapter the reader is on is requested
                        // again through downLoadChapByCache.
                        setFeeBook.remove(bookBrowserFragment.mBookId)
                        val book = bookBrowserFragment.mBook
                        if (book != null) {
                            var curtIndex = book.getCurrChapIndex()
                            bookBrowserFragment.mBook?.downLoadChapByCache(curtIndex)
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Shared by every instance; onBuyBookSucceed sets it from the payment status.
         */
        var isNeedShowToast = false
    }

    override fun gotoFeeH5(payParams: Map<String, String>?) {
        // Starts as true and is overwritten by onAutoBuyClick, so the auto-order saved after a
        // purchase follows the last toggle made in the pay flow.
        var isAutoOrder = true
        ZYPayUtil.payBuy(bookBrowserFragment.activity, bookBrowserFragment.mBookActivity?.groupId.toString(), bookBrowserFragment.mBookId,
                bookBrowserFragment.bookName, payParams,
                object : ZYPayListener {
                    override fun onAutoBuyClick(isChecked: Boolean) {
                        isAutoOrder = isChecked
                    }

                    override fun onSucceed(platform: ZYPlatformMedia?, status: String?) {
                        // Only a "vip" status, in any letter case, counts as a finished purchase
                        // here; it is forwarded as lowercase "vip", and any other status does
                        // nothing.
                        if (status != null && status.equals("vip", ignoreCase = true)) {
                            onBuyBookSucceed("vip")
                        }

                    }

                    // When no book is loaded nothing happens, so neither the auto-order choice nor
                    // isNeedShowToast changes.
                    override fun onBuyBookSucceed(status: String?) {
                        val book = bookBrowserFragment.mBook
                        if (book != null) {
                            val chapterIndex = book.getCurrChapIndex()

                            val bookActivity = bookBrowserFragment.mBookActivity
                            if (bookActivity != null) {
                                bookActivity.cancelGestureHijack()
                                FeeManager.setAutoOrder(isAutoOrder, bookActivity.groupBookBean.groupId.toString(),
                                        bookActivity.groupBookBean.groupName, bookActivity.groupBookBean.cover)
                            }

                            bookBrowserFragment.mBook?.downLoadChapByCache(chapterIndex)
                            // Case-sensitive match: a call coming from onSucceed always passes
                            // "vip" and sets this to true, while any other status sets it to
                            // false.
                            isNeedShowToast = "vip" == status
                        }

                    }


                    override fun onError(platform: ZYPlatformMedia?, result: String?, msg: String?) {
                        // Errors that carry no message show no toast.
                        if (msg != null) {
                            AppState.showToast(msg)
                        }
                    }

                })
    }


    override val jniItemCallBack: JNIAdItemCallback
    get() {
        // The callback is built on first read and kept in jniAdItemCallback, so later reads return
        // the same instance unless that field is reset to null.
        if(jniAdItemCallback == null){
            jniAdItemCallback = object :JNIAdItemCallback{
                override fun onDestory(adItem: JNIAdItem) {

                }

                override fun onHide(adItem: JNIAdItem) {
                }

                override fun onManageDetailPage() {
                }

                override fun onShow(adItem: JNIAdItem) {
                }

            }
        }
        return jniAdItemCallback as JNIAdItemCallback

    }

    /**
     * These members hold no state of their own; each read or write goes straight to the fragment,
     * so they always reflect its current values.
     */
    override val bookBrowserPresenter: BookBrowserPresenter
        get() = bookBrowserFragment.bookBrowserPresenter

    override val mBook: BaseBook?
        get() = bookBrowserFragment.mBook
    override val mBookId: String?
        get() = bookBrowserFragment.mBookId
    override val mCore: ReaderController
        get() = bookBrowserFragment.mCore

    override var mIsFromDelivery: Boolean?
        get() = bookBrowserFragment.mIsFromDelivery
        set(value) {
            bookBrowserFragment.mIsFromDelivery=value
        }

    override fun isCoreInited(): Boolean =
        bookBrowserFragment.isCoreInited()


    /**
     * Cache behind jniItemCallBack; null until the getter is first used.
     */
    var jniAdItemCallback: JNIAdItemCallback? = null

}
