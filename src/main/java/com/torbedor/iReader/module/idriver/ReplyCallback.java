/*
 * Callback through which a module delivers a reply Bundle plus optional extra values.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface ReplyCallback {
    void onReply(Bundle data, Object... attrs);
}
