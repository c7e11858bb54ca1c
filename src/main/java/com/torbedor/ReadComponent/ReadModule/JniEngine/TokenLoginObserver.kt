/*
 * When token login reports back, it hides the global progress dialog and, only if the book has not
 * yet been opened, continues with onJNIEventBookOpenSuccess, so an open book is never opened
 * twice.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.app.AppState
import com.torbedor.iReader.task.serial.Observable2
import com.torbedor.iReader.task.serial.Observer2

class TokenLoginObserver(private val fragment: BookBrowserFragment) : Observer2 {
    override fun update(
        observable: Observable2,
        tokenInfo: Boolean,
        data: Any
    ) {
        AppState.hideProgressDialog()
        if (!fragment.mCallOnJNIEventBookOpenSuccess) fragment.onJNIEventBookOpenSuccess()
    }
}
