/*
 * Mirrors playback events into the media notification and the media session through the
 * VoiceMediaController singleton. When a chapter finishes loading, a new notification is shown
 * with state 0. On a player state change the notification is updated if it is for the same book
 * and type; otherwise a new one is shown, and only for states 1 or 3. Fee loading, errors, cancel
 * and completion just push state 5 or 0. All controller calls are sent to the UI thread, and each
 * position tick refreshes the session.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.bookshelf.manager.BookImageUrls;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class NotificationMediaListener extends MediaListenerAdapter {
    /**
     * Cached from the latest load-finish or state event so that position updates have a fallback
     * name; it is null until the first of these arrives.
     */
    private String defaultBookName;

    @Override
    public void loadPlayTaskerFinish(final ChapterBean task, String defBookName) {
        defaultBookName = defBookName;

        postShowNotification(task, defBookName, 0);
    }

    @Override
    public void loadFeeTasker(ChapterBean task) {
        postUpdateNotification(5);
    }

    @Override
    public void onPlayerStateChanged(final ChapterBean task, String defBookName, int playState) {
        defaultBookName = defBookName;

        updateOrShowNotification(task, defBookName, playState);
    }

    @Override
    public void onMediaError(int errorType, int resid, Exception ex) {
        postUpdateNotification(0);
    }

    @Override
    public void cancel(int type, int requestId) {
        postUpdateNotification(0);
    }

    @Override
    public void onCompletion(ChapterBean task) {
        postUpdateNotification(0);
    }

    @Override
    public void onPlayPositionChanged(ChapterBean task, int position) {
        super.onPlayPositionChanged(task, position);

        // Runs on every position tick and sends one more runnable each time, so the session
        // follows task.mPosition and task.mDuration.
        updateMediaSession(task, defaultBookName);
    }

    private void postShowNotification(final ChapterBean task, final String defaultBookName, final int playState) {
        AppState.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int bookId = task.mBookId;
                String coverPath = BookImageUrls.getBookImageUrl(task.mType, bookId);
                // The chapter's own book name is preferred, and the passed default is used only
                // when that name is empty.
                String bookName = StringUtil.isEmpty(task.mBookName) ? defaultBookName : task.mBookName;
                String chapterName = task.mChapterName;
                VoiceMediaController.getInstance().showNotification(bookId, coverPath, bookName, chapterName, playState, task.mType);

                updateMediaSession(task, defaultBookName);
            }
        });
    }

    private void postUpdateNotification(final int playState) {
        AppState.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VoiceMediaController.getInstance().updateNotification(playState);
            }
        });
    }

    private void updateOrShowNotification(final ChapterBean task, final String defaultBookName, final int playState) {
        AppState.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VoiceMediaController mController = VoiceMediaController.getInstance();
                // With no controller or no task, the event is dropped and nothing is shown or
                // updated.
                if (mController == null || task == null)
                    return;

                // Same book id and type means only the state of the notification already shown
                // changes; its cover and titles stay as they are.
                if (mController.isSame(task.mBookId, task.mType)) {
                    mController.updateNotification(playState);
                } else if (playState == 1 || playState == 3) {
                    int bookId = task.mBookId;
                    String coverPath = BookImageUrls.getBookImageUrl(task.mType, bookId);
                    // Here the passed default name wins over the chapter's own name, the reverse
                    // of postShowNotification and updateMediaSession.
                    String bookName = StringUtil.isEmpty(defaultBookName) ? task.mBookName : defaultBookName;
                    mController.showNotification(bookId, coverPath, bookName, task.mChapterName, playState, task.mType);

                    // This is posted as another runnable, so the session update runs after this
                    // one has finished.
                    updateMediaSession(task, defaultBookName);
                }
            }
        });
    }

    private void updateMediaSession(final ChapterBean task, final String defaultBookName) {
        AppState.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String bookName = StringUtil.isEmpty(task.mBookName) ? defaultBookName : task.mBookName;
                String chapterName = task.mChapterName;
                VoiceMediaController controller = VoiceMediaController.getInstance();
                // The cover is given as a path that AppPaths.getCover builds from the book image
                // URL, and a fixed label is passed as the third argument.
                controller.initOrUpdateMediaSession(bookName, chapterName, "主播", task.mPosition, task.mDuration, AppPaths.getCover(BookImageUrls.getBookImageUrl(task.mType, task.mBookId)));
            }
        });
    }
}
