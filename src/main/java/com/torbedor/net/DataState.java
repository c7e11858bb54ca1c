/*
 * Tracks a loading flag and the request's optional HttpCancelable; cancel forwards to it when
 * present.
 */
package com.torbedor.net;

import androidx.annotation.Nullable;

public class DataState implements Cancelable {
    public boolean loading = false;
    @Nullable
    public HttpCancelable cancelable;

    @Override
    public void cancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
