package com.torbedor.iReader.ui.view.widget;

/**
 * The name ActivityBase uses for ToastHelper.
 */
public class Toast extends ToastHelper {
}
