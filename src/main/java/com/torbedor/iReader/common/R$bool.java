package com.torbedor.iReader.common;

/**
 * Starts 65536 above the first attr value; four values one apart, 1879310336 through 1879310339.
 */
public final class R$bool {
    public static final int default_circle_indicator_centered = 1879310336;
    public static final int default_circle_indicator_snap = 1879310337;
    public static final int theme_need_add_statuscover = 1879310338;
    public static final int theme_window_background_gradient = 1879310339;

    private R$bool() {
    }
}
