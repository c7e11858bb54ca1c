/*
 * Decides whether the current local hour counts as night, and shows a prompt bar at the bottom of
 * an activity that leads to the reader settings screen. The bar is a gray row built in code and
 * added straight to the activity's window manager, not to its layout. A handler callback removes
 * it after five seconds unless the user taps the action first. How many times it has been shown is
 * stored in SocketPreferences under NIGHT_MODE_SNACKBAR_KEY and capped by NIGHT_SNACKBAR_COUNT. A
 * global config flag can suppress it completely.
 */
package com.torbedor.ReadComponent.ReadModule.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.read.Config.ReadSettingsManager;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

import java.util.Calendar;

public class AutoNightThemeManager {
    /**
     * Upper bound on how many times the prompt may be shown; with 1, only the first eligible call
     * displays it.
     */
    public static final int NIGHT_SNACKBAR_COUNT = 1;
    public static final String NIGHT_MODE_SNACKBAR_KEY = "night_mode_snackbar_key";
    public static boolean mAutoNightIsValid = true;

    public static void refreshActivityNight() {
    }

    /**
     * 是否是夜间时间
     * @return
     */
    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        LogUtil.I("isNightTime","isNightTime hour:"+hour);
        // Uses the default time zone and the 24-hour field, so 22:00 through 06:59 counts as
        // night: hour 23 or 6 returns true, and hour 7 or 21 returns false.
        if((hour >= 22) || (hour < 7)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 展示夜间模式提示气泡
     * @param activity
     */
    public static void showNightSnackbar(final Activity activity) {
        if(activity == null) {
            return;
        }

        WindowManager.LayoutParams   windowParams;
           // The config switch is checked before the counter is read, so a disabled prompt never
           // uses up its allowed shows.
           if(ReadSettingsManager.getInstance().getGeneralConfig().nightSnackbarDisabled) {
            return;
        }
        int count = SocketPreferences.getInstance().getInt(NIGHT_MODE_SNACKBAR_KEY, 0);
        if(count >= NIGHT_SNACKBAR_COUNT) {
            return;
        }

        // The counter is raised before the view is built, so the show is counted even if adding
        // the window later fails. With a limit of 1, a stored 0 passes and becomes 1, and every
        // later call returns at the check above.
        SocketPreferences.getInstance().setInt(NIGHT_MODE_SNACKBAR_KEY, count+1);

        final WindowManager windowManager = activity.getWindowManager();
        // A full-width, content-height panel pinned to the bottom. It is not focusable, so key
        // input still goes to the activity beneath it.
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = R.style.autoNightAnim;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.alpha = 1;

        // Views are created with the application context; the activity supplies only the text
        // color resource and the navigation target.
        final RelativeLayout mRootView = new RelativeLayout(AppState.getAppContext());
        mRootView.setBackgroundColor(Color.GRAY);

        TextView tv = new TextView(AppState.getAppContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(AppState.getString(R.string.night_snackbar_message));
        tv.setTextSize(16);
        tv.setTextColor(activity.getResources().getColor(R.color.color_dark_text_primary));
        // Both labels are 50dp tall and vertically centered on one row. The message is aligned
        // left with a 20dp margin, and the action is aligned right with a 20dp margin.
        RelativeLayout.LayoutParams txtRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel(AppState.getAppContext(), 50));
        txtRlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtRlp.addRule(RelativeLayout.CENTER_VERTICAL);
        txtRlp.leftMargin = Util.dipToPixel(AppState.getAppContext(), 20);
        mRootView.addView(tv, txtRlp);

        final TextView bt = new TextView(AppState.getAppContext());
        bt.setGravity(Gravity.CENTER);
        bt.setText(AppState.getString(R.string.night_snackbar_action));
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bt.setTextColor(Color.BLUE);
        final RelativeLayout.LayoutParams btRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel(AppState.getAppContext(), 50));
        btRlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btRlp.addRule(RelativeLayout.CENTER_VERTICAL);
        btRlp.rightMargin = Util.dipToPixel(AppState.getAppContext(), 20);
        mRootView.addView(bt, btRlp);
        // The bar becomes visible here and must be removed through this same window manager, which
        // both the timer and the click handler do.
        windowManager.addView(mRootView, windowParams);
        final Runnable dismissRun = new Runnable() {
            public void run() {
                // The window token check skips removal when the view is no longer attached, as
                // happens after the action was tapped.
                if (mRootView.getWindowToken() != null) {
                    windowManager.removeView(mRootView);
                }
            }
        };
        // Schedules the dismissal 5 × 1000 = 5000 ms later on the app's shared handler.
        AppState.getHandler().postDelayed(dismissRun, 5*1000);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending dismissal first keeps it from running later against a
                // view that is already removed.
                AppState.getHandler().removeCallbacks(dismissRun);
                windowManager.removeView(mRootView);
                // Routes to the reader settings screen with setting_type set to default, then
                // applies a left push transition on the activity.
                Postcard postcard = Router.getInstance().build("/main/ActivityReaderSetting");
                postcard.withString("setting_type", "default");
                postcard.navigation(activity);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);

            }
        });
    }

}
