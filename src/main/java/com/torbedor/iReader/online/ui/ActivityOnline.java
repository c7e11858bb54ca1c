/*
 * Base activity that hosts cover fragments in a full-size container. beforeOnCreate resolves a
 * fragment from the launch intent and finishes the activity when none is found. onCreate then
 * builds the view through the overridable setContentView and starts that fragment in
 * contentContainer; onNewIntent does the same for later intents. resolveFragment, as written,
 * records the intent extras and the "url" extra for subclasses and returns null. finish reads a
 * one-time "backfrom" flag to move the task to the back instead of closing.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.crashcollect.CrashCollector;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;
import com.torbedor.router.annotation.Route;

@Route(path = "/readcomponent/ActivityOnline")
public class ActivityOnline extends ActivityBase {

	/**
	 * Subclasses may swap this in their own setContentView, as the fee page does.
	 */
	protected ViewGroup contentContainer;

	public static boolean sEnabledFlag;

	BaseFragment initialFragment;
	protected String intentUrl;
	/**
	 * Kept so finish can read and clear the backfrom flag.
	 */
	private Bundle intentExtras;
	private BaseFragment pendingFragment = null;
	/**
	 * Lets subclasses run first-start work in onStart only once.
	 */
	protected boolean hasStarted;

	@Override
	protected void beforeOnCreate() {
		Intent intent = getIntent();
		initialFragment = resolveFragment(intent);
		if (initialFragment == null) {
			finish();
		}
	}

	private BaseFragment resolveFragment(Intent intent) {
		// A null intent leaves intentUrl and intentExtras unchanged.
		if (intent == null) return null;
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		intentExtras = bundle;
		intent.getStringExtra("bookListId");
		intentUrl = intent.getStringExtra("url");
		// Stores the url back into the bundle, as null when the extra is absent.
		bundle.putString("url", intentUrl);

		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mControl != null) {
			// mControl gets the first chance at each key; a consumed key stops dispatch here.
			if (mControl.dispathKey(event)) return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		if (intentExtras != null && intentExtras.getBoolean("backfrom", false)) {
			// Clearing the flag makes only the first finish move the task back; the next call
			// finishes normally.
			intentExtras.putBoolean("backfrom", false);
			moveTaskToBack(true);
		} else {
			try {
				super.finish();
				if (mIsDisableExitAnim) {
					Util.overridePendingTransition(this, 0, 0);
				} else {
					Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
				}
			} catch (Throwable ex) {
				LogUtil.e(ex);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		try {
			getCoverFragmentManager().startFragment(initialFragment, contentContainer);
			pendingFragment = null;
		} catch (Exception ex) {
			CrashCollector.throwCustomCrash(ex);
			getCoverFragmentManager().startFragment(pendingFragment, contentContainer);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BaseFragment fragment = resolveFragment(intent);
		if (fragment == null) return;
		try {
			getCoverFragmentManager().startFragment(fragment);
			pendingFragment = null;
		} catch (Exception ex) {
			CrashCollector.throwCustomCrash(ex);
			getCoverFragmentManager().startFragment(pendingFragment);
		}
	}

	public void setContentView() {
		// Default container fills the window.
		contentContainer = new WrapNoSaveStateFrameLayout(this);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		contentContainer.setLayoutParams(params);
		setContentView(contentContainer);
	}

	public void setActivityGestureEnable(boolean gestureEnable) {
		setGuestureEnable(gestureEnable);
	}

}
