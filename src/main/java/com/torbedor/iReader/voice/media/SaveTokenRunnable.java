/*
 * Runs on the main thread after a token reply succeeds. It acts only while the request key still
 * equals the controller's current bookId_chapterId_play key, so a reply for a chapter the user has
 * left is dropped. It saves token, fee type, quality and vip code as OrderInfo for later
 * playWithOrderInfo calls, then replays the current chapter with the new token.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.ReadComponent.CommonLayer.Download.download.logic.DownloadManager;
import com.torbedor.iReader.voice.entity.OrderInfo;

class SaveTokenRunnable implements Runnable {
    final TokenHttpListener listener;
    final String token;
    final String type;

    SaveTokenRunnable(TokenHttpListener listener, String token, String type) {
        this.listener = listener;
        this.token = token;
        this.type = type;
    }

    @Override
    public void run() {
        if (listener.requestKey.equals(listener.playController.playBookId + "_" + listener.playController.playChapterId + "_" + "play")) {
            OrderInfo info = new OrderInfo();
            info.bookId = listener.playController.playBookId;
            info.chapterId = listener.playController.playChapterId;
            info.token = token;
            info.feeType = type;
            info.quality = listener.quality;
            info.vipCode = listener.playController.vipCode;
            DownloadManager.instance().createFileManager(listener.playController.bookType).saveOrderInfo(info);
            listener.playController.feeType = type;
            // The token is set on the current chapter before reloadTokenAndPlay, which plays
            // nothing without one.
            listener.playController.currentChapter.mToken = token;
            listener.playController.reloadTokenAndPlay();
        }
    }
}
