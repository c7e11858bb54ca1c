/*
 * Declares the presenter contract for highlights, the dictionary window and TTS marking while
 * reading. It covers creating, cancelling and releasing highlights, wiring the highlight and
 * dictionary windows, tracking double-click text, registering application lifecycle callbacks and
 * supplying a TTS entry listener.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase
import com.torbedor.ReadComponent.TtsModule.Tts.TtsViewListener
import com.torbedor.iReader.JNI.runtime.BookHighLight
import com.torbedor.iReader.ui.window.WindowReadHighlight

interface IBookMarkPresenter : IBookPresenterBase {


    /**
     * 对干TTS状态下，末页点击发呆應触发翻页事件；
     *
     * @param enable
     */
    fun setEnableTTSPageTurn(enable: Boolean)

    fun ttsEvent(isButtonShow: Boolean)

    fun releaseHighlight()

    fun createHighlight(highLight: BookHighLight?)

    fun trackDoubleClickEvent(targetText: String)

    fun setHighlightWindowListener(bookHighlightWindow: WindowReadHighlight, highlightWindowID: Int)

    fun cancelHighlight(isMustCancel: Boolean, canDeleteHighlight: Boolean)

    fun setDictText(dictionaryWindow: WindowReadHighlight, dictText: String?)

    fun initDict()

    fun clearDictReaources()

    /**
     * 初始化某些属性
     */
    fun initRestMindAndOffScreen()

    fun registerApplicationLifeCallback()

    /**
     * mTmpBookHighlightId is read-only here, so this method is the only way the interface offers
     * to change the temporary highlight id.
     */
    fun setTmpBookHighlightId(highlightId: Long)

    val mTmpBookHighlightId: Long

    fun maybeInitTTSMark()

    fun getTTSEntryCallback(): TtsViewListener
}
