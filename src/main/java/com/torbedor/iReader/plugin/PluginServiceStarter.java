/*
 * Builds an intent carrying the given action, points it at a service by class name or by flag,
 * adds any extras and starts it from the app context. A failure while building or starting the
 * intent is logged, not thrown.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.LogUtil;

/**
 * Sends an action to one of the app's audio services, chosen by its service flag (1 subscribe,
 * 2 voice, 3 text to speech) or by class name.
 */
public class PluginServiceStarter {

    public static void startService(int serviceFlag, String className, Bundle extras, String action) {
        try {
            Intent intent = new Intent(action);
            // A class name takes priority over the flag, so flag 2 together with a name still
            // targets the named class.
            if (className != null) {
                intent.setClassName(AppState.getAppContext(), className);
            } else if (serviceFlag == 1) {
                intent.setClass(AppState.getAppContext(), SubscribeService.class);
            } else if (serviceFlag == 2) {
                intent.setClass(AppState.getAppContext(), VoiceService.class);
            } else if (serviceFlag == 3) {
                intent.setClass(AppState.getAppContext(), NewTTSService.class);
            } else {
                // With no class name and a flag other than 1 to 3, no service is started.
                return;
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            AppState.getAppContext().startService(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
