package com.torbedor.iReader.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon.
 */
public class BadgeHelper {

    /**
     * Sets the launcher icon's count to 0 through the badge broadcast that launchers listen for.
     * A launcher without badges ignores it.
     */
    public static void resetBadgeCount(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", 0);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            if (component != null) {
                intent.putExtra("badge_count_class_name", component.getClassName());
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }
}
