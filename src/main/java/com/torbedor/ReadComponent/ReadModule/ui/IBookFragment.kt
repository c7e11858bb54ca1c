/*
 * Contract for a reader host that exposes the open book, its ReaderController, the book id, a
 * delivery flag, an init check and a presenter.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.iReader.JNI.runtime.ReaderController

interface IBookFragment {
    val mBook: BaseBook?

    val mCore: ReaderController

    val mBookId: String?

    var mIsFromDelivery: Boolean?

    fun isCoreInited(): Boolean

    val bookBrowserPresenter: BookBrowserPresenter
}
