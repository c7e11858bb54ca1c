/*
 * Presenter contract whose lifecycle hooks and book open/close hooks all default to no-ops, so
 * implementers override only the ones they need; setView is the only abstract member.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

interface IBookPresenterBase {

    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onStart() {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onStop() {
    }

    fun onBookOpen() {
    }

    fun onBookClose() {
    }

    fun onDestroyView() {
    }

    fun onDestroy() {
    }

    fun setView(view: IBookViewBase)
}
