/*
 * Declares the reader menu presenter's contract: config setup and dispatch, night-mode state,
 * top-bar back handling and like-count requests and uploads for a book.
 */
package com.torbedor.ReadComponent.ReadModule.Menu

import com.torbedor.ReadComponent.ReadModule.bean.ReaderLikeInfo
import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.iReader.read.Config.ConfigChangeDispatcher

interface IBookMenuPresenter : IBookPresenterBase {
    fun initConfigMgr()

    /**
     * Nullable, so callers must handle a presenter that has no config dispatcher.
     */
    val mConfigChanger: ConfigChangeDispatcher?

    var mIsNightMode: Boolean

    fun menuTopBack(from: Int)

    fun getReaderLikeInfo(): ReaderLikeInfo

    fun requestLikeNum(bookId: String)

    fun uploadLikeNum(like: Int, bookId: String)

    fun updateConfig()
}
