/*
 * Marks the fragment as cancelled by the user before the base dialog handling runs, which makes
 * DrmTokenInnerUpdateObserver skip its failure report.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

class DrmTokenInnerCancelListener(private val fragment: BookBrowserFragment) : ReadOrderTaskDispatcher.OnReadOrderDialogEventListener() {
    override fun onCancel(arg: Any?) {
        fragment.mCancelByUser = true
        super.onCancel(arg)
    }
}
