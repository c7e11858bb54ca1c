/*
 * Handles in-book media for the reader: zoomable pictures, audio players and video players. Each
 * is created when an engine event arrives and dropped when it is stopped or dismissed. The class
 * implements the tool view and forwards presenter calls to toolPresenter and fragment calls to
 * bookBrowserFragment. Key and touch input go to whichever media component is active, and the
 * nullable fields holding those components are the state every method checks.
 * initTransferPictureManager must run before picture calls do anything, because the manager starts
 * out null.
 */
package com.torbedor.ReadComponent.ReadModule.Tools

import android.graphics.Rect
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.torbedor.ReadComponent.ReadModule.Tools.ext.AudioViewInBook
import com.torbedor.ReadComponent.ReadModule.Tools.ext.PictureTransferManager
import com.torbedor.ReadComponent.ReadModule.Tools.ext.VideoListener
import com.torbedor.ReadComponent.ReadModule.Tools.ext.VideoViewInBook
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.IBookFragment
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.ui.JNIMessageStrs

class BookToolView(val bookBrowserFragment: BookBrowserFragment, toolPresenter: IBookToolPresenter) : IBookToolView, IBookToolPresenter by toolPresenter, IBookFragment by bookBrowserFragment {
    /**
     * Null until initTransferPictureManager runs, so picture calls made through safe calls before
     * then do nothing.
     */
    private var mPictureManager: PictureTransferManager? = null

    init {
        // Hands this view to the presenter during construction, before any other method here can
        // run.
        toolPresenter.setView(this)
    }

    /**
     * 书内音频播放器
     */
    var mBookAudioView: AudioViewInBook? = null
    /**
     * Set by onJNIEventVideo and cleared by stopVideo or by the player's exit callback.
     */
    var mBookVideoView: VideoViewInBook? = null

    override fun stopAudio() {
        mBookAudioView?.stopAudio()
        // The reference is cleared even when nothing was playing, so the next onJNIEventAudio
        // builds a fresh view.
        mBookAudioView = null
    }

    override fun stopVideo() {
        // The player is stopped only while it plays, but the reference is dropped either way, so
        // isMediaInited no longer counts the video.
        if (mBookVideoView?.isPlay() == true) {
            mBookVideoView?.stopVideo()
        }
        mBookVideoView = null
    }

    /**
     * 初始化 图片 缩放管理
     */
    override fun initTransferPictureManager() {
        mPictureManager = PictureTransferManager(bookBrowserFragment.mBookActivity,
                bookBrowserFragment.mCore, bookBrowserFragment.mBook)
    }

    override fun dismissBookImage() {
        // Closes the picture only while it is shown, reusing the dismissal path used for screen
        // size changes.
        if (mPictureManager?.isShow() == true) {
            mPictureManager?.dismissWhenScreenSizeChanged()
        }
    }

    override fun dismissWhenScreenSizeChanged() {
        mPictureManager?.dismissWhenScreenSizeChanged()
    }

    override fun onKeyUpByVideo(keyCode: Int, event: KeyEvent): Boolean {
        return mBookVideoView?.onKeyUp(keyCode, event) == true
    }

    override fun onKeyDownByMedia(keyCode: Int, event: KeyEvent): Boolean {
        when {
            // Media receive the key in a fixed order: audio only while it is playing, then video,
            // then the picture manager. The first one that consumes the key returns true; if none
            // does, the result is false.
            mBookAudioView?.isPlaying() == true && mBookAudioView?.onKeyDown(keyCode, event) == true -> {
                return true
            }
            mBookVideoView?.onKeyDown(keyCode, event) == true -> {
                return true
            }
            mPictureManager?.onKeyDown(keyCode) == true -> {
                return true
            }
        }
        return false
    }

    override fun onJNIEventImage(msg: JNIMessageStrs, rect: Rect?, isEBook: Boolean) {
        // No picture popup is shown on fee pages or on pages that currently carry ads; mCore is
        // cast to UICore to read both values.
        if ((mCore as UICore).isHtmlFeePageCur) {
            return
        }
        val curtPageAdList = (mCore as UICore).curtPageAdList
        if (curtPageAdList != null && curtPageAdList.isNotEmpty()) {
            return
        }
        // Both strings must be non-empty before str1 is parsed with toInt, which throws
        // NumberFormatException for non-numeric text.
        if (TextUtils.isEmpty(msg.str2) || TextUtils.isEmpty(msg.str1)) {
            return
        }
        mPictureManager?.showTransferPicture(rect, true, msg.str2, msg.str1.toInt())
    }

    override fun interceptTouchByTransferImage(v: View, event: MotionEvent, pagePos: Int): Boolean {
        // A stored multi-touch down event is replayed to the pinch view first, then recycled and
        // cleared so it is delivered only once before the current event.
        if (bookBrowserFragment.mMutilDownEventGallery != null) {
            mPictureManager?.currPinchImageView?.onTouchEvent(bookBrowserFragment.mMutilDownEventGallery)
            bookBrowserFragment.mMutilDownEventGallery?.recycle()
            bookBrowserFragment.mMutilDownEventGallery = null
        }
        return mPictureManager!!.currPinchImageView.onTouchEvent(event)
    }

    /**
     * 是否拦截手势
     * 图片放大中
     */
    override fun isInterceptTouchByTransferImage(): Boolean {
        return (mPictureManager?.currPinchImageView) != null
    }

    override fun isBookImageIsShow(): Boolean {
        return mPictureManager?.isShow() == true
    }

    override fun isMediaInited(): Boolean {
        // True while an audio or video view is held, whether or not it is playing, or while a
        // picture is shown.
        return mBookVideoView != null || mBookAudioView != null || mPictureManager?.isShow() == true
    }

    override fun showTouFangDialog(isDA: Boolean, cateId: Int, libID: Int) {
        bookBrowserFragment.exitReader()
    }

    override fun onJNIEventAudio(msg: JNIMessageStrs) {
        mBookAudioView = AudioViewInBook(bookBrowserFragment.activity,
                bookBrowserFragment.mBrowserLayout, bookBrowserFragment.mBook)
        // The dismiss callback drops the reference, so isMediaInited and key routing stop seeing
        // the closed player.
        mBookAudioView?.setonAudioViewStateChangeListener(object : AudioViewInBook.onAudioViewStateChangeListener {
            override fun onAudioViewShow() {
            }

            override fun onAudioViewDismiss() {
                mBookAudioView = null
            }

        })
        mBookAudioView?.playAudioAsync(msg.str1)
    }

    override fun onJNIEventVideo(msg: JNIMessageStrs, rect: Rect?) {
        // Stops and drops any previous player first, so at most one video view is held at a time.
        stopVideo()
        mBookVideoView = VideoViewInBook(bookBrowserFragment.activity,
                bookBrowserFragment.mBook, bookBrowserFragment.mBrowserLayout, rect)
        mBookVideoView?.setVideoPlayListener(object : VideoListener {
            override fun onPlayStart() {

            }

            override fun onPlayPause() {

            }

            override fun onPlayExit() {
                mBookVideoView = null
            }

        })
        mBookVideoView?.showVideo(msg.str1)
    }

    override fun resizeVideo() {
        // Resizing applies only while a video is playing.
        if (mBookVideoView?.isPlay() == true) {
            mBookVideoView?.resetViewSize()
        }
    }

    override fun hideVideoControler(delayTime: Int) {
        mBookVideoView?.hideVideoControler(delayTime)
    }


}
