package com.torbedor.iReader.plugin.search;

/**
 * Answer of a search request made for the search plugin.
 */
public interface SearchCallback {
    void onHttpEventSuccess(Object data);

    void onHttpEventError(int code, String msg);
}
