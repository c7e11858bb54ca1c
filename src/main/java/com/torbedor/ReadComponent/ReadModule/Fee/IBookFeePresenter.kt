/*
 * Declares the presenter contract that returns a chapter-end fee item, or null.
 */
package com.torbedor.ReadComponent.ReadModule.Fee

import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.iReader.JNI.ui.JNIAdItem

interface IBookFeePresenter : IBookPresenterBase {
    fun getFeeItem(bookId: String, index: Int): JNIAdItem?
}
