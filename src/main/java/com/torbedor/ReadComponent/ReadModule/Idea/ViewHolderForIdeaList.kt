/*
 * Holds the row widgets of one idea list item so an adapter can reuse them instead of looking them
 * up again; every field starts as null and is filled by whoever builds the row.
 */
package com.torbedor.ReadComponent.ReadModule.Idea

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

//for IdeaList
class ViewHolderForIdeaList {
    var iv_author: ImageView? = null
    var iv_permission: ImageView? = null
    var iv_up: ImageView? = null
    var iv_vip: ImageView? = null
    var tv_content: TextView? = null
    var tv_level: TextView? = null
    var tv_up: TextView? = null
    var tv_user: TextView? = null
    var tv_count_anim: TextView? = null
    var divide_line: View? = null
    /**
     * mFilePath is plain data kept with the row, not a view reference.
     */
    var mFilePath: String? = null
    var vgRoot: ViewGroup? = null
}
