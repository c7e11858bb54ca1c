/*
 * Builds the fee view from the fragment and the presenter by delegation, then registers itself
 * with that presenter.
 */
package com.torbedor.ReadComponent.ReadModule.Fee

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment

class BookFeeView(val bookBrowserFragment: BookBrowserFragment, feePresenter: IBookFeePresenter) : IBookFeeView, IBookFragment by bookBrowserFragment, IBookFeePresenter by feePresenter {

    init {
        feePresenter.setView(this)
    }

}
