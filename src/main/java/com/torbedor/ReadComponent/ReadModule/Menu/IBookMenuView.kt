/*
 * Declares what a reader menu view exposes: top and bottom view lists, a nullable menu window, the
 * chapter list manager, and actions that show the menu or chapter list.
 */
package com.torbedor.ReadComponent.ReadModule.Menu

import android.view.View
import com.torbedor.ReadComponent.ReadModule.Catalog.UIChapListManager
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.ui.window.WindowReadMenu

interface IBookMenuView : IBookViewBase {

    /**
     * Has an empty default body, so implementers override it only if they need it.
     */
    fun onBookOpenByPresenter() {}

    val topViews: ArrayList<View>
    val bottomViews: ArrayList<View>
    /**
     * May be null, and it may be set to null.
     */
    var windowMenu: WindowReadMenu?
    fun showMenu()
    fun showChapList()
    fun refreshAddBKStatus()
    /**
     * Nullable, so callers must check it before use.
     */
    val uiChapListManager: UIChapListManager?
}
