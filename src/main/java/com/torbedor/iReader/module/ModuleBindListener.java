package com.torbedor.iReader.module;

/**
 * Told whether a module could be bound: its binder, or the error code and message.
 */
public interface ModuleBindListener<T> {
    void onBinded(T obj);

    void onUnbinded(int module, String error);
}
