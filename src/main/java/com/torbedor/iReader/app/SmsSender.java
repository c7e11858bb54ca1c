/*
 * Sends an SMS through a permission request and reports the outcome to one pending
 * SmsResultCallback. sendSMS stores the callback and tag in static fields and registers a receiver
 * for the com.torbedor.iReader.smssendresult broadcast. The first such broadcast, or a call to
 * onSmsTimeout or smsCancelResult, ends the pending request and unregisters the receiver. The
 * result is 1 when the broadcast's result code is RESULT_OK and 0 otherwise or on timeout, while a
 * cancel gives no callback. Only one request can be pending, so a new sendSMS replaces the earlier
 * callback and receiver.
 */
package com.torbedor.iReader.app;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.torbedor.iReader.Permission.PermissionHelper;
import com.torbedor.iReader.common.R;

public class SmsSender {
    
    public interface SmsResultCallback {
        void onResult(int result, Object userData);
    }
    
    /**
     * Static and so shared by all callers; null means no request is waiting.
     */
    private static SmsResultCallback pendingCallback;
    private static Object pendingTag;
    private static BroadcastReceiver smsReceiver;
    
    static void cleanupSmsReceiver() {
        unregisterSmsReceiver();
    }
    
    private static Runnable emptyTask() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
    
    private static Runnable appSettingsTask() {
        return new Runnable() {
            @Override
            public void run() {
                PermissionHelper.showInstalledAppDetails(AppState.getCurrActivity(),AppState.getPackageName());
            }
        };
    }

    private static Runnable emptyTaskWithArgs(final String phone,final String msg) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    private static void registerSmsReceiver() {
        // Removing any earlier receiver first keeps at most one registered, so a result is not
        // delivered twice.
        unregisterSmsReceiver();
        
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering before anything else makes this receiver act on a single broadcast
                // only.
                cleanupSmsReceiver();
                
                if (pendingCallback == null) {
                    return;
                }
                
                if (intent.getAction().equals("com.torbedor.iReader.smssendresult"))
                {
                    // RESULT_OK from the broadcast's result code maps to 1, and any other code
                    // maps to 0.
                    if (getResultCode() == Activity.RESULT_OK)
                        pendingCallback.onResult(1, pendingTag);
                    else {
                        pendingCallback.onResult(0, pendingTag);
                    }
                    
                }
                
                pendingCallback = null;
                pendingTag = null;
            }
            
        };
                
        IntentFilter filter = new IntentFilter("com.torbedor.iReader.smssendresult");
        // From API 33 a receiver can be registered with an export flag, and RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppState.getAppContext().registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppState.getAppContext().registerReceiver(smsReceiver, filter);
        }
    }
    private static void requestSendSmsPermission(String phone,String msg,Runnable perm){
        Runnable empty = emptyTaskWithArgs(phone,msg);
        Runnable appSettings = appSettingsTask();
        Runnable task = emptyTask();
        String tipMsg = AppState.getString(R.string.zz_tip_msg_permission_request_sendsms);

        // The caller's perm runnable goes to PermissionHelper together with a runnable that opens
        // this app's details page in system settings.
        PermissionHelper.checkPermissionIfNotRequest("", Manifest.permission.SEND_SMS, tipMsg, empty, perm, appSettings, task);
    }

    private static void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            AppState.getAppContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
    
    /**
     * ActivityMessageHandler calls this for message 6. A pending request is answered with 0 and
     * cleared, and nothing happens when none is waiting.
     */
    public static void onSmsTimeout() {
        unregisterSmsReceiver();
        
        if (pendingCallback == null)
            return;
        
        pendingCallback.onResult(0, pendingTag);
        pendingCallback = null;
        pendingTag = null;
    }
    
    public static void openSystem(String phone, String msg) {
        
        // Opens the system SMS app with the number and body filled in; no callback or receiver is
        // involved.
        Uri smsToUri=Uri.parse("smsto:" + phone);       
        Intent sendIntent=new Intent(Intent.ACTION_SENDTO,smsToUri);
        sendIntent.putExtra("sms_body", msg);
        
        AppState.startActivity(sendIntent);
    }
    
    public static void sendSMS(String phone, String msg, SmsResultCallback callback, Object tag, Runnable perm) {
        pendingCallback = callback;
        pendingTag = tag;
        
        registerSmsReceiver();
        // Any Throwable from the permission request is swallowed, and the callback and receiver
        // then stay in place until a broadcast, a timeout or smsCancelResult.
        try {
            requestSendSmsPermission(phone,msg,perm);
        } catch (Throwable e) {}
    }

    public static void smsCancelResult() {
        // Drops the pending request without calling the callback.
        unregisterSmsReceiver();
        pendingCallback = null;
        pendingTag = null;
    }
}
