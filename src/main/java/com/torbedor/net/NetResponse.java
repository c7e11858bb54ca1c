/*
 * Holds the code, msg and body fields that fastjson fills from response JSON; runOnUiThread posts
 * a task to NetRequest's main-thread handler.
 */
package com.torbedor.net;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NetResponse implements Serializable {

    private static final long serialVersionUID = 0x000000001L;

    @JSONField(name = "code")
    public int code;

    @JSONField(name = "msg")
    @Nullable
    public String msg;

    @JSONField(name = "body")
    @Nullable
    public String body;

    public Object raw;

    public final void runOnUiThread(Runnable action) {
        NetRequest.uiHandler.post(action);
    }
}
