/*
 * Filename filter that accepts only non-empty names ending in ".zycp", case-sensitively; the
 * directory argument is ignored.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.text.TextUtils
import java.io.File
import java.io.FilenameFilter

class ZycpFileFilter : FilenameFilter {

    override fun accept(dir: File, name: String): Boolean {
        return !TextUtils.isEmpty(name) && name.endsWith(".zycp")
    }
}
