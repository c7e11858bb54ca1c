/*
 * Two-outcome result callback. TtsRecommendFetcher passes -1 and a null message for request
 * failures, and the server's code and msg for rejected replies.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.listener;

public interface ResultCallback<T> {

    void onSuccess(T var);

    void onFail(int code, String msg);
}
