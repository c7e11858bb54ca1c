/*
 * Declares the view side of ideas: it reacts to keyboard show and hide through global layout
 * changes, sizes the idea list, places the idea list and new-idea panels from the content bounds
 * and offsets the reader supplies, and exposes the idea menu window.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.graphics.Rect
import android.view.View
import android.widget.ListView
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.ui.window.AbsWindow

interface IBookIdeaView : IBookViewBase {

    //监听键盘展开收起(弹出新建想法)
    fun onGlobalLayoutChanged(rootView: View?)
    //当键盘收起时，更新UI高度
    fun updateUIHeight(listView: ListView, statusBarHidden: Boolean)

    //展示想法列表
    fun showIdeaListView(ibContentRoot: Rect?,
                         statusBarHidden: Boolean,
                         bookHeight: Int,
                         paddingBottom: Int,
                         chapterView_line_digest_maxYOff: Int)

    // 显示新建想法
    fun showNewIdeaView(statusBarHidden: Boolean, bookHeight: Int, chapterView_line_digest_maxYOff: Int, mChapterView_dm_MaxXOff: Int, mChapterView_dm_MinXOff: Int)

    //初始化 FooterView
    fun initFooterView(mIdeaListView: ListView?, footer: View?)

    /**
     * The menu is nullable when no menu window exists.
     */
    val mIdeaMenu: AbsWindow?
}
