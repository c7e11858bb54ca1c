/*
 * Adapts an optional HttpChannel to Cancelable; cancel forwards to the channel and does nothing
 * when it is null.
 */
package com.torbedor.net;

import androidx.annotation.Nullable;

public class HttpCancelable implements Cancelable {

    @Nullable
    private HttpChannel channel;

    public HttpCancelable(@Nullable HttpChannel channel) {
        this.channel = channel;
    }

    @Override
    public void cancel() {
        if (channel != null) {
            channel.cancel();
        }
    }
}
