/*
 * Declares the view contract that BookToolView fulfils for in-book media. It covers building and
 * dismissing the zoomable picture view, routing key and touch events to the active media, and
 * reporting whether media are active. It also covers starting, stopping, resizing and controlling
 * audio and video from engine messages. Boolean results report whether an event was consumed or
 * whether a state currently holds.
 */
package com.torbedor.ReadComponent.ReadModule.Tools

import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.JNI.ui.JNIMessageStrs

interface IBookToolView : IBookViewBase {

    /**
     * 初始化 图片 缩放管理
     */
    fun initTransferPictureManager()
    fun dismissBookImage()
    fun dismissWhenScreenSizeChanged()
    fun onKeyUpByVideo(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyDownByMedia(keyCode: Int, event: KeyEvent): Boolean
    fun onJNIEventImage(msg: JNIMessageStrs, rect: Rect?, isEBook: Boolean)
    fun interceptTouchByTransferImage(view: View, event: MotionEvent, pagePos: Int): Boolean
    /**
     * 是否拦截手势
     * 图片放大中
     */
    fun isInterceptTouchByTransferImage(): Boolean
    fun isBookImageIsShow(): Boolean
    fun isMediaInited(): Boolean

    fun showTouFangDialog(isDA: Boolean, cateId: Int, libID: Int)
    fun onJNIEventAudio(msg: JNIMessageStrs)
    fun onJNIEventVideo(msg: JNIMessageStrs, rect: Rect?)
    fun stopAudio()
    fun stopVideo()
    fun resizeVideo()
    fun hideVideoControler(delayTime: Int)
}
