/*
 * Declares the presenter side of the native page view. It supplies the ad item callback and
 * receives page change events that carry the page type, reload count, turn direction, current
 * chapter and cache chapter indices. It also toggles key and touch handling, fetches patch ad
 * items for a page slot, and opens the fee H5 page or changes the fee lock.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback

interface IBookJniViewPresenter : IBookPresenterBase {

    val jniItemCallBack: JNIAdItemCallback

    fun onPageEventChange(currPageType: Int, reloadPageCount: Int, turnNext: Int, currChap: Int, currCacheChap: Int)

    fun setConfigEnableKeyTouchEvent(enable: Boolean)

    /**
     * The returned array may be null, so callers must check it.
     */
    fun getLoadPagePatchAdItem(
        currChap: Int,
        index: Int,
        startIndex: Int,
        screenIndex: Int,
        hasChapterEnd: Boolean,
        pageAdExposure: Boolean
    ): Array<JNIAdItem>?

    fun gotoFeeH5(params: Map<String, String>?)

    fun unLockFee(isLock: Boolean)
}
