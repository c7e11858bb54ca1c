/*
 * Routes Android Handler messages for an activity or fragment owner. The inner handler forwards
 * each message to handleMessage, which first offers it to the callback given at construction and
 * only then runs its own switch on msg.what. The activity, callback and owner are held weakly, so
 * once the activity or callback is collected every message is dropped as consumed. The switch
 * shows alert and progress dialogs on ActivityBase screens, shows toasts and download results,
 * opens a chapter for message 110 and tracks TTS plugin downloads. onDestroy should be called from
 * the owner's teardown to clear queued dialog and progress messages.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.SerializedEpubUtils;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TtsDownloadState;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TTSSilentDownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsPluginDownloader;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.PresetBookUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogManager;
import com.torbedor.iReader.utils.ReflexUtil;

import java.lang.ref.WeakReference;

/**
 * T is the owner type; case 99999 and the float view cases test it at run time against
 * ActivityBase and BaseFragment.
 */
public class ActivityMessageHandler<T> implements Callback {
	protected WeakReference<Activity> activityRef = null;
	protected WeakReference<Callback> callbackRef = null;
	protected WeakReference<T> ownerRef = null;

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {
		// Removes only the dialog and progress ids 3100 to 3104, 3 and 4; any other queued ids
		// stay in the queue.
		handler.removeMessages(3102);
		handler.removeMessages(3101);
		handler.removeMessages(3100);
		handler.removeMessages(3103);
		handler.removeMessages(3104);
		handler.removeMessages(3);
		handler.removeMessages(4);
	}
	
	public void hideProgressDialog() {
		// Goes through AppState rather than this handler; 4 is the id this class's switch maps to
		// hiding the progress dialog.
		AppState.sendEmptyMessage(4);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((data != null) && (data.getExtras() != null) && !TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
			String result = data.getExtras().getString("pay_result");
			result.equalsIgnoreCase("success");
		}

	}

	/**
	 * References are weak so a queued message cannot keep a finished activity or its owner alive.
	 * The caller must hold its own strong reference to the callback, or it can be collected, and
	 * from then on this handler ignores every message.
	 */
	public ActivityMessageHandler(Activity activity, Callback callback, T owner) {
		activityRef = new WeakReference<Activity>(activity);
		callbackRef = new WeakReference<Callback>(callback);
		ownerRef = new WeakReference<T>(owner);
	}

	protected Activity getActivity() {
		if (activityRef != null && activityRef.get() != null) {
			return activityRef.get();
		}

		return null;
	}

	public void onStop() {
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it binds to
	 * the Looper of the thread that constructs this object, and that thread must have one.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ActivityMessageHandler.this.handleMessage(msg);
		}
	};
	/**
	 * Start of the current TTS plugin download in milliseconds, and 0 while nothing is being
	 * timed; it is set on status 1 and reset after a duration is reported on status -1 or 5.
	 */
	private long downloadStartTime;

	@Override
	public boolean handleMessage(Message msg) {
		// Returning true marks the message as consumed, so nothing below runs once the activity or
		// callback has been collected.
		if (callbackRef == null || callbackRef.get() == null || activityRef == null || activityRef.get() == null) {
			return true;
		}
		if (callbackRef != null && callbackRef.get() != null) {
			// The external callback gets first pick, and if it returns true the switch is skipped.
			if (callbackRef.get().handleMessage(msg)) {
				return true;
			}
		}
		// Dialogs attach to the parent activity when this activity is embedded in one, while the
		// ActivityBase checks below still use the child.
		Activity currActivity = activityRef.get();
		if (activityRef != null && activityRef.get() != null) {
			if (activityRef.get().getParent() != null) {
				currActivity = activityRef.get().getParent();
			}

		}
		switch (msg.what) {
		// msg.obj must be a String array with at least two entries, and data[1] is passed before
		// data[0]. If the activity is not an ActivityBase or has no dialog controller, the case
		// breaks and the method still returns true.
		case 3100: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				String data[] = (String[]) msg.obj;

				AlertDialogManager alertDialogManager = activity.getAlertDialogController();
				if (alertDialogManager != null) {
					alertDialogManager.showDialog(currActivity, data[1], data[0]);
					return true;
				}
			}
		}
			break;
		case 3: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				String text = (String) msg.obj;
				Bundle data = msg.getData();
				activity.showProgressDialog(text, data);
				return true;
			}
		}
			break;

		case 4:
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				activity.hideProgressDialog();
				return true;
			}
			break;
		case 5:
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				activity.cancelProgressDialog();
				return true;
			}
			break;
		case 6:
			SmsSender.onSmsTimeout();
			return true;

		case 3101: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				String data[] = (String[]) msg.obj;

				AlertDialogManager alertDialogManager = activity.getAlertDialogController();
				if (alertDialogManager != null) {
					// Same as 3100 but also passes R.array.btn_ok; 3102 passes R.array.btn_cancel
					// instead.
					alertDialogManager.showDialog(currActivity, data[1], data[0], R.array.btn_ok);
					return true;
				}
			}
		}
			break;
		case 3102: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();
				String data[] = (String[]) msg.obj;

				AlertDialogManager alertDialogManager = activity.getAlertDialogController();
				if (alertDialogManager != null) {
					alertDialogManager.showDialog(currActivity, data[1], data[0], R.array.btn_cancel);
					return true;
				}
			}
		}
			break;
		case 3103: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();

				boolean isCanceledOnTouchOutside = false;
				// A non-positive arg2 lets an outside touch cancel the dialog: arg2 0 gives true
				// and arg2 1 gives false. arg1 is passed through unchanged.
				if (msg.arg2 <= 0) {
					isCanceledOnTouchOutside = true;
				}
				String data[] = (String[]) msg.obj;

				AlertDialogManager alertDialogManager = activity.getAlertDialogController();
				if (alertDialogManager != null) {
					alertDialogManager.showDialog(currActivity, data[1], data[0], msg.arg1, isCanceledOnTouchOutside);
					return true;
				}
			}

		}
			break;
		case 3104: {
			if (activityRef.get() instanceof ActivityBase) {
				ActivityBase activity = (ActivityBase) activityRef.get();

				boolean isCanceledOnTouchOutside = false;
				if (msg.arg2 <= 0) {
					isCanceledOnTouchOutside = true;
				}
				String data[] = (String[]) msg.obj;

				AlertDialogManager alertDialogManager = activity.getAlertDialogController();
				if (alertDialogManager != null) {
					// Unlike 3100 to 3103, data[0] and data[1] go to showDialogCompat in their
					// stored order.
					alertDialogManager.showDialogCompat(currActivity, data[0], data[1], msg.arg1, isCanceledOnTouchOutside);
					return true;
				}
			}
		}
			break;
		// The progress dialog is hidden before the screen check, so it closes even when the
		// message is then returned unhandled.
		case 110:
			if (activityRef.get() instanceof ActivityBase) {
				((ActivityBase) activityRef.get()).hideProgressDialog();
			}
			//轻听中控制播放页面加载章节，不进入展开阅读页面
			if (AppState.getCurrActivity() == null
					|| ReflexUtil.checkIsActivityBookBrowserTXT(AppState.getCurrActivity()) || TtsManager.isTTSPlayerFragment()) {
				return false;
			}
			// Static flag on ActivityBase, set before the book is opened.
			ActivityBase.mLoadChaping = true;
			Bundle msgData = msg.getData();
			if(msgData != null) {
				boolean isFromTouFang = false;
				String treeFile = null;
				// For isFromTouFang, recovery is switched on and a position from
				// core.createPosition(0, 1, false) goes to openBook as treeFile; otherwise
				// treeFile stays null.
				isFromTouFang = msgData.getBoolean("isFromTouFang", false);
				if(isFromTouFang){
					RecoverStateManager.recoverEnable = true;
					treeFile = core.createPosition(0, 1, false);
				}
				// 如果是TTS打开的书籍跳章，直接用TTS打开
				boolean isFromTouFang_1 = msgData.getBoolean("isFromTouFang", false);
				// The isOpenTTS preference holds a book id as text and defaults to "-1". When it
				// equals BookId and the open is not isFromTouFang, the chapter opens through TTS.
				// For example, preference "1024" with BookId 1024 goes to openTTS.
				int isOpenTTS = Integer.parseInt(PluginBridge.getSPString("isOpenTTS", "-1"));
				if (!isFromTouFang_1 && isOpenTTS == msgData.getInt("BookId")) {
					SerializedEpubUtils.openTTS(msgData.getString("BookPathName"), msgData.getInt("BookId"), msgData.getInt("ChapID"), false);
				} else {
					BookOpener.openBook(msgData.getString("BookPathName"), msgData.getInt("BookId"), msgData.getInt("ChapID"), msgData.getBoolean("OnlineRead"), false,
							msgData.getBoolean("FromWeb"), msgData.getBoolean("startShelef"), msgData.getBoolean(IntentKeys.enterTwsKey),
							msgData.getInt(IntentKeys.audioIdKey), msgData.getInt(IntentKeys.audioChapterIdKey), msgData.getString(IntentKeys.audioRelationBookIdKey),
							msgData.getInt(IntentKeys.audioTypeKey), msgData.getString(IntentKeys.extJsonKey),treeFile);
				}
				// Reads the shared static flag, which the isFromTouFang branch above sets, and
				// then records tfBookId as the preset book.
				if(RecoverStateManager.recoverEnable){
					PresetBookUtil.setPresetBook(msgData.getString("tfBookId"));
				}
			}
			
			// Runs even when the message carries no Bundle.
			AppState.clearBookStatus();

			return true;

		// Toast cases need msg.obj of a matching type: String for 2, Spanned for 20 and Integer
		// for 9. Any other type throws ClassCastException.
		case 2:
			String text = (String) msg.obj;
			ToastHelper.Toast(text);
			return true;

		case 20:
			ToastHelper.Toast((Spanned) msg.obj);
			return true;

		case 9:
			ToastHelper.Toast(((Integer) msg.obj).intValue());
			return true;
		case 123:
		case 920026: {
			// msg.obj must be a String; the result of FileUtil.getNameNoPostfix on it is put in
			// front of the download_complete text. activityRef.get() was checked for null at the
			// top of the method.
			AppState.showToast(FileUtil.getNameNoPostfix((String) msg.obj) + activityRef.get().getResources().getString(R.string.download_complete));
		}

			return true;
		case 120:
		case 920023: {
			AppState.hideProgressDialog();
			AppState.showToast(FileUtil.getNameNoPostfix((String) msg.obj) + activityRef.get().getResources().getString(R.string.download_fail));
		}
			return true;
		case 99999:
			// 监听启动和下载情况进行页面上的更新（目前只对TTS插件）
			Object obj = msg.obj;
			// Only a FileDownloadInfor whose file name passes the plugin_tts check goes on;
			// anything else returns false and is left for other handlers.
			if(obj instanceof FileDownloadInfor ){
				FileDownloadInfor fileInfo = (FileDownloadInfor) obj;
				if (!"plugin_tts".contains(fileInfo.mFileName)) {
					return false;
				}
			} else {
				return false;
			}
			if (null == ownerRef.get()) {
				return false;
			}
			// Tracking runs only when the owner is not the plugin main activity, and only while
			// silent download is allowed.
			if ((!(ownerRef.get() instanceof ActivityBase)) || (!ReflexUtil.checkIsActivityPluginMain((ActivityBase) ownerRef.get()))) {
				TTSSilentDownloadManager instance = TTSSilentDownloadManager.Companion.getInstance();
				if (instance.isCanGoSlientDownload()) {
					((FileDownloadInfor)msg.obj).setIsOnlyDownload(false);
					// The only-download flag on the shared FileDownloadInfor is cleared before the
					// downloader is asked for its state.
					TtsDownloadState downloadStatus = TtsPluginDownloader.instance().getDownloadStatus(((FileDownloadInfor)msg.obj));
					if(downloadStatus == null){
						return false;
					}
					TTSSilentDownloadManager.Companion.getInstance().toLog(downloadStatus.getStatus()+";;;;;;;"+downloadStatus.getProgress());
					// Timing example: status 1 at 1000 ms stores 1000. A later status 5 at 4000 ms
					// reports 3000 ms with true and resets the field to 0, while status -1 reports
					// with false. Repeated status-1 messages keep the first start time.
					if (downloadStatus.getStatus() == 1) {
						if (downloadStartTime == 0) {
							downloadStartTime = System.currentTimeMillis();
						}
					}else if (downloadStatus.getStatus() == -1) {
						if (downloadStartTime > 0) {
							TTSSilentDownloadManager.Companion.getInstance().trackDownloadTTSDuration(System.currentTimeMillis()-downloadStartTime,false);
							downloadStartTime = 0;
						}
					} else if (downloadStatus.getStatus() == 5) {
						if (downloadStartTime > 0) {
							TTSSilentDownloadManager.Companion.getInstance().trackDownloadTTSDuration(System.currentTimeMillis()-downloadStartTime,true);
							downloadStartTime = 0;
						}
					}
					// Inside the TTS player fragment the status goes to invalidateStatus;
					// elsewhere, status 6 starts the DAT silent download.
					if (ownerRef.get() instanceof BaseFragment && ReflexUtil.checkIsTTSPlayerFragment((BaseFragment) ownerRef.get())) {
						instance.invalidateStatus(downloadStatus);
						return false;
					} else {
						//不在播放器中的下载
						if (6 == downloadStatus.getStatus()) {
							// 资源下载成功后触发DAT静默下载
							TTSSilentDownloadManager.Companion.getInstance().triggerDatDownloadSlient();
						}
					}
				}

				// Every path of this case returns false, so the download message is also left for
				// other handlers.
				return false;
			}
			return false;
		case 920040:
			// msg.obj must be an Integer, and only the value 2 dismisses the silent-download
			// progress.
			int status = ((Integer) msg.obj).intValue();
			if (2 == status) {
				TTSSilentDownloadManager.Companion.getInstance().dismissProgress();
			}
			return false;
		case 920012:
			// 920012 and 920011 set and clear scrolling on the owning fragment's float view, and
			// both still return false.
			if (null != ownerRef.get() && ownerRef.get() instanceof BaseFragment) {
				FloatViewGroup mFloatView = ((BaseFragment) ownerRef.get()).mFloatView;
				if (mFloatView != null) {
					mFloatView.setScrolling(true);
				}
			}
			return false;
		case 920011:
			if (null != ownerRef.get() && ownerRef.get() instanceof BaseFragment) {
				FloatViewGroup mFloatView = ((BaseFragment) ownerRef.get()).mFloatView;
				if (mFloatView != null) {
					mFloatView.setScrolling(false);
				}
			}
			return false;
		default:
			return false;
		}
		// Reached only through a break, when a dialog or progress case failed its activity check
		// or found no dialog controller; the message still counts as consumed.
		return true;
	}

	public void setNeedHandle(boolean need) {
	}

}
