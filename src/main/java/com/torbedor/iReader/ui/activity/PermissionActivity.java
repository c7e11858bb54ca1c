/*
 * Runs one runtime permission request for PermissionHelper. run() starts this activity with an id
 * and permission names, onCreate asks the system, and the grant results go back to the helper
 * under the same id before the activity finishes.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.app.AppState;

/**
 * A see-through screen that asks the system for permissions and hands the answer to
 * PermissionHelper under the request id, then closes.
 */
public class PermissionActivity extends Activity {
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_PERMISSIONS = "permissions";

    public static void run(int requestId, int flags, String[] permissions) {
        Intent intent = new Intent(AppState.getAppContext(), PermissionActivity.class);
        intent.putExtra(KEY_REQUEST_ID, requestId);
        intent.putExtra(KEY_FLAGS, flags);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // Needed because the activity is started from the application context, not from another
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppState.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start asks; a recreated instance waits for the result of the request
        // already made, instead of prompting twice.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        int requestId = getIntent().getIntExtra(KEY_REQUEST_ID, 0);
        // With nothing to ask, the helper gets an empty result at once, so its caller is not left
        // waiting.
        if (permissions == null || permissions.length == 0) {
            PermissionHelper.onRequestPermissionsResult(requestId, new int[0]);
            finish();
            return;
        }
        requestPermissions(permissions, requestId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        finish();
    }
}
