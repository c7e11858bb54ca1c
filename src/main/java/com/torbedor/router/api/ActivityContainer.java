/*
 * An activity that hosts one fragment, which Router resolves from the "path" intent extra.
 * onCreate reads intent flags that set screen orientation and whether finish() plays an animation.
 * It places the fragment in a FrameLayout that it creates itself, and it closes at once when
 * Router returns no fragment. getResources always returns the application's Resources and uses
 * reflection to copy that object into the mResources fields of this activity and its base context.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torbedor.iReader.common.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class ActivityContainer extends AppCompatActivity {
    public static final String EXTRA_IS_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String EXTRA_IS_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String EXTRA_IS_SCREEN_PORTRAIT = "isPortrait";
    public static final String EXTRA_OUTANIM = "outAnim";
    public int mOutAnim;
    private final String FRAGMENT_TAG = "FRAGMENT_TAG";
    private boolean mIsFromLogin;
    private boolean mIsStop;
    private boolean mEnableGesture = true;
    private boolean mIsFirstResume = true;
    private boolean mIsShowFinishAnim = true;
    private boolean mIsFullScreenContent = true;
    private boolean mIsScreenPortrait = true;

    /**
     * In landscape the given animations are replaced by 0,0, so no transition plays whatever the
     * caller asks for.
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity == null) {
            return;
        }

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(0, 0);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Walks from the runtime class up through every superclass and sets each declared field with
     * this name, so a field shadowed at several levels gets written at each level. A failure in
     * one class, such as a missing field or a wrong value type, is swallowed and the walk goes on.
     */
    public static void setFieldAllClass(Object obj, String fieldName, Object value) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        Class cls = obj.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(obj, value);
                }
            } catch (Throwable th) {
            }
            cls = cls.getSuperclass();
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish() so it applies to this activity's exit. An
        // mOutAnim of 0 or below falls back to push_right_out.
        super.finish();
        if (!mIsShowFinishAnim) {
            overridePendingTransition(this, 0, 0);
        } else {
            int enterAnim = R.anim.push_right_in;
            int exitAnim = mOutAnim;
            if (exitAnim <= 0) {
                exitAnim = R.anim.push_right_out;
            }
            overridePendingTransition(this, enterAnim, exitAnim);
        }
    }

    @Override
    public Resources getResources() {
        // When the inherited Resources differ from the application's, both mResources fields are
        // overwritten. Later lookups through those fields then use the same object that this
        // method returns.
        Resources resources = Router.getApplication().getResources();
        if (super.getResources() != resources) {
            setFieldAllClass(getBaseContext(), "mResources", resources);
            setFieldAllClass(this, "mResources", resources);
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On API 21 and above the window flags are changed and the status bar colour is set to 0,
        // which is fully transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(67108864);
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().setStatusBarColor(0);
            getWindow().getDecorView().setSystemUiVisibility(9472);
        }
        // Each of these extras defaults to true when the intent does not carry it.
        mIsFromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        mIsShowFinishAnim = getIntent().getBooleanExtra(EXTRA_IS_SHOW_FINISH_ANIM, true);
        mIsFullScreenContent = getIntent().getBooleanExtra(EXTRA_IS_FULL_SCREEN_CONTENT, true);
        boolean booleanExtra = getIntent().getBooleanExtra(EXTRA_IS_SCREEN_PORTRAIT, true);
        this.mIsScreenPortrait = booleanExtra;
        // Passes 0 when the portrait extra is false and 1 otherwise.
        if (!booleanExtra) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        // The frame must get the content_view id before the transaction, because replace() targets
        // that id.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.content_view);
        setContentView(frameLayout);
        String stringExtra = getIntent().getStringExtra("path");
        // A path without an enableGesture query parameter keeps gestures enabled.
        if (!TextUtils.isEmpty(stringExtra)) {
            mEnableGesture = Uri.parse(stringExtra).getBooleanQueryParameter("enableGesture", true);
        }
        Bundle extras = getIntent().getExtras();
        Fragment fragment = Router.getInstance().getFragment(stringExtra);
        // When Router gives no fragment for the path, the activity finishes right away, and
        // finish() still applies its exit animation.
        if (fragment == null) {
            finish();
            return;
        }
        // Every intent extra, path included, is handed to the fragment as its arguments.
        fragment.setArguments(extras);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.content_view, fragment);
        // commit() schedules the transaction; the fragment is attached later, not before onCreate
        // returns.
        beginTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mIsStop is false from onStart until the next onStop.
        mIsStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStop = true;
    }
}
