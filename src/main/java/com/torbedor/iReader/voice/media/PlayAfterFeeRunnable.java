/*
 * Posted to the controller's main-thread handler by FeeOrderListener.processResult for a free
 * chapter without a preview; when run it marks the float guide as shown and cancels that chapter's
 * play.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.ReadComponent.TtsModule.Tts.utils.TtsFloatController;

class PlayAfterFeeRunnable implements Runnable {
    final FeeOrderListener feeListener;

    PlayAfterFeeRunnable(FeeOrderListener listener) {
        feeListener = listener;
    }

    @Override
    public void run() {
        TtsFloatController.instance().guideShown = true;
        FeeOrderListener listener = feeListener;
        listener.playController.cancelPlay(listener.task.mBookId, feeListener.task.mChapterId);
    }
}
