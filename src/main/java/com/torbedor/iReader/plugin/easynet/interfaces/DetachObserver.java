package com.torbedor.iReader.plugin.easynet.interfaces;

/**
 * Told once when the object it watches (a fragment) detaches.
 */
public interface DetachObserver<T> {
    void release(T t);
}
