/*
 * Binds a reader view to its engine presenter by delegating both interfaces to them, and registers
 * itself with the presenter once it is constructed.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment

class BookEngineView(val bookBrowserFragment: BookBrowserFragment,
                     enginePresenter: IBookEnginePresenter) : IBookEngineView, IBookEnginePresenter by enginePresenter, IBookFragment by bookBrowserFragment {

    init {
        enginePresenter.setView(this)
    }

}
