/*
 * Tracks an integer recovery state in a static field mirrored to the "state_recover" entry of
 * SocketPreferences, and sets state 1 before launching an intent that carries data.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SocketPreferences;

public class RecoverStateManager {
    public static boolean recoverEnable = false;

    private static int currentState;

    public static int getCurrentState() {
        // Zero means nothing was set in this process yet, so the persisted value is returned
        // instead.
        if (currentState == 0) {
            return SocketPreferences.getInstance().getInt("state_recover", 0);
        }
        return currentState;
    }

    public static void setCurrentState(int state) {
        // An unchanged value returns early and skips the preference write.
        if (currentState == state) {
            return;
        }
        currentState = state;
        SocketPreferences.getInstance().setInt("state_recover", currentState);
    }


    // 带数据的intent先记录恢复状态，再启动
    public static void recoverState(Activity context, Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        if (intent.getData() != null) {
            setCurrentState(1);
        }

        context.startActivity(intent);
    }
}
