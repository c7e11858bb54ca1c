package com.torbedor.ReadComponent.ReadModule.Menu

import android.view.View
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListManager
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.ui.window.WindowReadMenu

interface IBookMenuView : IBookViewBase {

    /**
     * Has an empty default body, so implementations override it only when needed.
     */
    fun onBookOpenByPresenter() {}

    fun getTopViews(): ArrayList<View>
    fun getBottomViews(): ArrayList<View>
    /**
     * May return null, and setWindowMenu also accepts null.
     */
    fun getWindowMenu(): WindowReadMenu?
    fun setWindowMenu(windowMenu: WindowReadMenu?)
    fun showMenu()
    fun showChapList()
    fun refreshAddBKStatus()
    fun getUiChapListManager(): UIChapListManager?
}
