/*
 * Runnable that ClubFeeHelper.jumpLogin posts to the main thread to send the user to login for a
 * fee request. It runs the same checks as jumpOrder: action 10 is handed off, invalid requests are
 * dropped and the queue advanced, and when canSkipFee holds the login is either saved in the
 * owner's resumeBundle or skipped. Otherwise it starts LoginHelper.login with a LoginJumpCallback
 * holding this task, which then reissues or cancels the request.
 */
package com.torbedor.iReader.voice.fee;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.iReader.voice.base.FeeCallback;

/**
 * this class description 登录的跳转逻辑
 */
class LoginJumpTask implements Runnable {

    final ClubFeeHelper owner;
    final FeeRequest feeRequest;
    final boolean transparent;

    LoginJumpTask(ClubFeeHelper owner, FeeRequest feeRequest, boolean transparent) {
        this.owner = owner;
        this.feeRequest = feeRequest;
        this.transparent = transparent;
    }

    @Override
    public void run() {
        FeeRequest request = feeRequest;
        if (request == null) return;
        if (request.action == 10) {
            ClubFeeHelper.getInstance().postNeedLogin(feeRequest.key);
            return;
        }
        // Unlike jumpOrder, there is no exception here for the login screen being in front.
        if (!owner.isValidRequest(feeRequest)) {
            owner.removeRequest(feeRequest.key);
            if (feeRequest.action == 4)
                owner.removeFailedRequests();
            owner.processQueue();
            return;
        }
        boolean skipFee = owner.canSkipFee(feeRequest);
        boolean restore = true;
        if (skipFee) {
            // The login is saved only when neither the login nor the fee activity is in front, the
            // reverse of jumpOrder's test; onResume later replays it through jumpLogin with
            // transparent set.
            if (!ReflexUtil.checkIsLoginActivity(AppState.getCurrActivity()) && !ReflexUtil.checkIsActivityFee(AppState.getCurrActivity())) {
                owner.resumeBundle = new Bundle();
                owner.resumeBundle.putString("function", "jumpLogin");
                owner.resumeBundle.putString("key", feeRequest.key);
                owner.resumeBundle.putBoolean("needPlayerReusme", feeRequest.action == 8);
                owner.resumeBundle.putInt("chapterId", feeRequest.getFirstChapterId());
                restore = false;
            }
            if (feeRequest.action == 7) {
                //取消并移除请求
                ClubFeeHelper.getInstance().onCancel(feeRequest.key);
            }
        }

        FeeRequest currentRequest = feeRequest;
        if (currentRequest != null) {
            FeeCallback<FeeResult> callback = currentRequest.callback;
            // Action 7 requests with a FeeJumpListener learn of the jump, with resumeAfterLogin
            // false when the login was saved for later.
            if (callback instanceof FeeJumpListener && currentRequest.action == 7) {
                //保留登录直接支付情况
                currentRequest.resumeAfterLogin = restore;
                ((FeeJumpListener) callback).onJumpLogin(currentRequest);
            }
        }

        if (skipFee) return;
        final Activity activity = AppState.getCurrActivity();
        // With no activity in front, the request is cancelled instead of starting a login.
        if (activity == null) {
            ClubFeeHelper.getInstance().onCancel(feeRequest.key);
        } else {
            LoginHelper.login(activity, 0, new LoginJumpCallback(this));
            if (transparent) Util.overridePendingTransition(activity, 0, 0);
        }
    }
}
