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
        setResult(RESULT_OK);
        finish();
    }
}
