/*
 * Callbacks reporting the start, success or failure of a theme load.
 */
package com.torbedor.iReader.theme.listener;

public interface ThemeLoadCallback {
    public void onSuccess();

    public void onFailed();

    public void onStart();
}
