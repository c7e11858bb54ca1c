/*
 * Base for account operations, plus static helpers that sign request maps and start an account
 * repair. addSignParam signs with RsaHasher, and addUserSignParam signs with the session key
 * string from AccountManager. newTask, clearTask and isVaild share one static timestamp: a task
 * records its start time, and any later newTask or clearTask makes earlier tasks invalid.
 */
package com.torbedor.iReader.account;

import android.os.SystemClock;

import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.JNI.runtime.RsaHasher;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import java.util.Map;

/**
 * 帐户任务
 */
public abstract class AccountTask {
    /** 上一次任务的发生时间 */
    private static long lastTaskTime;
    /**
     * Set only by newTask and 0 until then, so a task that never called newTask is valid only
     * while lastTaskTime is also 0.
     */
    private long taskStartTime;

    protected AccountChangeCallback accountChangeCallback;

    public void setIsThirdBind(boolean isThirdBind) {
    }

    public void setIsForget(boolean isForgetPassword) {
    }

    public static void addSignParam(Map<String, String> params) {
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The timestamp goes in before hashing, so it is covered by the signature; anything added
        // after sign is not.
        String sign = RsaHasher.hash(Util.getSortedParamStr(params));
        params.put("sign", sign);
    }

    public static void addUserSignParam(Map<String, String> params) {
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = AccountManager.getInstance().sign(Util.getSortedParamStr(params));
        params.put("sign", sign);
    }

    /** 尝试修复帐号信息 */
    public static void tryFixAccount() {
        // Checks run in order: privacy consent, network, account, register flag, zyeid. A repair
        // starts only when zyeid is missing, and AccountFixer's two-minute gate can still skip it.
        if (!PrivacyDialogUtil.isAllowNetConnect()) {
            return;
        }

        if (NetworkUtil.isNetInvalid()) {
            return;
        }

        // 无帐号，不发修复请求
        if (!AccountManager.getInstance().hasAccount()) {
            return;
        }

        // 用户设置标记， 不发修复请求
        if (SocketPreferences.getInstance().getBoolean("IS_NEED_REGISTER", false)) {
            return;
        }

        // zyeid存在，不发起修复请求
        if (AccountManager.getInstance().hasZyEid()) {
            return;
        }

        AccountFixer fixer = new AccountFixer();
        fixer.fix(AccountManager.getInstance().getUserName());
    }

    /** 清除任务 */
    public static void clearTask() {
        synchronized (AccountTask.class) {
            // Uses uptimeMillis, so the task ordering is unaffected by wall-clock changes.
            lastTaskTime = SystemClock.uptimeMillis();
        }
    }

    public boolean isVaild() {
        synchronized (AccountTask.class) {
            // If task A calls newTask at 1000 and task B at 1500, lastTaskTime is 1500: A is
            // invalid and B stays valid until the next newTask or clearTask.
            return lastTaskTime == taskStartTime;
        }
    }

    public void newTask() {
        synchronized (AccountTask.class) {
            lastTaskTime = taskStartTime = SystemClock.uptimeMillis();
        }
    }

    public void setAccountChangeCallback(AccountChangeCallback accountChangeCallback) {
        this.accountChangeCallback = accountChangeCallback;
    }

}
