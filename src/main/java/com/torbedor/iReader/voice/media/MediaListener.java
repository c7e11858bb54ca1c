/*
 * Observer contract for the playback pipeline. It receives events for one chapter: play and fee
 * loading starting and finishing, player state, buffering, position, prepared, completion, error
 * and cancel. getWeight and setWeight let listeners be ordered; WeightComparator sorts them by
 * ascending weight.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface MediaListener {
	public void setWeight(int weight);

	public int getWeight();

	public void loadPlayTasker(int bookId, int chapterId);

	public void loadFeeTasker(ChapterBean task);

	public void loadPlayTaskerFinish(ChapterBean task, String defBookName);

	public void loadFeeTaskerFinish(ChapterBean task);

	public void onPlayerStateChanged(ChapterBean task, String defBookName, int playState);

	public void onBufferingProgressChanged(ChapterBean task, int percent);

	public void onPlayPositionChanged(ChapterBean task, int position);

	public void onMediaParepared(ChapterBean task, int duration);

	public void onCompletion(ChapterBean task);

	public void onMediaError(int errorType, int resid, Exception ex);

	public void cancel(int type, int requestId);
}
