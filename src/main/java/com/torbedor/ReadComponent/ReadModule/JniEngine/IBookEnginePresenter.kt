/*
 * Declares the presenter contract for the native reading engine: it handles engine messages,
 * caches chapters by position and reacts to cached downloads, applies a serialized EPUB chapter
 * list, and exposes DRM error text and the current book's fee flag.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import android.os.Message
import com.torbedor.ReadComponent.ReadModule.ui.IBookPresenterBase

/**
 * 章节缓存
 */
interface IBookEnginePresenter : IBookPresenterBase {

    /**
     * 处理JNI 消息
     */
    fun jniHandleMessage(msg: Message): Boolean

    /**
     * 成功下载ChapCache之后回调
     */
    fun onJNIEventDownChapByCache(chapPosition: Int)

    fun actionChapCache(chapPosition: Int)

    fun applySerializedEpubChapList(): Boolean

    /**
     * 用户点击放发，传递给底层时，需要进行区分处理；
     */
    fun transferClickToNextPage()

    // 错误码错误信息
    fun getMDrmErrorInfo(): String?

    fun setMDrmErrorInfo(info: String?)

    fun getMIsCurrBookFee(): Boolean
}
