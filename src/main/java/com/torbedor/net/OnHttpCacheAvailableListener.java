/*
 * Single-method callback that receives cached response text and returns a boolean.
 */
package com.torbedor.net;

public interface OnHttpCacheAvailableListener {

    boolean isCacheAvailable(String body);
}
