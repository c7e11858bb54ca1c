package com.torbedor.router.api;

/**
 * Told when a Postcard finds no class to navigate to.
 */
public interface RouterCallback {
    void onLost(Postcard postcard);
}
