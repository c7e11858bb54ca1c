package com.torbedor.iReader.theme.listener;

/**
 * Listeners are held through weak references, so the caller must keep the listener strongly
 * reachable.
 */
public interface ThemeChangeListener {
    /**
     * 主题更变通知
     *
     * @param forceRefresh 是否颜色值重新取
     */
    public void onThemeChanged(boolean forceRefresh);
}
