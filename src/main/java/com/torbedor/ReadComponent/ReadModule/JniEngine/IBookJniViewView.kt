/*
 * View contract that draws an ad item onto a native PageView; adItem may be null.
 */
package com.torbedor.ReadComponent.ReadModule.JniEngine

import com.torbedor.ReadComponent.ReadModule.ui.IBookViewBase
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.ui.JNIAdItem

interface IBookJniViewView : IBookViewBase {

    fun onDrawPageAdItem(pageView: PageView,adItem: JNIAdItem?)

}
