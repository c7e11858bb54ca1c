/*
 * Completes the download of a serialized epub's public resource file, which lands at resFilePath.
 * If the book is not yet open, nothing is at resFilePath and havePubRes(bookId) is true, the open
 * simply continues. Otherwise the resource version is read from the downloaded file and the file
 * is moved to a path named by book id and that version. When the move succeeds, the book is opened
 * or the chapter download is reported as finished. When either the download or the move fails, the
 * open is aborted with code 9 and a diagnostic text, or, if the book is already open, auto scroll
 * stops and the chapter download is reported as failed.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.UICore
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.app.AppPaths
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.task.serial.Observable2
import com.torbedor.iReader.task.serial.Observer2
import com.torbedor.iReader.tools.FileUtil
import com.torbedor.iReader.tools.Util

class PublicResDownObserver(private val fragment: BookBrowserFragment, private val resFilePath: String, private val bookId: Int) : Observer2 {
    override fun update(
        observable: Observable2,
        taskFinish: Boolean,
        data: Any?
    ) {
        AppState.hideProgressDialog()
        // isFinish starts as the task result and is then overwritten by the outcome of the move;
        // the original taskFinish is kept for the diagnostics.
        var isFinish = taskFinish
        var serxml = ""
        var localPath = ""
        if (isFinish) {
            // With no downloaded file but resources already on hand, there is nothing to move and
            // the open proceeds.
            if (!fragment.mCallOnJNIEventBookOpenSuccess && !FileUtil.isExist(
                    resFilePath
                ) && SerializedEpubUtils.havePubRes(
                    bookId
                )) {
                fragment.onJNIEventBookOpenSuccess()
                return
            }
            val resVersion = core.getSerialEpubPubResVersion(resFilePath)
            localPath =
                AppPaths.getSerializedEpubResPathName(bookId, resVersion)
            // These diagnostics are captured with flag true before the move, while the file is
            // still at resFilePath; a second call with false runs only after a failure.
            serxml = fragment.getSerialEpubPublicResOpenBookError(resFilePath, localPath, true)
            isFinish = FileUtil.rename(resFilePath, localPath)
            if (!isFinish) {
                // A failed rename still counts as success when the versioned target already
                // exists.
                isFinish = FileUtil.isExist(localPath)
            }
            if (isFinish) {
                if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                    fragment.onJNIEventBookOpenSuccess()
                } else {
                    (fragment.mCore as UICore).notifyDownLoadChapFinish(true)
                }
            }
        }
        // Reached both when the download task failed and when the move failed.
        if (!isFinish) {
            if (!fragment.mCallOnJNIEventBookOpenSuccess) {
                val s = StringBuilder()
                s.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=").append(taskFinish)
                // For example, taskFinish=false with null data gives "on case
                // MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=false ; data=null::"; a failed
                // move instead appends the file-write test and both diagnostic strings.
                if (!taskFinish) {
                    s.append(" ; data=").append(if (data == null) "null" else data.toString())
                } else {
                    s.append(" ； ").append(Util.testWriteFile())
                    s.append(" ； ").append(serxml)
                    s.append(" ； ").append(fragment.getSerialEpubPublicResOpenBookError(
                        resFilePath, localPath, false
                    ))
                }
                s.append("::")
                fragment.setOpenFail(9, null, s.toString())
                fragment.finish()
            } else {
                // Once the book is open, a failed resource does not close it; only the pending
                // chapter load is ended.
                fragment.mCore.onStopAutoScroll()
                (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
            }
        }
    }

}
