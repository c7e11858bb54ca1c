package com.torbedor.login.open;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the login SDK's login screen, at the router path "/login/LoginActivity": it signs
 * a local user in and returns RESULT_OK. No password, server or third party is involved.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZYLoginUtil.signIn("reader");
        // The host learns of the login as from the SDK: its account is reloaded and LoginHelper's
        // waiting listener is told.
        com.torbedor.iReader.account.AccountManager.getInstance().loadAccount(this, null);
        com.torbedor.iReader.account.LoginHelper.onFinish(true);
        setResult(RESULT_OK);
        finish();
    }
}
