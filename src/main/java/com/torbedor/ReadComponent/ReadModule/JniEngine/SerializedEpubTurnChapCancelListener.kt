/*
 * Handles cancelling a serialized epub chapter turn: it marks the user cancel, runs the base
 * handling, then stops auto scroll and reports the chapter download to the core as not finished.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.UICore

class SerializedEpubTurnChapCancelListener(private val fragment: BookBrowserFragment) : ReadOrderTaskDispatcher.OnReadOrderDialogEventListener() {
    override fun onCancel(arg: Any?) {
        fragment.mCancelByUser = true
        super.onCancel(arg)
        fragment.mCore.onStopAutoScroll()
        (fragment.mCore as UICore).notifyDownLoadChapFinish(false)
    }
}
