/*
 * Declares the view contract for highlight and TTS overlays on the book view. It exposes a
 * nullable HighLighter with its own init and recycle calls, plus colour highlighting and deletion.
 * It also adds and removes the TTS tips and return-to-TTS views and forwards the book view's
 * scroll, back and animation events.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.JNI.runtime.HighLighter

interface IBookMarkView : IBookViewBase {

    val mHighLighter: HighLighter?

    fun highlightByColorInner(color: Int, isText: Boolean)

    fun highlightDelete()

    fun initReadGuestureManager()

    fun initHighLighter()

    fun addFloatViewIfNeed()

    fun recycleHighLighter()

    fun removeTtsTipsView()

    fun showOrHideReturnToTtsView(isShow: Boolean)

    fun addReturnToTTSProgressView()

    fun addTtsTipsView()

    fun mayBeAddTtsTipsViewWhenMenuClosed()

    fun onBookViewScrollV(scrollMode: Int, x: Int, y: Float)

    fun onBookViewGoBack()

    fun bookMarkAnimation()

    fun refreshTTSTipsViewNightMode()

    fun onBookViewAnimation(aniMode: Int)
}
