package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Listener type a DialogBuilder can hold; nothing in the program sets one.
 */
public interface ZYCommonListener {
}
