/*
 * Handles the result of a DRM token request for one chapter of a book, always hiding the
 * fragment's progress dialog first. On success, a serialized epub records the chapter in
 * mDrmOkChapId and then either syncs the finished chapter download, when the book is already open,
 * or completes the open; any other book sets mDrmEpubOk and posts message 410 to the fragment
 * handler. Failure data that is a DrmResultInfo either goes to the presenter's need-buy handling
 * or marks the open as failed, posts message 405 and may file a report. Failure data of any other
 * type is ignored.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import android.os.Message
import androidx.collection.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.task.serial.Observable2
import com.torbedor.iReader.task.serial.Observer2
import com.torbedor.iReader.tools.LogUtil
import com.torbedor.report.ReportManager
import com.torbedor.report.collector.CollectChecker
import com.torbedor.report.collector.OpenBookSilentUploader
import com.torbedor.report.report.ReportField

/**
 * chapterId travels in arg1 of message 405 and in the report; bookId is used only in the report.
 */
class DrmTokenInnerUpdateObserver(private val fragment: BookBrowserFragment,private val presenter: BookEnginePresenter, private val chapterId: Int, private val bookId: Int) : Observer2 {
    override fun update(observable: Observable2, isSuccess: Boolean, data: Any?) {
        fragment.hideProgressDialog()
        if (isSuccess) {
            try {
                // Serialized epubs unlock chapter by chapter, so the chapter id is recorded and
                // the open either continues or is synced.
                if (fragment.isSerializedEpub) {
                    presenter.mDrmOkChapId = chapterId
                    // Once the book is open, only the newly unlocked chapter needs to be synced,
                    // and the error info string is set beforehand.
                    if (fragment.mCallOnJNIEventBookOpenSuccess) {
                        presenter.setMDrmErrorInfo("onJNIEventDRMTokenInner,chapterId=$chapterId")
                        fragment.notifyDownLoadChapFinishDrmSync()
                    } else {
                        fragment.onJNIEventBookOpenSuccess()
                    }
                } else {
                    presenter.mDrmEpubOk = true
                    fragment.handler.sendEmptyMessage(410)
                }
            } catch (e: Exception) {
                LogUtil.e(e)
                val msg = Message()
                msg.what = 405
                msg.arg1 = chapterId
                fragment.handler.sendMessage(msg)
            }
        } else {
            if (data is DrmResultInfo) {
                val info = data
                // Code 20708 skips setOpenFail, message 405 and reporting, and is left entirely to
                // handleDrmErrorNeedBuy.
                if (20708 == info.code) {
                    presenter.handleDrmErrorNeedBuy(fragment,info)
                } else {
                    fragment.setOpenFail(info.code, info.msg)
                    val msg = Message()
                    msg.what = 405
                    msg.arg1 = chapterId
                    fragment.handler.sendMessage(msg)
                    // mCancelByUser is set by the cancel listeners, so a dialog the user dismissed
                    // does not produce a report, and CollectChecker decides whether this path is
                    // collected at all.
                    if (!fragment.mCancelByUser && CollectChecker.shouldCollect(fragment.mPath)) {
                        when (info.code) {
                            -9527, 20706, 20707, 20704 -> {
                            }
                            else -> {
                                val params: MutableMap<String, String> = ArrayMap()
                                params["book_id"] = bookId.toString()
                                // The two serialized fields are added only for serialized epubs;
                                // other books report the book id alone.
                                if (fragment.isSerializedEpub) {
                                    params["serialized_epub_mark"] = "1"
                                    params["chapter_id"] = chapterId.toString()
                                }
                                // A null path is reported as an empty string, so the map holds no
                                // null values.
                                params["bookPath"] = fragment.mPath ?: ""
                                params["scene_reason_code"] = info.code.toString()
                                params["error_msg"] = info.msg
                                params["scene_reason"] = "2"
                                // For example, with the book already open isOpenBook is "0" and
                                // the map goes to the silent uploader; before opening it is "1"
                                // and it is reported directly as OPEN_BOOK.
                                params["isOpenBook"] = if (fragment.mCallOnJNIEventBookOpenSuccess) "0" else "1"
                                //书已打开时交由静默上传任务上传
                                if (fragment.mCallOnJNIEventBookOpenSuccess) {
                                    OpenBookSilentUploader.getInstance().post(params)
                                } else {
                                    ReportManager.report(ReportField.OPEN_BOOK, params)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
