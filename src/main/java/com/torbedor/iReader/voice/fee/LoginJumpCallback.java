/*
 * Finishes a login started by LoginJumpTask. It stores the outcome on the task's request and
 * reports it to a FeeJumpListener callback. After a successful login it either reissues a copy of
 * the request through feeAsync or cancels it, and a failed login always cancels it.
 */
package com.torbedor.iReader.voice.fee;

import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.voice.base.FeeCallback;

/**
 * this class description 登录成功执行继续支付任务
 */
class LoginJumpCallback implements LoginHelper.LoginFinishListener {

    final LoginJumpTask task;

    LoginJumpCallback(LoginJumpTask task) {
        this.task = task;
    }

    @Override
    public void onFinish(boolean result) {
        if (result) {
            task.feeRequest.loginSuccess = true;
            FeeCallback<FeeResult> callback = task.feeRequest.callback;
            if (callback instanceof FeeJumpListener) ((FeeJumpListener) callback).onLoginFinish(task.feeRequest);
            // Reissues only when the original had canFee unset; the copy gets priceType -1 and
            // loginFeeRetry, and goes through feeAsync with cache chapter 0, so no placeholder is
            // added.
            if (task.owner.canFeeFromLoginSuccess(task.feeRequest)) {
                //登录成功后重新发起请求
                FeeRequest request = new FeeRequest(task.feeRequest.fileType, task.feeRequest.canFee, task.feeRequest.bookId, task.feeRequest.chapterIds, task.feeRequest.feeInfo,
                        task.feeRequest.action, task.feeRequest.callback);
                request.extra = task.feeRequest.extra;
                request.priceType = -1;
                request.loginFeeRetry = true;
                task.owner.feeAsync(request, 0);
            } else {
                ClubFeeHelper.getInstance().onCancel(task.feeRequest.key);
            }
        } else {
            task.feeRequest.loginSuccess = false;
            FeeCallback<FeeResult> callback = task.feeRequest.callback;
            if (callback instanceof FeeJumpListener) ((FeeJumpListener) callback).onLoginFinish(task.feeRequest);
            ClubFeeHelper.getInstance().onCancel(task.feeRequest.key);
        }
    }
}
