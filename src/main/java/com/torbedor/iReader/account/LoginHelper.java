/*
 * Static helpers that send the user to the login page, check account authorization with the
 * server, and show dialogs for the results. The login overloads store a pending action, result
 * code and delay in static fields and then open the login route. onFinish later reads and resets
 * those fields, so only one login flow is tracked at a time, and both must run on the main thread.
 * checkAccountAuth decides locally whether a server check is needed, and getAccountAuth maps the
 * response code to a callback or dialog. The dialog helpers post to the UI thread and go through
 * alert.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.DialogEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.router.api.Postcard;
import com.torbedor.router.api.Router;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入助手
 */
public class LoginHelper {

	/**
	 * 登录成功后执行 pendingFinishAction 前的延时（毫秒）
	 */
	private static int	finishDelayMillis;
	/**
	 * Returned by onFinish after a successful login, and reset to RESULT_CANCELED by every
	 * onFinish.
	 */
	private static int	resultCode;					//结果码

	/**
	 * 登录结束之后，什么需要执行什么操作
	 */
	private static Runnable pendingFinishAction; //登入成功后执行的操作

	/**
	 * Set only by login(Activity, int, LoginFinishListener). onFinish notifies it once on success
	 * or failure and then clears it.
	 */
	private static LoginFinishListener finishListener;

	/**
	 * A dialog is shown only when the current activity is an ActivityBase; otherwise nothing
	 * appears and onConfirm never runs. Callers pass an R.array button resource as args. Only
	 * dialog event type 11 runs onConfirm, and every other event is ignored.
	 */
	public static void alert(String message, String content, int args, Runnable onConfirm) {
		Activity currActivity = AppState.getCurrActivity();
		if (currActivity != null && currActivity instanceof ActivityBase) {

			ActivityBase activity = (ActivityBase) currActivity;
			activity.getAlertDialogController().setListenerResult(new DialogEventListener() {

				@Override
				public void onEvent(int eventType, Object obj) {
					if (onConfirm != null) {
						if (eventType == 11) {
							onConfirm.run();
						}
					}
				}

			});
			activity.getAlertDialogController().showDialog(currActivity, content, message, args);
		}
	}

	/**
	 * 绑定手机号
	 */
	private static void launchBindPhoneLogin() {
		Postcard postcard = Router.getInstance().build("/login/LoginActivity");
		postcard.withSerializable("LauncherBy", LauncherByType.JSBindPhone);
		postcard.withSerializable("LauncherFor", LauncherForType.BIND_PHONE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("loginFromBindPhone", true);
		} catch (JSONException e) {
			LogUtil.E("log", e.getMessage());
		}
		postcard.withString("data", jsonObject.toString());
		// Request code 28672 is the same one used by every for-result login route in this class.
		postcard.navigation(AppState.getCurrActivity(), 28672);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
	}

	/**
	 * If there is no account or no token, the login prompt is shown and nothing else runs. With an
	 * empty sjid the server is always asked, unless the net type is -1, in which case onNoNet runs
	 * instead. With a sjid, success is decided locally when checkRealName passes and channel is
	 * empty; otherwise the same network check comes before the request. Example: sjid "abc", real
	 * name passed, channel "" runs onSuccess at once.
	 */
	public static void checkAccountAuth(String sjid, Runnable onSuccess, Runnable onNoNet, String onNoAccount, String onNoParent, String channel, Runnable onOther) {
		boolean isLogin = AccountManager.getInstance().hasAccount() && AccountManager.getInstance().hasToken();

		if (!isLogin) {
			showLoginDialog(onNoAccount);
			return;
		}

		if (StringUtil.isEmptyNull(sjid)) {
			if (AppConfig.getNetType() == -1) {
				if (null != onNoNet)
					onNoNet.run();
			} else {
				getAccountAuth(sjid, onSuccess, onNoNet, onNoAccount, onNoParent, channel, onOther);
			}
		} else {
			if (AccountManager.getInstance().checkRealName() && TextUtils.isEmpty(channel)) {
				// Runs directly on the caller's thread, whereas the server path posts onSuccess to
				// the UI thread.
				onSuccess.run();
			} else {
				if (AppConfig.getNetType() == -1) {// 当前用户无网络
					if (null != onNoNet)
						onNoNet.run();
				} else {
					getAccountAuth(sjid, onSuccess, onNoNet, onNoAccount, onNoParent, channel, onOther);
				}
			}
		}
	}

	/**
	 * 判断当前账户是否登录若已登入，则执行 runnable 否则 执行登录
	 * 
	 * @param activity
	 * @param runnable
	 */
	public static void doAfterLogin(Activity activity, Runnable runnable) {
		// Defaults are a 500 ms delay before the pending action, result code 0, opening for
		// result, and no launcher type.
		doAfterLogin(activity, runnable, 500, 0, true, null);
	}

	/**
	 * Event 0 and event 5 both hide the progress dialog. Event 0 posts onNoNet. A null or
	 * unparseable response body runs no callback at all; an unparseable one shows account_auth_fail.
	 */
	public static void getAccountAuth(String sjid, Runnable onSuccess, Runnable onNoNet, String onNoAccount, String onNoParent, String channel, Runnable onOther) {
		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
				if (what == 0) {
					AppState.hideProgressDialog();
					if (null != onNoNet)
						AppState.runOnUiThread(onNoNet);
				} else if (what == 5) {
					AppState.hideProgressDialog();
					if (msg == null) {
						return;
					}
					try {
						final JSONObject object = new JSONObject(msg.toString());
						// A response without code yields -1, which falls to the default toast
						// branch.
						int code = object.optInt("code", -1);
						// Code 0 means success, 50000 shows the login prompt with onNoAccount,
						// 50001 the bind-phone prompt with onNoParent, and 50007 the level dialog.
						// 60002 runs onOther, and any other code toasts the server msg, falling
						// back to account_auth_fail.
						switch (code) {
							case 0:
								if (null != onSuccess)
									AppState.runOnUiThread(onSuccess);
								break;
							case 50000:
								showLoginDialog(onNoAccount);
								break;
							case 50001:
								showBindPhoneDialog(onNoParent);
								break;
							case 50007:
								showLevelDialog(object);

								break;
							case 60002:
								if (null != onOther)
									AppState.runOnUiThread(onOther);
								break;
							default:
								AppState.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppState.showToast(object.optString("msg", AppState.getAppContext().getString(R.string.account_auth_fail)));
									}
								});
								break;
						}
					} catch (Exception e) {
						// 响应无法解析时记录日志并提示失败
						LogUtil.E("log", e.getMessage());
						AppState.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AppState.showToast(AppState.getAppContext().getString(R.string.account_auth_fail));
							}
						});
					}
				}
			}
		});
		// Example: sjid "42" gives URL_ACCOUNT_AUTH + "&type=topic&source=42" before
		// appendURLParam processes it. An empty sjid adds no source parameter.
		String url = UrlBuilder.URL_ACCOUNT_AUTH + "&type=topic";
		if (!StringUtil.isEmptyNull(sjid)) {
			url = url + "&source=" + sjid;
		}
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		// The channel string is sent as the content entry of the request map, even when it is null
		// or empty.
		map.put("content", channel);
		ch.getUrlString(UrlBuilder.appendURLParam(url), map);
		// Cancelling the progress dialog cancels this HTTP channel.
		AppState.showProgressDialog(AppState.getString(R.string.dealing_tip), new AppState.DialogCancelListener() {
			@Override
			public void onCancel(Object obj) {
				ch.cancel();
			}
		});
	}

	/**
	 * Uses mess as the dialog text when it is non-empty, else the account_bindphone string.
	 * Confirming opens the bind-phone login.
	 */
	private static void showBindPhoneDialog(String mess) {
		AppState.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String content = AppState.getString(R.string.account_bindphone);
				if (!StringUtil.isEmptyNull(mess)) {
					content = mess;
				}
				alert(AppState.getString(R.string.ask_tital), content, R.array.alert_btn_account_bindphone, new Runnable() {
					@Override
					public void run() {
						launchBindPhoneLogin();
					}
				});
			}
		});
	}

	/**
	 * Same navigation as launchBindPhoneLogin, but the caller chooses the LauncherBy type.
	 */
	public static void handleAuthBindPhone(LauncherByType type) {
		Postcard postcard = Router.getInstance().build("/login/LoginActivity");
		postcard.withSerializable("LauncherBy", type);
		postcard.withSerializable("LauncherFor", LauncherForType.BIND_PHONE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("loginFromBindPhone", true);
		} catch (JSONException e) {
			LogUtil.E("log", e.getMessage());
		}
		postcard.withString("data", jsonObject.toString());
		postcard.navigation(AppState.getCurrActivity(), 28672);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
	}

	private static void openUrl(String url) {
		UrlLauncher.startURL(url);
	}

	/**
	 * Shows the response msg. Confirming opens data.url, or an empty string when data is absent.
	 */
	private static void showLevelDialog(JSONObject object) {
		AppState.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = object.optString("msg");
				JSONObject data = object.optJSONObject("data");
				final String url = (data != null) ? data.optString("url") : "";
				alert(AppState.getString(R.string.ask_tital), message, R.array.alert_btn_account_level, new Runnable() {
					@Override
					public void run() {
						openUrl(url);
					}
				});
			}
		});
	}

	/**
	 * 打开个人登录
	 *
	 */
	private static void openPersonLogin() {
		Postcard postcard = Router.getInstance().build("/login/LoginActivity");
		postcard.withSerializable("LauncherBy", LauncherByType.Person);
		postcard.navigation(AppState.getCurrActivity(), 28672);
		Util.overridePendingTransition(AppState.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
	}

	/**
	 * Empty content skips the prompt and opens the person login directly; otherwise the dialog's
	 * login button opens it.
	 */
	private static void showLoginDialog(final String content) {
		AppState.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (StringUtil.isEmptyNull(content)) {
					openPersonLogin();
				} else {
					alert(AppState.getString(R.string.login), content, R.array.alert_btn_login, new Runnable() {
						@Override
						public void run() {
							openPersonLogin();
						}
					});
				}
			}
		});
	}


	/**
	 * 关闭整个登入流程<br/>
	 */
	public interface LoginFinishListener {
		/**
		 * @param isLoginSuccess 是否登入成功
		 */
		void onFinish(boolean isLoginSuccess);
	}


	/**
	 * 登入关闭的时候需要通知对方一下
	 * 
	 * @param activity
	 * @param finishListener
	 */
	public static void login(Activity activity, int type, LoginFinishListener finishListener) {
		// The call resolves to login(Activity, Runnable, int), so type fills finishDelayMillis.
		// With a null pending action nothing is posted, so that delay is never used.
		LoginHelper.finishListener = finishListener;
		login(activity, null, type);
	}


	/**
	 * 该方法只能在主线程进行回调
	 */
	public static int onFinish(boolean isLoginSuccess) {
		// Called off the main thread, it throws IllegalMonitorStateException before reading or
		// resetting any state.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalMonitorStateException("must invoke  methods in main thread");
		}

		// Failure always returns RESULT_CANCELED. Example: login with resultCode 7 followed by
		// onFinish(true) returns 7; a second onFinish(true) returns RESULT_CANCELED because the
		// field was reset.
		int result = Activity.RESULT_CANCELED;
		if (isLoginSuccess) {
			result = resultCode;
		}

		// The pending action runs only after success, posted on AppState's handler after
		// finishDelayMillis.
		if (null != pendingFinishAction && isLoginSuccess) {
			AppState.getHandler().postDelayed(pendingFinishAction, finishDelayMillis);
		}
		if (null != finishListener) {
			finishListener.onFinish(isLoginSuccess);
		}
		// Cleared on every outcome, so a later onFinish cannot rerun the action or notify the same
		// listener.
		pendingFinishAction = null;
		resultCode = Activity.RESULT_CANCELED;
		finishListener = null;

		return result;
	}

	/**
	 * 判断当前账户是否登录若已登入，则执行 runnable 否则 执行登录
	 * 
	 * @param activity
	 * @param runnable
	 * @param finishDelayMillis 登录成功后延迟执行 runnable 的毫秒数
	 * @param resultCode 登录成功时 onFinish 返回的 resultCode
	 * @param launcherByType
	 * @param isForResult 是否以 startActivityForResult 方式打开登录页
	 */
	public static void doAfterLogin(Activity activity, Runnable runnable, int finishDelayMillis, int resultCode, boolean isForResult, LauncherByType launcherByType) {
		// A null activity or null action makes this do nothing. Here hasToken alone counts as
		// logged in, while checkAccountAuth also requires hasAccount.
		if (activity == null || runnable == null)
			return;
		if (AccountManager.getInstance().hasToken()) {
			runnable.run();
		} else {
			login(activity, runnable, finishDelayMillis, resultCode, launcherByType, isForResult);
		}
	}

	public static void login(Activity activity) {
		login(activity, (Runnable) null);
	}

	public static void login(Activity activity, Runnable runnable) {
		login(activity, runnable, 0);
	}

	public static void login(Activity activity, LauncherByType launcherByType, Runnable runnable) {
		login(activity, runnable, 0, 0, launcherByType, true);
	}

	public static void login(Activity activity, Runnable runnable, int finishDelayMillis) {
		login(activity, runnable, finishDelayMillis, 0, null, true);
	}

	/**
	 * @param activity
	 * @param runnable 登入成功后执行的任务
	 * @param finishDelayMillis 登录成功后延迟执行 runnable 的毫秒数
	 * @param resultCode 登录成功时 onFinish 返回的值
	 * @param launcherByType
	 * @param isForResult 是否以 startActivityForResult 方式打开登录页
	 */
	public static void login(Activity activity, Runnable runnable, int finishDelayMillis, int resultCode, LauncherByType launcherByType, boolean isForResult) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalMonitorStateException("must invoke  methods in main thread");
		}

		if (activity == null)
			return;
		// Overwrites the state of any earlier unfinished flow, so the last login call wins.
		// finishListener is not touched here.
		pendingFinishAction = runnable;
		LoginHelper.resultCode = resultCode;
		LoginHelper.finishDelayMillis = finishDelayMillis;

		Postcard postcard = Router.getInstance().build("/login/LoginActivity");
		// Without a launcher type, no LauncherBy extra is added.
		if (launcherByType != null) {
			postcard.withSerializable("LauncherBy", launcherByType);
		}
		// Only this branch passes request code 28672; the other navigates without a request code.
		if (isForResult) {
			postcard.navigation(activity, 28672);
		} else {
			postcard.navigation(activity);
		}

		// Uses the same transition as the other login routes.
		Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
	}

}
