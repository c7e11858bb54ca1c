/*
 * Callback receiving a request's typed result, or its failure code and message.
 */
package com.torbedor.ReadComponent.ReadModule.util;

/**
 * 回调接口
 */
public interface ReaderNetListener<T> {

    void onSuccess(T t);

    void onFail(int code, String message);
}
