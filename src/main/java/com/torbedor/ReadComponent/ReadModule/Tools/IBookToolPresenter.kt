/*
 * Declares the presenter side of the reader tools on top of IBookPresenterBase: dictionary install
 * and update prompts, loading a recent count for a book, highlight sharing, and a teenagers-mode
 * long-press restriction on a MainView.
 */
package com.torbedor.ReadComponent.ReadModule.Tools

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook
import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.iReader.JNI.controler.MainView
import com.torbedor.iReader.JNI.runtime.BookHighLight

interface IBookToolPresenter : IBookPresenterBase {
    fun alertDictUpdate()
    fun alertDictInstall()
    fun loadCircleRecentCount(book: BaseBook)
    val isShareDigest: Boolean
    fun highlightShare(hihlight: BookHighLight?)
    fun disableLongPressInTeenagersMode(mainView: MainView)
}
