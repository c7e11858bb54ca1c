/*
 * On cancelling the token login dialog, the base handling runs first, and the fragment is then
 * closed only if the book was not yet opened; an open book stays.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.task.ReadOrderTaskDispatcher
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment

class TokenLoginCancelListener(private val fragment: BookBrowserFragment) : ReadOrderTaskDispatcher.OnReadOrderDialogEventListener() {
    override fun onCancel(param: Any) {
        super.onCancel(param)
        if (!fragment.mCallOnJNIEventBookOpenSuccess){
            fragment.finish()
        }
    }
}
