/*
 * Handles the outcome of one asynchronous fee check for a single chapter and turns it into
 * playback actions on PlayController. PlayController.feeAndPlayWithReason creates each instance
 * with the chapter, the reason code and the start fraction. Only reason 7 reports login or order
 * redirects and runs the preview branch of processResult. onActionSuccess copies the token, media
 * URL and quality onto the chapter, then plays a downloaded file or streams the URL. The failure
 * and cancel callbacks end in handleMediaError or cancelPlay, and book and chapter id checks drop
 * results meant for a different chapter.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.FeeInfo;
import com.torbedor.iReader.voice.entity.OrderInfo;
import com.torbedor.iReader.voice.fee.FeeJumpListener;
import com.torbedor.iReader.voice.fee.FeeRequest;
import com.torbedor.iReader.voice.fee.FeeResult;

/**
 * 点击播放时订购的检查请求
 */
class FeeOrderListener extends FeeJumpListener {

	/**
	 * Controller that owns the player and listeners; its package-private fields (play ids, fee
	 * type, vip code, quality, handler) are read and written here directly.
	 */
	final PlayController playController;
	/**
	 * The chapter this fee check was started for; processResult and onActionSuccess write preview
	 * data, token, media URL, quality and purchase flag into it.
	 */
	final ChapterBean task;
	/**
	 * Reason code passed to ClubFeeHelper.feeAsync; the code here only tests it against 7, which
	 * enables the redirect notifications and the preview branch of processResult.
	 */
	final int reason;
	/**
	 * Start position as a fraction of the full chapter, used by onActionSuccess when it starts
	 * playback.
	 */
	final float percent;

	FeeOrderListener(PlayController controller, ChapterBean task, int reason, float percent) {
		super();
		this.playController = controller;
		this.task = task;
		this.reason = reason;
		this.percent = percent;
	}

	@Override
	public void onJumpLogin(FeeRequest request) {
		// The order listener may set request.handled; when nothing did, a toast is shown and, if
		// the chapter asked for the fee guide, guide 4 loops.
		if (reason == 7) {
			playController.notifyOrderJumpLogin(request, task);
			if (!request.handled) {
				PluginBridge.showToast(R.string.str_voice_need_pay);
				if (task.needPlayFeeGuide) {
					PlayController.getInstance().playGuideVoice(4, true);
				}
			}
		}
	}


	@Override
	public void onJumpOrder(FeeRequest request) {
		// The base handling runs before the reason test, so it happens for every reason, while the
		// notification and toast below need reason 7.
		super.onJumpOrder(request);
		if (reason == 7) {
			playController.notifyOrderJumpOrder(request, task);
			if (!request.handled) {
				PluginBridge.showToast(R.string.str_voice_need_pay);
				if (task.needPlayFeeGuide) {
					PlayController.getInstance().playGuideVoice(4, true);
				}
			}
		}
	}


	@Override
	public void onLoginFinish(FeeRequest request) {
		super.onLoginFinish(request);
		// Unlike the two redirect callbacks, login completion is forwarded to the order listener
		// for every reason.
		playController.notifyOrderLoginFinish(request, task);
	}

	@Override
	public boolean processResult(FeeInfo info) {
		// A result for a chapter that is no longer the controller's play target is dropped but
		// still reported as handled by returning true.
		if (playController.playBookId != task.mBookId || playController.playChapterId != task.mChapterId) {
			return true;
		}
		// Every code except 3 is recorded so isChapterNotPlayed later treats the chapter as known;
		// code 1 is stored under a user-scoped key, other codes under the account-free key.
		if (info.code != 3) {
			playController.recordPlayedChapter(task.mBookId, task.mChapterId, info.code);
		}
		if (reason == 7 && info.code == 3) {
			//试听
			task.isPreview = ("Y".equals(info.preview));
			if (task.isPreview && !StringUtil.isEmptyNull(info.previewUrl)) {
				//拿到试听音频进行播放
				task.preAudioUrl = info.previewUrl;
				task.preAudioDuration = info.previewDuration;
				task.mDuration = info.duration;
				//按试听音频时长换算进度
				float percent = task.percent * task.mDuration / task.preAudioDuration;
				// task.percent is a fraction of the full chapter and is rescaled to the preview
				// clip. Example: 0.1 of a chapter of length 600 with a preview of 60 gives 0.1 *
				// 600 / 60 = 1.0, so this branch runs. At that point guide 1 loops, the play is
				// cancelled and false is returned. No preview playback starts.
				if (percent >= 0.99999F) {
					try {
						//试听已播完
						playController.playGuideVoice(1, true);
						if (task != null) {
							TtsFloatController.instance().guideShown = true;
							playController.cancelPlay(task.mBookId, task.mChapterId);
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
					return false;
				} else {
					// Below the threshold, the preview URL plays from the rescaled fraction.
					playController.player.playTryRead(task.preAudioUrl, percent);
				}
			} else if (task.playFree) {
				// No usable preview but the chapter is marked free: the cancel is posted to the
				// main-thread handler through PlayAfterFeeRunnable.
				playController.handler.post(new PlayAfterFeeRunnable(this));
			} else {
				return false;
			}
			return true;
		}
		return false;
	}


	@Override
	public void onActionSuccess(FeeResult result) {
		if (result != null) {
			// Fee type and vip code are stored on the controller before the id check, so a later
			// token request from requestTokenOrReportError uses them even when this result belongs
			// to another chapter.
			playController.feeType = result.feeType;
			playController.vipCode = result.vipCode;
		}
		// Only a result whose book id and first chapter id both match this task goes on to update
		// the chapter and start playback.
		if (task.mBookId != result.bookId || task.mChapterId != result.getFirstChapterId()) {
			return;
		}
		task.mToken = result.token;
		task.mMediaUrl = result.mediaUrl;
		task.isBuy = 1;
		task.mQuality = result.quality;
		playController.quality = result.quality;
		// If the user paused or stopped while the fee check ran, the chapter is cancelled instead
		// of played.
		if (playController.userStopped) {
			TtsFloatController.instance().guideShown = true;
			playController.cancelPlay(result.bookId, result.getFirstChapterId());
			return;
		}
		playController.onLoadFeeTaskerFinish(task);
		// In preview mode (play mode 1) with result type 3, full playback starts only when the
		// player reports state 3; in any other state the player is stopped. Either way the method
		// ends here.
		if (playController.player.getPlayMode() == 1 && result.resultType == 3) {
			//试听阶段已被暂停时不再继续播放
			if (playController.player.getPlayerState() == 3) {
				playController.player.play(task.mMediaUrl, task.mToken, percent);
			} else {
				playController.player.stop();

			}
			return;
		}
		// Without a downloaded file the media URL streams and the result's cache flag is passed to
		// the player. With a file, the token and fee type are first saved as OrderInfo under the
		// controller's play ids, so playWithOrderInfo can reuse them, and then the local file
		// plays.
		if (!FileUtil.isExist(task.mFilePath)) {
			playController.player.play(task.mMediaUrl, task.mToken, percent, 0, false);
			playController.player.setPlayFromCache(result.fromCache);
		} else {
			OrderInfo info = new OrderInfo();
			info.bookId = playController.playBookId;
			info.chapterId = playController.playChapterId;
			info.token = task.mToken;
			info.feeType = playController.feeType;
			DownloadManager.instance().createFileManager(playController.bookType).saveOrderInfo(info);
			playController.player.play(task.mFilePath, task.mToken, percent);
		}
	}

	@Override
	public void onActionFailed(FeeResult result) {
		// Returns early only when both the book id and the first chapter id differ from the task.
		// handleMediaError may start DRM recovery before it tells the listeners.
		if (result.bookId != task.mBookId && result.getFirstChapterId() != task.mChapterId) {
			return;
		}
		playController.handleMediaError(task.mBookId, task.mChapterId, result.exception);
	}

	@Override
	public void onActionCancel(FeeResult result) {
		// A cancel for this exact chapter ends the play unless the player is already in state 3.
		if (task.mBookId == result.bookId) {
			if (task.mChapterId == result.getFirstChapterId()) {
				if (playController.player.getPlayerState() != 3) {
					TtsFloatController.instance().guideShown = true;
					playController.cancelPlay(result.bookId, result.getFirstChapterId());
				}
			}
		}
	}
}
