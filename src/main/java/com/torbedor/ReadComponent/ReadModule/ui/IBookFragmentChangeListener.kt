/*
 * Single callback that is given the old and the new BookBrowserFragment when onActive is invoked.
 */
package com.torbedor.ReadComponent.ReadModule.ui

interface IBookFragmentChangeListener {

    fun onActive(oldFragment: BookBrowserFragment, newFragment: BookBrowserFragment)
}
