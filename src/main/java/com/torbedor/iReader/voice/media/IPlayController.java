/*
 * Contract for a playback controller: play a chapter given book id, chapter id and type, pause,
 * stop, move to the next or previous chapter, and report the current chapter and an int play
 * state.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface IPlayController {

	public ChapterBean getCurPlayTasker();

	public int getPlayState();

	public void pause();

	public void play(int bookId, int chapterId, int chapterType);

	public void playNextChapter();

	public void playPreChapter();

	public void stop();
}
