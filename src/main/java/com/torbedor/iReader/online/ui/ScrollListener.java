/*
 * Callback interface that reports scroll direction as a single boolean.
 */
package com.torbedor.iReader.online.ui;

public interface ScrollListener {
    void onScroll(boolean isScrollDown);
}
