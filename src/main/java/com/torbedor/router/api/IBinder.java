package com.torbedor.router.api;

/**
 * A route mapping class (router/stub/TorbedorRouterMapping_*): map() registers its routes with
 * the Router.
 */
public interface IBinder {
    void map();
}
