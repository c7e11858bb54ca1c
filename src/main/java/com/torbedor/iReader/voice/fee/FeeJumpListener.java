package com.torbedor.iReader.voice.fee;

import com.torbedor.iReader.voice.base.FeeCallback;
import com.torbedor.iReader.voice.entity.FeeInfo;

/**
 * A fee callback that is also told when its request goes to the login or order page, and that may
 * handle the server's fee answer itself (processResult returns true when it did).
 */
public abstract class FeeJumpListener implements FeeCallback<FeeResult> {

    public void onJumpLogin(FeeRequest request) {
    }

    public void onJumpOrder(FeeRequest request) {
    }

    public void onLoginFinish(FeeRequest request) {
    }

    public abstract boolean processResult(FeeInfo info);
}
