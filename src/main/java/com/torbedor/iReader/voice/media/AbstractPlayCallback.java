/*
 * Abstract base for playback callbacks: it adds chapter-loading, fee-check, progress, dialog and
 * start, stop, pause and resume hooks to the plugin bridge's fee result callback. Every method
 * here is abstract, so a subclass must implement all of them.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.FeeRequest;

public abstract class AbstractPlayCallback implements PluginBridge.FeeResultCallback {

	/**
	 * onFail and onSuccess are declared abstract again, so the FeeResultCallback contract stays
	 * part of what any concrete subclass has to provide.
	 */
	@Override public abstract void onFail(int type, int resid);

	@Override public abstract void onSuccess(int type, int resid);

	protected abstract void onStart2();

	protected abstract void onChapterLoad(ChapterBean task);

	/**
	 * The only hook here that returns a value, so its implementer must decide a boolean result for
	 * each type, book and chapter request.
	 */
	protected abstract boolean onPlayRequest(int type, int bookId, int chapterId);

	protected abstract void onProgress(int percent, int duration);

	protected abstract void onFeeCheck(FeeRequest request, ChapterBean task);

	protected abstract void onFeeFinish(FeeRequest request, ChapterBean task);

	protected abstract void onFeeError(FeeRequest request, ChapterBean task);

	protected abstract void onStateChanged(int percent);

	protected abstract void onDialogCancel();

	protected abstract void onChapterPrepared(ChapterBean task);

	protected abstract void onChapterComplete(ChapterBean task);

	protected abstract void onChapterError(ChapterBean task);

	protected abstract void onChapterChanged(ChapterBean task);

	protected abstract void onStop2();

	protected abstract void onPause2();

	protected abstract void onResume2();
}
