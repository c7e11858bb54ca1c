package com.torbedor.iReader.voice.base;

/**
 * Result of a fee (order) request for audio chapters: success, failure or cancel, each with the
 * request's result object.
 */
public interface FeeCallback<T> {

    void onActionSuccess(T result);

    void onActionFailed(T result);

    void onActionCancel(T result);
}
